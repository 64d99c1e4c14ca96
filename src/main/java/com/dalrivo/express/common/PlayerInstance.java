/*
 * Owns one lazily created ExoPlayer and the view it currently draws in; play moves the player
 * between views, and detach takes it out.
 */
package com.dalrivo.express.common;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The one ExoPlayer that all video cards share. It plays in one CommonExoPlayerView at a time.
 */
public class PlayerInstance {
    private static PlayerInstance instance;

    private SimpleExoPlayer player;
    private CommonExoPlayerView playingView;

    public static synchronized PlayerInstance getInstance() {
        if (instance == null) {
            instance = new PlayerInstance();
        }
        return instance;
    }

    /**
     * Plays url in view; the view that played before shows its thumbnail again.
     */
    public void play(CommonExoPlayerView view, String url) {
        if (player == null) {
            // Built on the application context so the player does not hold on to an activity.
            player = new SimpleExoPlayer.Builder(view.getContext().getApplicationContext()).build();
        }
        // Restores the old view first; playing the same view again stops it and then restarts it.
        detach(playingView);
        playingView = view;
        view.showThumbnail(false);
        player.setVideoTextureView(view.getTextureView());
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Stops playback if it is in view, which then shows its thumbnail.
     */
    public void detach(CommonExoPlayerView view) {
        if (view != null && view == playingView) {
            // player is non-null here, since playingView is set only in play, after the player
            // exists.
            player.stop();
            player.clearVideoTextureView(view.getTextureView());
            view.showThumbnail(true);
            playingView = null;
        }
    }

    public void resumePlayer() {
        // stopPlayer leaves playingView set, so this prepares again to restart the same item.
        if (playingView != null) {
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }
}
