/*
 * Reuses the dashboard list flow for video posts: getType makes the presenter request "video" and
 * build VideoPostsItem objects, and createAdapter registers the video row layout for them. Every
 * row holder shares one PlayerInstance, taken in onAttach, which runs before onCreateView first
 * builds the adapter. The player resumes with the fragment, stops in onStop and pauses when the
 * tab is hidden.
 */
package com.dalrivo.express.main;

import android.content.Context;
import android.view.View;

import com.dalrivo.express.blogposts.VideoPostViewHolder;
import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.common.PlayerInstance;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.humblr.R;

/**
 * 视频列表
 */

public class VideoDashboardFragment extends DashboardFragment {

    private PlayerInstance videoPlayer;

    @Override
    protected ItemAdapter createAdapter() {
        ItemAdapter.AdapterBuilder builder = ItemAdapter.newBuilder();
        builder.addItemType(VideoPostsItem.class, R.layout.item_video_post, new ItemAdapter.ViewHolderFactory() {
            @Override
            public BaseViewHolder createVH(View v) {
                // The player is read when each holder is created, so every row uses the instance
                // set in onAttach.
                return new VideoPostViewHolder(v, videoPlayer);
            }
        });
        builder.setLoadMoreListener(this);
        return builder.build();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (videoPlayer == null) {
            videoPlayer = PlayerInstance.getInstance();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.resumePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoPlayer.stopPlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Guards the case where the hint arrives before onAttach has set the player.
        if (!isVisibleToUser && videoPlayer != null) {
            videoPlayer.pausePlayer();
        }
    }

    @Override
    protected String getType() {
        return "video";
    }
}
