/*
 * Fetches followed blogs from BlogApi one page at a time. The offset advances by the size of each
 * page returned, and hasMore is cleared once a page comes back empty or the offset reaches the
 * reported total. refresh and loadMore both continue from the current offset, and neither one
 * resets it.
 */
package com.dalrivo.express.following;

import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.FollowingBlog;

import retrofit2.Call;

public class FollowingPresenterImpl implements FollowingContract.FollowingPresenter {
    private BlogApi api;
    private Call<BaseBean<FollowingBlog>> pendingCall;
    /**
     * Number of blogs requested per call, sent along with the current offset.
     */
    private int pageSize = 20;
    private int offset = 0;
    private boolean hasMore = true;
    private FollowingContract.FollowingView view;

    public FollowingPresenterImpl(FollowingContract.FollowingView view) {
        this.view = view;
        api = ApiClient.getInstance().getBlogApi();
    }

    @Override
    public void attachView(FollowingContract.FollowingView view) {

    }

    public void refresh(){
        loadPage();
    }

    public void loadMore(){
        loadPage();
    }

    private void loadPage(){
        // only one request runs at a time
        if(pendingCall == null){
            pendingCall = api.fetchBlogs(pageSize,offset);
            pendingCall.enqueue(new ApiCallback<FollowingBlog>() {
                @Override
                public void onSuccess(FollowingBlog result) {
                    // Returning before clearing pendingCall means no further request can start
                    // once the view has been detached.
                    if(view == null){
                        return;
                    }
                    pendingCall = null;
                    offset += result.getBlogs().size();
                    // For example, with offset 40 and 45 blogs in total, a page of 5 raises the
                    // offset to 45, which is at least 45, so hasMore becomes false.
                    if(result.getBlogs().size() == 0 || offset >= result.getTotal_blogs()){
                        hasMore = false;
                    }
                    view.showBlogs(result.getBlogs(),hasMore);
                }

                @Override
                public void onError(int code,String msg) {
                    if(view== null){
                        return;
                    }
                    // Clearing the pending call lets a retry start a new request at the same
                    // offset.
                    pendingCall = null;
                    view.onError(code,msg);
                }
            });
        }
    }

    @Override
    public void onDetach() {
        view = null;
    }

}
