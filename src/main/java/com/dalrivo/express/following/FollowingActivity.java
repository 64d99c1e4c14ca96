/*
 * Shows the blogs the user follows as a paged list and opens a blog's posts when its row is
 * tapped. The activity acts as the view for FollowingPresenterImpl. Load-more and retry requests
 * from the adapter go to the presenter, which answers through showBlogs or onError. onDestroy
 * detaches the view so that late responses are ignored.
 */
package com.dalrivo.express.following;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalrivo.express.utils.ImageLoader;
import com.dalrivo.express.blogposts.PostListActivity;
import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.model.rest.bean.FollowingBlog;
import com.dalrivo.humblr.R;

import java.util.List;

public class FollowingActivity extends AppCompatActivity implements ItemAdapter.LoadMoreListener, FollowingContract.FollowingView {
    private FollowingPresenterImpl presenter;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ItemAdapter.AdapterBuilder builder = ItemAdapter.newBuilder();
        builder.addItemType(FollowingBlog.Blog.class, R.layout.item_following_blog, new ItemAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createVH(View itemView) {
                return new BlogViewHolder(itemView);
            }
        });
        builder.setLoadMoreListener(this);
        adapter = builder.build();

        recyclerView.setAdapter(adapter);
        // The presenter receives this activity as its view in the constructor, so attachView is
        // not needed here.
        presenter = new FollowingPresenterImpl(this);
        // Starts the first page load; the presenter's offset begins at 0.
        presenter.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view reference, so a response that arrives after destruction
        // returns early instead of touching this activity.
        presenter.onDetach();
    }

    @Override
    public void onRetry() {
        // refresh continues from the presenter's current offset, the same as loadMore.
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }


    @Override
    public void showBlogs(List<FollowingBlog.Blog> blogs, boolean hasMore){
        // hasMore comes from the presenter and is false once a page is empty or the offset reaches
        // the reported total.
        adapter.setItems(blogs.toArray(),hasMore);
    }

    @Override
    public void onError(int code, String message) {
        // The error code and message are both formatted into the load_failure_des string.
        adapter.showError(getString(R.string.load_failure_des,code,message));
    }

    private void openBlog(String blog){
        Intent intent = new Intent(this,PostListActivity.class);
        // The target activity receives the blog name under the "blog_name" extra key.
        intent.putExtra("blog_name",blog);
        startActivity(intent);
    }

    /**
     * Each row keeps the blog it was last bound to, and a click uses that blog's name.
     */
    public class BlogViewHolder extends BaseViewHolder implements View.OnClickListener{
        private SimpleDraweeView avatar;
        private TextView lastUpdateText;
        private TextView nameText;
        private TextView titleText;
        private FollowingBlog.Blog blog;

        @Override
        public void bind(Object item) {
            bind((FollowingBlog.Blog)item);
        }

        public BlogViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.blog_avatar);
            lastUpdateText = itemView.findViewById(R.id.blog_last_update);
            nameText = itemView.findViewById(R.id.blog_name);
            titleText = itemView.findViewById(R.id.blog_title);
            itemView.setOnClickListener(this);
        }

        public void bind(FollowingBlog.Blog iBlog){
            blog = iBlog;
            nameText.setText(blog.getName());
            titleText.setText(blog.getTitle());
            // The avatar is looked up by blog name, not by a URL carried on the bean.
            ImageLoader.loadAvatar(avatar,blog.getName(),128);
            // getUpdated is in seconds. Multiplying by the long SECOND_IN_MILLIS converts it to
            // milliseconds in long arithmetic, because 1500000000 s becomes 1500000000000 ms,
            // which is beyond int range.
            lastUpdateText.setText(itemView.getResources().getString(R.string.update_des,DateUtils.getRelativeTimeSpanString(blog.getUpdated() * DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)));
        }


        @Override
        public void onClick(View v) {
            // Relies on bind having run first, since blog is only set there.
            openBlog(blog.getName());
        }
    }
}
