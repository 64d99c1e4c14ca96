/*
 * Adds or removes a post from favorites through the blog API and reports the outcome to the view.
 * Add and remove share the one call field. While either request is pending, any further add or
 * remove is dropped without notice. Each callback does nothing once onDetach has set the view to
 * null.
 */
package com.dalrivo.express.presenter;

import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.bean.BaseBean;

import retrofit2.Call;

public class FavoritePresenter implements FavoriteContract.FavoritePresenterContract{

    private FavoriteContract.FavoriteView view;
    /**
     * Non-null from enqueue until a callback clears it, and shared by add and remove.
     */
    private Call<BaseBean<Void[]>> call;
    private BlogApi apiService;

    @Override
    public void attachView(Object view) {
        setView((FavoriteContract.FavoriteView) view);
    }

    @Override
    public void onDetach() {
        view = null;
    }

    public FavoritePresenter(FavoriteContract.FavoriteView view){
        this.view = view;
        apiService = ApiClient.getInstance().getBlogApi();
    }

    public void setView(FavoriteContract.FavoriteView view) {

    }

    /**
     * postId is final so the callback can hand it back to onAdded, while reblogKey only goes to
     * the API.
     */
    public void addFavorite(final long postId,String reblogKey){

        if(call == null) {
            call = apiService.addFavorite(postId,reblogKey);
            call.enqueue(new ApiCallback<Void[]>() {
                @Override
                public void onSuccess(Void[] data) {
                    if (view == null) return;
                    // Cleared before notifying the view, so onAdded may start the next request.
                    call = null;
                    view.onAdded(postId);
                }

                @Override
                public void onError(int code, String err) {
                    if (view == null) return;
                    // Also cleared on failure, so a retry can be sent.
                    call = null;
                    view.onAddError();
                }
            });
        }

    }


    /**
     * Same flow as addFavorite, reporting through onRemoved or onRemoveError.
     */
    public void removeFavorite(final long postId,String reblogKey){

        if(call == null) {
            call = apiService.removeFavorite(postId,reblogKey);
            call.enqueue(new ApiCallback<Void[]>() {
                @Override
                public void onSuccess(Void[] data) {
                    if (view == null) return;
                    call = null;
                    view.onRemoved(postId);
                }

                @Override
                public void onError(int code, String err) {
                    if (view == null) return;
                    call = null;
                    view.onRemoveError();
                }
            });
        }

    }


}
