/*
 * Loads a blog's posts page by page from the posts API and hands them to the view as photo or
 * video items. offset counts the posts delivered so far, and loadPosts asks for the next 20 from
 * there, with at most one call in flight, held in currentCall. Changing the filter type cancels
 * that call, resets offset and sets reloading, so the next result replaces the list instead of
 * being appended. The view is cleared on detach and checked in the callbacks, so responses that
 * arrive later are dropped.
 */
package com.dalrivo.express.blogposts;

import android.text.TextUtils;

import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.PostsApi;
import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.BlogPosts;
import com.dalrivo.express.model.rest.bean.PostsItem;
import com.dalrivo.express.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PostsPresenterImpl implements PostsContract.PostsPresenter {
    /**
     * Indexed by filter type: "" asks for all types, 1 for video and 2 for photo, matching the
     * branches in deliverPosts.
     */
    public static final String[] TYPES = {"", "video", "photo"};

    private final int limit = 20;
    private int offset = 0;
    private int type;
    private boolean reloading = false;
    private PostsContract.PostsView view;
    private String blogName;
    private PostsApi api;
    private Call<BaseBean<BlogPosts>> currentCall;

    public void attach(Object view) {
        attachView((PostsContract.PostsView) view);
    }

    public PostsPresenterImpl(PostsContract.PostsView view) {
        this.view = view;
        api = ApiClient.getInstance().getPostsApi();
        // A stored value past the end of TYPES falls back to 0, meaning all types.
        type = Preferences.getInt("filter_type");
        if (type >= TYPES.length) {
            type = 0;
        }
    }

    @Override
    public void loadPosts(String blogName) {
        // While a call is pending, new requests are ignored rather than queued. Both callbacks
        // clear currentCall to allow the next page.
        if (currentCall != null) {//重复请求
            return;
        }

        this.blogName = blogName;
        HashMap<String, String> options = new HashMap<>();
        options.put("limit", Integer.toString(limit));
        options.put("offset", Integer.toString(offset));
        // blogName is kept so that setFilterType can reload the same blog.
        currentCall = api.getPosts(blogName, TYPES[type], options);
        currentCall.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onPosts((BlogPosts) result);
            }

            public void onPosts(BlogPosts result) {
                currentCall = null;
                if (view == null) {//View已经被销毁了
                    return;
                }
                deliverPosts(result);
            }

            @Override
            public void onError(int responseCode, String message) {
                currentCall = null;
                if (view == null) {//view已经被销毁了
                    return;
                }
                deliverError(responseCode, message);
            }
        });
    }

    public void attachView(PostsContract.PostsView view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        view = null;
    }

    @Override
    public void setFilterType(int type) {
        if (this.type != type) {
            this.type = type;
            Preferences.putInt("filter_type", this.type);
            if (currentCall != null) {
                currentCall.cancel();
                currentCall = null;
            }
            // Starting over from offset 0 with reloading set makes the reply replace the shown
            // list.
            offset = 0;
            reloading = true;
            loadPosts(blogName);
        }
    }

    @Override
    public int getFilterType() {
        return type;
    }

    private void deliverPosts(BlogPosts list) {
        offset += list.getList().size();
        // For example, with a total count of 45, pages of 20, 20 and 5 arrive. After the second,
        // offset is 40, below 45, so hasMore is true; after the third, only 5 arrived, so it is
        // false.
        final boolean hasMore = list.getList().size() >= limit && offset < list.getCount();
        // The admin flag is copied onto each post below so the row can show its delete button.
        boolean admin = list.getBlogInfo().isAdmin();
        if (admin) {
            view.showAdminState();
        } else if (list.getBlogInfo().isFollowed()) {
            view.showFollowedState();
        } else {
            view.showUnfollowedState();
        }
        List<PhotoPostsItem> blogPosts = new ArrayList<>(list.getList().size());
        // With all types, only "video" and "photo" posts are kept; any other type is dropped from
        // the page, though offset still counts it.
        if (type == 0) {//all type are required
            //split into subclasses
            for (PostsItem i : list.getList()) {
                i.setAdmin(admin);
                if (TextUtils.equals(i.getType(), "video")) {
                    blogPosts.add(new VideoPostsItem(i));
                } else if (TextUtils.equals(i.getType(), "photo")) {
                    blogPosts.add(new PhotoPostsItem(i));
                }
            }
        } else if (type == 1) {//videos
            for (PostsItem i : list.getList()) {
                i.setAdmin(admin);
                blogPosts.add(new VideoPostsItem(i));
            }
        } else if (type == 2) {//photos
            for (PostsItem i : list.getList()) {
                i.setAdmin(admin);
                blogPosts.add(new PhotoPostsItem(i));
            }
        }

        if (reloading) {
            view.replacePosts(blogPosts.toArray(), hasMore);
            reloading = false;
        } else {
            view.appendPosts(blogPosts.toArray(), hasMore);
        }
    }

    private void deliverError(int responseCode, String message) {
        // A response code of 0 is not reported to the view.
        if (responseCode == 0) {
            return;
        }

        if (view == null) {
            return;
        }
        currentCall = null;
        view.onError(responseCode, message);
    }
}
