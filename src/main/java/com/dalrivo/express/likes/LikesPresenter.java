/*
 * Sends one paged likes request at a time and turns each page into card items for the view: video
 * posts become VideoPostsItem and photo posts become PhotoPostsItem. The offset advances by the
 * size of each page received, and the view is told whether more pages remain.
 */
package com.dalrivo.express.likes;

import android.text.TextUtils;

import com.dalrivo.express.common.BasePresenter;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.BlogPosts;
import com.dalrivo.express.model.rest.bean.PostsItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Pages through the liked posts of the user, or of one blog when a name is given.
 */
public class LikesPresenter implements BasePresenter<LikesActivity> {
    private final int limit = 20;
    /**
     * Counts every post received, including posts of types that are dropped.
     */
    private int offset = 0;
    private final String blogName;
    private LikesActivity view;
    /**
     * Non-null while a request is in flight; loadMore sends nothing then.
     */
    private Call<BaseBean<BlogPosts>> call;

    public LikesPresenter(LikesActivity view, String blogName) {
        this.view = view;
        this.blogName = blogName;
    }

    public void loadMore() {
        if (call != null) {
            return;
        }
        // With no blog name the BlogApi likes call is used; otherwise the PostsApi call for that
        // blog.
        call = blogName == null ? ApiClient.getInstance().getBlogApi().getLikes(limit, offset)
                : ApiClient.getInstance().getPostsApi().getLikes(blogName, limit, offset);
        call.enqueue(new ApiCallback<BlogPosts>() {
            @Override
            public void onSuccess(BlogPosts result) {
                if (view == null) {
                    return;
                }
                call = null;
                offset += result.getList().size();
                List<PhotoPostsItem> posts = new ArrayList<>();
                for (PostsItem post : result.getList()) {
                    // Posts of other types are skipped; VideoPostsItem extends PhotoPostsItem, so
                    // both kinds fit the list.
                    if (TextUtils.equals(post.getType(), "video")) {
                        posts.add(new VideoPostsItem(post));
                    } else if (TextUtils.equals(post.getType(), "photo")) {
                        posts.add(new PhotoPostsItem(post));
                    }
                }
                // Example with count 45: pages of 20, 20 and 5 give offsets 20, 40 and 45. The
                // third page is short, so the footer ends the list.
                view.showPosts(posts.toArray(), result.getList().size() >= limit && offset < result.getCount());
            }

            @Override
            public void onError(int code, String message) {
                if (view == null) {
                    return;
                }
                // Cleared before reporting, so a retry can send again from the same offset.
                call = null;
                view.onError(code, message);
            }
        });
    }

    @Override
    public void attachView(LikesActivity view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        view = null;
    }
}
