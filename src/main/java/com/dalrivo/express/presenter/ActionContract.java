/*
 * Declares the presenter and view pair for follow and unfollow, where the view hears only of
 * success.
 */
package com.dalrivo.express.presenter;

import com.dalrivo.express.common.BasePresenter;

public interface ActionContract {

    interface ActionPresenterContract extends BasePresenter {
    }

    interface ActionView{
        void onFollowed();
        void onUnfollowed();
    }

}
