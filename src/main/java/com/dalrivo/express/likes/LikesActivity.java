/*
 * Lists liked posts as photo and video cards that share one player, paging through LikesPresenter.
 * The first page, the footer's load calls and its retry calls all go to presenter.loadMore.
 * Results come back through showPosts and errors through onError.
 */
package com.dalrivo.express.likes;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalrivo.express.application.BaseActivity;
import com.dalrivo.express.blogposts.PostViewHolder;
import com.dalrivo.express.blogposts.VideoPostViewHolder;
import com.dalrivo.express.common.BaseView;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.common.PlayerInstance;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.humblr.R;

/**
 * The user's liked posts, or with a "bundle" extra holding "blog_name" that blog's.
 */
public class LikesActivity extends BaseActivity implements ItemAdapter.LoadMoreListener, BaseView {
    private LikesPresenter presenter;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.likes);
        }

        // One player for every video card, so only one video plays at once.
        final PlayerInstance player = PlayerInstance.getInstance();
        // Registration order makes photo cards type 0 and video cards type 1; setting the listener
        // adds the footer.
        adapter = ItemAdapter.newBuilder()
                .addItemType(PhotoPostsItem.class, R.layout.item_post, PostViewHolder::new)
                .addItemType(VideoPostsItem.class, R.layout.item_video_post, root -> new VideoPostViewHolder(root, player))
                .setLoadMoreListener(this)
                .build();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A null blog name selects the user's own likes.
        presenter = new LikesPresenter(this, bundle == null ? null : bundle.getString("blog_name"));
        // Asks for the first page at once. When the loading footer is bound it calls loadMore
        // again, and the pending request turns that call away.
        presenter.loadMore();
    }

    public void showPosts(Object[] posts, boolean hasMore) {
        adapter.setItems(posts, hasMore);
    }

    @Override
    public void onError(int code, String message) {
        // Turns the failure into the footer's error row, which retries when tapped.
        adapter.showError(getString(R.string.load_failure_des, code, message));
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }

    @Override
    public void onRetry() {
        presenter.loadMore();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the shared player so a video does not keep playing after the screen is hidden.
        PlayerInstance.getInstance().stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Responses that arrive after this are dropped by the presenter.
        presenter.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
