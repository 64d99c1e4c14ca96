/*
 * Shows one blog's posts as a paged list of photo and video items and loads them through a posts
 * presenter. The first load runs once the fragment is both resumed and visible, whichever of
 * onResume or setUserVisibleHint sees that first, and it is retried until a first batch arrives;
 * later loads come from load-more and retry. Results reach the adapter through appendPosts or
 * replacePosts, and follow and admin state are forwarded to the hosting PostListActivity. In admin
 * state a local broadcast receiver turns delete requests into RequestPresenter calls, and
 * onDeleted removes the row. A shared player instance is paused, resumed and stopped with the
 * fragment's lifecycle.
 */
package com.dalrivo.express.blogposts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.common.PlayerInstance;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.presenter.RequestContract;
import com.dalrivo.express.presenter.RequestPresenter;
import com.dalrivo.humblr.R;

public class PostListFragment extends Fragment
        implements RequestContract.RequestView, PostsContract.PostsView, ItemAdapter.LoadMoreListener {

    private PlayerInstance playbackHelper;

    private RequestPresenter deletePresenter;
    private PostsContract.PostsPresenter postPresenter;

    private String blogName;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    private DeletePostReceiver deleteReceiver;
    private PostListActivity activity;

    /**
     * Set only by appendPosts, so the first-load checks keep firing until a batch has been
     * appended.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        blogName = getArguments().getString("blog_name");
        // The host must be a PostListActivity, since follow and admin callbacks are forwarded to
        // it.
        activity = (PostListActivity) context;
        if (playbackHelper == null) {
            playbackHelper = PlayerInstance.getInstance();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && !loaded) {
            loadPosts();
        }

        // Hiding the fragment pauses playback; becoming visible does not resume it here, because
        // that happens in onResume.
        if (!isVisibleToUser && playbackHelper != null) {
            playbackHelper.pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !loaded) {
            loadPosts();
        }
        playbackHelper.resumePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        playbackHelper.stopPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each presenter and the receiver may never have been created, hence the null checks.
        if (postPresenter != null) {
            postPresenter.onDetach();
        }
        if (deletePresenter != null) {
            deletePresenter.onDetach();
        }
        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
        }
    }

    @Override
    public void appendPosts(Object[] postsArray, boolean hasMore) {
        loaded = true;
        adapter.setItems(postsArray, hasMore);
    }

    @Override
    public void showFollowedState() {
        activity.onFollowed();
    }

    @Override
    public void showUnfollowedState() {
        activity.onUnfollowed();
    }

    @Override
    public void showAdminState() {
        activity.hideFollowButton();
        deleteReceiver = new DeletePostReceiver();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(deleteReceiver, new IntentFilter("DELETE_POST"));
    }

    @Override
    public void onError(int errorCode, String error) {
        // The adapter shows the error code and message formatted into the load failure string.
        adapter.showError(getString(R.string.load_failure_des, errorCode, error));
    }

    @Override
    public void onRetry() {
        loadPosts();
    }

    @Override
    public void onLoadMore() {
        loadPosts();
    }

    @Override
    public void replacePosts(Object[] postsArray, boolean hasMore) {
        adapter.replace(postsArray, hasMore);
    }

    private void loadPosts() {
        // Normally the host has already supplied a presenter through setPresenter; one is built
        // here only if not.
        if (postPresenter == null) {
            postPresenter = new PostsPresenterImpl(this);
        }
        postPresenter.loadPosts(blogName);
    }

    private ItemAdapter createAdapter() {
        ItemAdapter.AdapterBuilder builder = ItemAdapter.newBuilder();
        builder.addItemType(PhotoPostsItem.class, R.layout.item_post, new ItemAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createVH(View root) {
                return new PostViewHolder<>(root);
            }
        });
        builder.addItemType(VideoPostsItem.class, R.layout.item_video_post, new ItemAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createVH(View root) {
                // Video holders share the fragment's player instance, so the lifecycle pause and
                // stop calls reach them.
                return new VideoPostViewHolder(root, playbackHelper);
            }
        });
        builder.setLoadMoreListener(this);
        return builder.build();
    }

    public void setPresenter(PostsContract.PostsPresenter presenter) {
        postPresenter = presenter;
        // The activity creates the presenter with no view, so this attach is needed before the
        // presenter can call back into this fragment.
        postPresenter.attachView(this);
    }

    public void onFilterChanged(int newType) {
        postPresenter.setFilterType(newType);
        adapter.reset();
    }

    @Override
    public void onDeleted(int position) {
        adapter.remove(position);
    }

    private class DeletePostReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The delete presenter is created on the first delete broadcast and reused for later
            // ones.
            if (deletePresenter == null) {
                deletePresenter = new RequestPresenter(PostListFragment.this);
            }
            String blogName = intent.getStringExtra("name");
            String postId = intent.getStringExtra("id");
            // A missing position extra falls back to 0, the first row.
            int position = intent.getIntExtra("position", 0);
            deletePresenter.deletePost(blogName, postId, position);
        }
    }
}
