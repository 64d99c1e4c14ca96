/*
 * Shows the account's like and following counts and its blogs, and links to the likes, following,
 * settings and downloads screens. Account info is requested through a UserPresenter the first time
 * the page is resumed, or becomes visible while resumed. It is requested again after an error, a
 * view re-creation or reset, because dataLoaded records whether a response has been shown.
 * showUserInfo fills the counts, builds a fresh adapter of blog rows and stores the user in
 * ImageDataManager. Tapping a blog row opens that blog's post list.
 */
package com.dalrivo.express.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalrivo.express.blogposts.PostListActivity;
import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.downloading.DownloadingActivity;
import com.dalrivo.express.following.FollowingActivity;
import com.dalrivo.express.likes.LikesActivity;
import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.rest.bean.BlogInfoItem;
import com.dalrivo.express.model.rest.bean.UserInfo;
import com.dalrivo.express.settings.SettingsActivity;
import com.dalrivo.express.utils.ImageLoader;
import com.dalrivo.humblr.R;

import java.util.ArrayList;

/**
 * 用户页
 */

public class UserFragment extends Fragment implements View.OnClickListener, UserContract.UserView {

    /**
     * A new presenter is made on each view creation; the old one has its view cleared in
     * onDestroyView.
     */
    private UserContract.UserPresenterContract presenter;

    private TextView likeCountView, followingCountView;
    private RecyclerView recyclerView;

    /**
     * True only after showUserInfo; cleared by onCreateView, onError and reset, so the next resume
     * or visibility change requests again.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        likeCountView = view.findViewById(R.id.like_text);
        followingCountView = view.findViewById(R.id.following_text);
        recyclerView = view.findViewById(R.id.user_blog_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        view.findViewById(R.id.like_layout).setOnClickListener(this);
        view.findViewById(R.id.following_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_layout).setOnClickListener(this);
        view.findViewById(R.id.download_layout).setOnClickListener(this);

        presenter = new UserPresenter(this);
        dataLoaded = false;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Covers a page that is already resumed when it becomes visible, such as after an error or
        // reset has cleared dataLoaded.
        if (!dataLoaded && isVisibleToUser && isResumed()) {
            requestUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            requestUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public void showUserInfo(UserInfo info) {
        dataLoaded = true;
        likeCountView.setText(Long.toString(info.getUser().getLikes()));
        followingCountView.setText(Long.toString(info.getUser().getFollowing()));

        ItemAdapter.AdapterBuilder builder = ItemAdapter.newBuilder();
        builder.addItemType(BlogInfoItem.class, R.layout.item_user_blog, new ItemAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createVH(View v) {
                return new BlogViewHolder(v);
            }
        });
        // The blog list is copied into a new ArrayList and a new adapter is built on every
        // response, so each load replaces all rows.
        builder.setItems(new ArrayList<>(info.getUser().getBlogs()));
        recyclerView.setAdapter(builder.build());

        ImageDataManager.getInstance().updateUser(info.getUser());
    }

    @Override
    public void onError(int code, String msg) {
        dataLoaded = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_layout:
                startActivity(new Intent(getActivity(), LikesActivity.class));
                break;
            case R.id.following_layout:
                startActivity(new Intent(getActivity(), FollowingActivity.class));
                break;
            case R.id.setting_layout:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.download_layout:
                startActivity(new Intent(getActivity(), DownloadingActivity.class));
                break;
        }
    }

    /**
     * Row for one of the account's blogs; tapping it opens PostListActivity for that blog with
     * is_admin set to true.
     */
    private class BlogViewHolder extends BaseViewHolder implements View.OnClickListener {

        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView titleView;

        @Override
        public void bind(Object o) {
            // Only BlogInfoItem is registered for this holder in showUserInfo, which is what this
            // cast relies on.
            bind((BlogInfoItem) o);
        }

        public BlogViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            avatarView = itemView.findViewById(R.id.blog_avatar);
            titleView = itemView.findViewById(R.id.blog_title);
            nameView = itemView.findViewById(R.id.blog_name);
        }

        public void bind(BlogInfoItem item) {
            titleView.setText(item.getTitle());
            nameView.setText(item.getName());

            ImageLoader.loadAvatar(avatarView, item.getName(), 128);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserFragment.this.getActivity(), PostListActivity.class);
            // The blog name is read back from the bound text view, so it is whatever bind last
            // set.
            intent.putExtra("blog_name", nameView.getText().toString());
            intent.putExtra("is_admin", true);
            startActivity(intent);
        }
    }

    private void requestUserInfo() {
        if (presenter == null) {
            presenter = new UserPresenter(this);
        }
        presenter.loadUserInfo();
    }

    public void reset() {
        // Only clears the flag; the shown data stays until the next request, which onResume or a
        // visibility change will make.
        dataLoaded = false;
    }
}
