/*
 * Pairs the view and presenter interfaces for the followed-blogs screen; the view adds showBlogs,
 * which takes one page and whether more remain.
 */
package com.dalrivo.express.following;

import com.dalrivo.express.common.BasePresenter;
import com.dalrivo.express.common.BaseView;
import com.dalrivo.express.model.rest.bean.FollowingBlog;

import java.util.List;

public interface FollowingContract {
    interface FollowingView extends BaseView {

        void showBlogs(List<FollowingBlog.Blog> blogs, boolean hasMore);
    }

    interface FollowingPresenter extends BasePresenter<FollowingView> {

    }
}
