/*
 * One post as Gson reads it, with field names matching the JSON keys. Only liked and admin have
 * setters, so those two can be changed locally after parsing, while every other field keeps the
 * value it was parsed with.
 */
package com.dalrivo.express.model.rest.bean;

import java.util.ArrayList;
import java.util.List;

public class PostsItem {
    /**
     * Held as a long here, while PostsApi's delete and reblog take the id as a String.
     */
    private long id;
    private String blog_name;
    private long timestamp;
    private String type;
    private String reblog_key;
    private String source_title;
    private int note_count;
    private boolean liked;
    private boolean can_like;
    private boolean can_reblog;
    /**
     * Marked transient, so Gson neither reads nor writes it. It is false after parsing, and only
     * setAdmin sets it.
     */
    private transient boolean admin;
    private String permalink_url;
    /**
     * The list fields start empty, so a post without trail or photos gives an empty list rather
     * than null.
     */
    private List<TrailItem> trail = new ArrayList<>();
    private String photoset_layout;
    private List<PhotoItem> photos = new ArrayList<>();
    private String video_type;
    private String video_url;
    private String duration;
    private String thumbnail_url;
    private int thumbnail_width;
    private int thumbnail_height;

    public long getId() {
        return id;
    }

    public String getBlog_name() {
        return blog_name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getReblog_key() {
        return reblog_key;
    }

    public String getSource_title() {
        return source_title;
    }

    public int getNote_count() {
        return note_count;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Changes only this local copy. The server's like state is changed through BlogApi's
     * addFavorite and removeFavorite.
     */
    public void setLiked(boolean liked) { this.liked = liked; }

    public boolean isCan_like() {
        return can_like;
    }

    public boolean isCan_reblog() {
        return can_reblog;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) { this.admin = admin; }

    public String getPermalink_url() {
        return permalink_url;
    }

    public List<TrailItem> getTrail() {
        return trail;
    }

    public String getPhotoset_layout() {
        return photoset_layout;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public String getVideo_type() {
        return video_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public int getThumbnail_width() {
        return thumbnail_width;
    }

    public int getThumbnail_height() {
        return thumbnail_height;
    }
}
