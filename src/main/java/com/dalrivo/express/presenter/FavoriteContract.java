/*
 * Pairs a favorites presenter with a view that gets the post id on success and a no-argument
 * callback on failure.
 */
package com.dalrivo.express.presenter;

import com.dalrivo.express.common.BasePresenter;

public interface FavoriteContract {

    interface FavoritePresenterContract extends BasePresenter {
    }

    interface FavoriteView {
        void onAdded(long postId);
        void onRemoved(long postId);
        void onAddError();
        void onRemoveError();
    }

}
