package com.dalrivo.express.blogposts;

import com.dalrivo.express.common.BasePresenter;
import com.dalrivo.express.common.BaseView;

/**
 * Affords a way to notify the Presenter of user interactions and to edit the UI with the new updated data
 **/
public interface PostsContract {
    /**
     * View side of a blog's post list. Posts arrive as arrays, and replacePosts is used after a
     * filter change.
     */
    interface PostsView extends BaseView {
        void appendPosts(Object[] posts, boolean hasMore);

        void replacePosts(Object[] posts, boolean hasMore);

        void showFollowedState();

        void showUnfollowedState();

        void showAdminState();
    }

    interface PostsPresenter extends BasePresenter<PostsView> {
        void loadPosts(String blogName);

        void setFilterType(int type);

        int getFilterType();
    }
}
