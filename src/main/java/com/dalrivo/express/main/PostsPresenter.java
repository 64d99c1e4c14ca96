/*
 * Loads pages of dashboard posts of one type from the blog API and feeds them to a DashboardView.
 * Requests go through requestPage, which allows one call at a time and sends limit, offset and
 * type. The callback turns the response into list items and either replaces the list after a
 * refresh or appends to it. Offset and lastTimestamp advance only on success, so a failed request
 * leaves the next one at the same offset. Each handled page also records poster and source blog
 * names in the shared ImageDataManager.
 */
package com.dalrivo.express.main;

import android.text.TextUtils;

import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.model.rest.ApiCallback;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.api.BlogApi;
import com.dalrivo.express.model.rest.bean.BaseBean;
import com.dalrivo.express.model.rest.bean.BlogPosts;
import com.dalrivo.express.model.rest.bean.PostsItem;
import com.dalrivo.express.model.rest.bean.TrailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 获取首页列表数据
 */

public class PostsPresenter implements DashboardContract.PostsPresenterContract {

    private BlogApi api;
    private DashboardContract.DashboardView view;
    private Call<BaseBean<BlogPosts>> call;

    private String type;
    private int pageSize = 20;
    private int offset = 0;
    /**
     * Starts at the current clock time, so the first appended page is filtered against it;
     * afterwards it holds the timestamp of the last post handed to the view.
     */
    private long lastTimestamp = System.currentTimeMillis();
    private boolean hasMore = true;
    private boolean refreshing = false;

    private ImageDataManager blogCache;

    public PostsPresenter(DashboardContract.DashboardView view, String type) {
        blogCache = ImageDataManager.getInstance();
        this.view = view;
        this.type = type;
        api = ApiClient.getInstance().getBlogApi();
    }

    private void requestPage() {
        // A non-null call means a request is in flight; further calls, including ones from
        // refresh, start nothing until its callback clears it.
        if (call == null) {
            HashMap<String, String> params = new HashMap<>(3);
            params.put("limit", "" + pageSize);
            params.put("offset", "" + offset);
            params.put("type", type);

            call = api.getDashboard(params);
            call.enqueue(new ApiCallback<BlogPosts>() {
                @Override
                public void onSuccess(BlogPosts result) {
                    // The slot is cleared before the view check so a detached presenter can still
                    // start a new request later.
                    call = null;
                    if (view == null) {
                        return;
                    }
                    handlePosts(result);
                }

                @Override
                public void onError(int code, String msg) {
                    call = null;
                    if (view == null) {
                        return;
                    }
                    view.onError(code, msg);
                }
            });
        }
    }

    public void refresh() {
        // These flags are consumed by handlePosts, which then sends the next result to
        // showFirstPage instead of appendPage.
        offset = 0;
        hasMore = true;
        refreshing = true;
        startLoading();
    }

    public void startLoading() {
        requestPage();
    }

    public void loadNextPage() {
        requestPage();
    }

    @Override
    public void attachView(DashboardContract.DashboardView view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        view = null;
    }

    private void handlePosts(BlogPosts posts) {
        List<PostsItem> items = posts.getList();

        // Offset counts every post received, including ones filtered out below, so the next
        // request starts after everything fetched. With pageSize 20 and a 15-post reply after one
        // full page, offset goes from 20 to 35 and hasMore turns false.
        offset += items.size();
        if (items.size() < pageSize) {
            hasMore = false;
        }
        if (refreshing) {
            refreshing = false;
            view.showFirstPage(toPostItems(items), hasMore);
        } else {
            // 跳过已显示过的帖子
            items = filterNewPosts(items);
            // When every post on this page was already shown but more exist, it fetches the next
            // page at once instead of sending an empty append.
            if (items.size() <= 0 && hasMore) {
                loadNextPage();
                return;
            }
            view.appendPage(toPostItems(items), hasMore);
        }

        // An empty filtered page leaves lastTimestamp as it was.
        if (items.isEmpty()) {
            return;
        }
        // The last kept item's timestamp becomes the cutoff that filterNewPosts compares the next
        // appended page against.
        lastTimestamp = items.get(items.size() - 1).getTimestamp();

        // Poster, source and trail blog names are recorded; empty source and trail names are
        // skipped.
        for (PostsItem item : items) {
            blogCache.addPosterBlog(item.getBlog_name());
            if (!TextUtils.isEmpty(item.getSource_title())) {
                blogCache.addSourceBlog(item.getSource_title());
            }
            for (TrailItem trailItem : item.getTrail()) {
                if (!TextUtils.isEmpty(trailItem.getBlog().getName())) {
                    blogCache.addSourceBlog(trailItem.getBlog().getName());
                }
            }
        }
    }

    /**
     * Skips leading posts whose timestamp is at or above lastTimestamp. With last=100 and
     * timestamps [120,100,90,80] it returns [90,80]. If none match, the whole list comes back
     * unchanged; if all match, the list comes back empty.
     */
    private List<PostsItem> filterNewPosts(List<PostsItem> items) {
        int i = 0;
        for (; i < items.size() && lastTimestamp <= items.get(i).getTimestamp(); i++) {
            //noop
        }
        if (i > 0) {
            return items.subList(i, items.size());
        } else {
            return items;
        }
    }

    private List<PhotoPostsItem> toPostItems(List<PostsItem> posts) {
        List<PhotoPostsItem> result = new ArrayList<>(posts.size());
        // The "video" type yields VideoPostsItem objects, which the video list's adapter is
        // registered for; any other type yields PhotoPostsItem.
        if (TextUtils.equals("video", type)) {
            for (PostsItem item : posts) {
                result.add(new VideoPostsItem(item));
            }
        } else {
            for (PostsItem item : posts) {
                result.add(new PhotoPostsItem(item));
            }
        }

        return result;
    }
}
