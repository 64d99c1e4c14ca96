/*
 * Stacks a thumbnail over a texture surface and sends taps either into the shared PlayerInstance
 * or to an outside listener. bindVideo records the video and sizes the thumbnail. PlayerInstance
 * later takes the surface through getTextureView, and hides or shows the thumbnail as playback
 * starts and stops.
 */
package com.dalrivo.express.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrivo.express.model.data.bean.OnlineVideo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A video's thumbnail over the surface that the shared player draws on. When the player is
 * clickable a tap plays the video inline; otherwise the view's click listener runs.
 */
public class CommonExoPlayerView extends FrameLayout implements View.OnClickListener {
    private final TextureView textureView;
    private final SimpleDraweeView thumbnailView;
    private PlayerInstance playerInstance;
    private OnlineVideo video;
    private boolean playerClickable;
    private OnClickListener clickListener;

    public CommonExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        // Added first, so the thumbnail added next is drawn on top and covers the surface until
        // playback hides it.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbnailView = new SimpleDraweeView(context);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Goes to the superclass because the override below only stores the listener; every tap
        // therefore reaches onClick here.
        super.setOnClickListener(this);
    }

    public void setPlayerInstance(PlayerInstance playerInstance) {
        this.playerInstance = playerInstance;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setPlayerClickable(boolean clickable) {
        playerClickable = clickable;
    }

    /**
     * Shows the video's thumbnail, at its aspect ratio or twice as wide as high when that is
     * unknown. A recycled view stops the video it was playing.
     */
    public void bindVideo(OnlineVideo video) {
        // setPlayerInstance must have been called first.
        playerInstance.detach(this);
        this.video = video;
        // Example: a 640 by 360 thumbnail gives 640/360, about 1.78; a height of 0 gives 2.
        thumbnailView.setAspectRatio(video.getHeight() > 0 ? (float) video.getWidth() / video.getHeight() : 2f);
        thumbnailView.setImageURI(video.getThumbnailUrl());
    }

    TextureView getTextureView() {
        return textureView;
    }

    void showThumbnail(boolean show) {
        // INVISIBLE rather than GONE keeps the thumbnail's space in the layout.
        thumbnailView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (playerClickable) {
            playerInstance.play(this, video.getUrl());
        } else if (clickListener != null) {
            clickListener.onClick(this);
        }
    }
}
