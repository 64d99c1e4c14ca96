/*
 * Deletes a post through the posts API. On success it hands the caller's list position back to the
 * view, and on failure it reports through the view's onError. A single call field blocks
 * overlapping deletes, and both callbacks return early once onDetach has cleared the view.
 */
package com.dalrivo.express.presenter;

import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.PostsApi;
import com.dalrivo.express.model.rest.bean.BaseBean;

import retrofit2.Call;

public class RequestPresenter implements RequestContract.RequestPresenterContract{

    private RequestContract.RequestView view;
    private PostsApi apiService;
    /**
     * Non-null while a request is pending; deletePost ignores calls made during that time.
     */
    private Call<BaseBean<Void>> call;

    @Override
    public void attachView(Object view) {
        setView((RequestContract.RequestView) view);
    }

    @Override
    public void onDetach() {
        view = null;
    }

    /**
     * The posts API service is fetched once here from the ApiClient singleton and reused for every
     * delete.
     */
    public RequestPresenter(RequestContract.RequestView view){
        this.view = view;
        this.apiService = ApiClient.getInstance().getPostsApi();
    }

    public void setView(RequestContract.RequestView view) {

    }

    /**
     * position is only carried through to onDeleted so the view knows which item finished.
     */
    public void deletePost(String blogName, String postId,final int position){

        if(call == null) {
            // blogName and postId go to the API, while position stays captured in the callback.
            call = apiService.deletePost(blogName,postId);
            call.enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (view == null) return;
                    // Cleared before onDeleted, so the view can send the next delete from within
                    // it.
                    call = null;
                    view.onDeleted(position);
                }

                @Override
                public void onError(int code, String err) {
                    if (view == null) return;
                    call = null;
                    // The code and message come from ApiCallback and reach the view unchanged,
                    // through the onError it inherits from BaseView.
                    view.onError(code, err);
                }
            });
        }

    }



}
