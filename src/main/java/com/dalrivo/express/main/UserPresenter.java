/*
 * Fetches the account info from the blog API for a UserView, keeping at most one request in flight
 * through the call field. On success it shows the result and stores the user in ImageDataManager;
 * on failure it passes the code and message to the view. Results arriving after onDetach are
 * dropped.
 */
package com.dalrivo.express.main;

import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.UserInfo;

import retrofit2.Call;

/**
 * 获取用户信息
 */

public class UserPresenter implements UserContract.UserPresenterContract {

    private BlogApi api;
    private UserContract.UserView view;
    private Call<BaseBean<UserInfo>> call;

    public UserPresenter(UserContract.UserView view) {
        this.view = view;
        api = ApiClient.getInstance().getBlogApi();
    }

    @Override
    public void loadUserInfo() {
        if (call == null) {
            call = api.getUserInfo();
            call.enqueue(new ApiCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo result) {
                    // Returning here leaves call set, so this presenter starts no further
                    // requests; UserFragment builds a new presenter with each view.
                    if (view == null) {
                        return;
                    }
                    call = null;
                    view.showUserInfo(result);
                    ImageDataManager.getInstance().updateUser(result.getUser());
                }

                @Override
                public void onError(int code, String msg) {
                    if (view == null) {
                        return;
                    }
                    call = null;
                    view.onError(code, msg);
                }
            });
        }
    }

    @Override
    public void attachView(UserContract.UserView view) {

    }

    @Override
    public void onDetach() {
        view = null;
    }
}
