/*
 * Immutable video details built from a post: the stream URL, the thumbnail URL and the thumbnail
 * size.
 */
package com.dalrivo.express.model.data.bean;

/**
 * What the inline player needs: the video's URL and its thumbnail.
 */
public class OnlineVideo {
    private final String url;
    private final String thumbnailUrl;
    private final int width;
    /**
     * Width and height come from the thumbnail; a height of 0 makes the player view fall back to a
     * 2:1 frame.
     */
    private final int height;

    public OnlineVideo(String url, String thumbnailUrl, int width, int height) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
