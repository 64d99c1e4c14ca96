package com.dalrivo.express.presenter;

import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.bean.BaseBean;

import retrofit2.Call;

public class ActionPresenter implements ActionContract.ActionPresenterContract{

    private ActionContract.ActionView view;
    /**
     * One field for both submits, so only one of the two can be pending at a time. A follow or
     * unfollow made while either is pending is silently ignored.
     */
    private Call<BaseBean<Void>> call;
    private BlogApi apiService;

    @Override
    public void attachView(Object view) {
        setView((ActionContract.ActionView) view);
    }

    @Override
    public void onDetach() {
        view = null;
    }

    public ActionPresenter(ActionContract.ActionView view){
        this.view = view;
        apiService = ApiClient.getInstance().getBlogApi();
    }

    public void setView(ActionContract.ActionView view) {

    }


    public void follow(String blogName){

        if(call == null) {
            call = apiService.follow(blogName);
            call.enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (view == null) return;
                    // Cleared before onFollowed so the view may chain unfollow from it.
                    call = null;
                    view.onFollowed();
                }

                @Override
                public void onError(int code, String err) {
                    if (view == null) return;
                    // On error only the pending call is cleared; the view is not told.
                    call = null;
                }
            });
        }

    }

    public void unfollow(String blogName){

        if(call == null) {
            call = apiService.unfollow(blogName);
            call.enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (view == null) return;
                    // Cleared before notifying, as in follow.
                    call = null;
                    view.onUnfollowed();
                }

                @Override
                public void onError(int code, String err) {
                    if (view == null) return;
                    call = null;
                }
            });
        }

    }

}
