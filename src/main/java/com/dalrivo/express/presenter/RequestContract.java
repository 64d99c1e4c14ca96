package com.dalrivo.express.presenter;

import com.dalrivo.express.common.BasePresenter;
import com.dalrivo.express.common.BaseView;

public interface RequestContract {

    interface RequestPresenterContract extends BasePresenter {
    }

    interface RequestView extends BaseView{
        /**
         * Position is the value passed to deletePost, returned unchanged.
         */
        void onDeleted(int position);
    }

}
