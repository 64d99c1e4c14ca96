/*
 * Contract between the post list screen and its presenter: the view gets either a replacement
 * first page or an appended page, each with a flag saying whether more pages remain.
 */
package com.dalrivo.express.main;

import com.dalrivo.express.common.BasePresenter;
import com.dalrivo.express.common.BaseView;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;

import java.util.List;

public interface DashboardContract {

    interface DashboardView extends BaseView {
        void appendPage(List<PhotoPostsItem> items, boolean hasMore);

        void showFirstPage(List<PhotoPostsItem> items, boolean hasMore);
    }

    interface PostsPresenterContract extends BasePresenter<DashboardView> {

    }
}
