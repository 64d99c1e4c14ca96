/*
 * Contract between the user page and its presenter: the presenter loads the account info on
 * request and hands it to the view through showUserInfo.
 */
package com.dalrivo.express.main;

import com.dalrivo.express.common.BasePresenter;
import com.dalrivo.express.common.BaseView;
import com.dalrivo.express.model.rest.bean.UserInfo;

public interface UserContract {

    interface UserView extends BaseView {

        void showUserInfo(UserInfo userInfo);
    }

    interface UserPresenterContract extends BasePresenter<UserView> {

        void loadUserInfo();
    }
}
