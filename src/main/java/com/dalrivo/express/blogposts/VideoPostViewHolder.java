/*
 * Extends the post row for video posts with a player in place of the thumbnail and a download
 * button. bindVideoPost stores the online video before calling super.bind, because the base
 * bindPost calls the overridden bindVideo for video posts and that reads it. Taps on the player
 * and the download button are handled here and all other taps go to the base class; a long press
 * on download opens a bottom sheet.
 */
package com.dalrivo.express.blogposts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrivo.express.common.CommonExoPlayerView;
import com.dalrivo.express.common.PlayerInstance;
import com.dalrivo.express.model.data.bean.OnlineVideo;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.model.progress.DownloadManager;
import com.dalrivo.express.utils.DisplayUtils;
import com.dalrivo.humblr.R;

public class VideoPostViewHolder extends PostViewHolder implements View.OnLongClickListener {
    private CommonExoPlayerView videoView;
    private ImageView downloadButton;
    private OnlineVideo onlineVideo;

    @Override
    public void bind(Object item) {
        bindVideoPost((VideoPostsItem) item);
    }

    public VideoPostViewHolder(View itemView, PlayerInstance playerInstance) {
        super(itemView);
        videoView = itemView.findViewById(R.id.post_video);
        videoView.setPlayerInstance(playerInstance);
        videoView.setOnClickListener(this);

        downloadButton = itemView.findViewById(R.id.post_download);
        downloadButton.setOnClickListener(this);
        downloadButton.setOnLongClickListener(this);
    }

    public void bindVideoPost(VideoPostsItem post) {
        // Must come before super.bind, because bindVideo reads onlineVideo during that call.
        onlineVideo = post.getOnlineVideo();
        super.bind(post);
        // Download is offered only when the post has a direct video URL.
        if (TextUtils.isEmpty(postsItem.getVideo_url())) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindVideo() {
        // Replaces the base class's thumbnail with the player, bound to this post's video.
        videoView.bindVideo(onlineVideo);
        // Only the "tumblr" video type makes the player itself clickable.
        if (TextUtils.equals("tumblr", postsItem.getVideo_type())) {
            videoView.setPlayerClickable(true);
        } else {
            videoView.setPlayerClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.post_video) {
            //jump to tumblr page to watch it online
            if (!TextUtils.isEmpty(postsItem.getPermalink_url())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(postsItem.getPermalink_url()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //ignore
                }
            }
        } else if (view.getId() == R.id.post_download) {
            // When canDownload is false, the tap does nothing.
            if (DisplayUtils.canDownload()) {
                int result = DownloadManager.getInstance().download(postsItem.getVideo_url(), null);
                // 0 shows the start message, -2 the already-exists message, and any other result
                // the failure message.
                if (result == 0) {
                    Toast.makeText(context, R.string.download_start, Toast.LENGTH_SHORT).show();
                } else if (result == -2) {
                    Toast.makeText(context, R.string.video_exist, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.reblog_failure, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.post_download) {
            showDownloadSheet();
            // Returning true consumes the long press, so it is not also handled as a click.
            return true;
        }
        return false;
    }

    /**
     * Passes the video URL as an argument to a PostBottomSheet shown on the activity's support
     * fragment manager.
     */
    private void showDownloadSheet() {
        Bundle data = new Bundle();
        data.putString("video_url", postsItem.getVideo_url());
        PostBottomSheet sheet = new PostBottomSheet();
        sheet.setArguments(data);
        sheet.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), sheet.getTag());
    }
}
