package com.dalrivo.express.presenter;

import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.bean.BaseBean;

import retrofit2.Call;

public class ActionPresenter implements ActionContract.ActionPresenterContract{

    private ActionContract.ActionView view;
    /**
     * One field for both submits, so only one of the two can be pending at a time. A submitFirst
     * or submitSecond made while either is pending is silently ignored.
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


    public void submitFirst(String postToken){

        if(call == null) {
            call = apiService.submitFirst(postToken);
            call.enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (view == null) return;
                    // Cleared before onFirstDone so the view may chain submitSecond from it.
                    call = null;
                    view.onFirstDone();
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

    public void submitSecond(String postToken){

        if(call == null) {
            call = apiService.submitSecond(postToken);
            call.enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (view == null) return;
                    // Cleared before notifying, as in submitFirst.
                    call = null;
                    view.onSecondDone();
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
