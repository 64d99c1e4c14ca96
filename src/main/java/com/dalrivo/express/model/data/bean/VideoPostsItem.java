/*
 * A photo card item that also carries an OnlineVideo, built once from the post's video fields.
 */
package com.dalrivo.express.model.data.bean;

import com.dalrivo.express.model.rest.bean.PostsItem;

/**
 * A post shown as a video card.
 */
public class VideoPostsItem extends PhotoPostsItem {
    private final OnlineVideo onlineVideo;

    public VideoPostsItem(PostsItem postsItem) {
        super(postsItem);
        // The thumbnail's size is what sets the player view's aspect ratio.
        onlineVideo = new OnlineVideo(postsItem.getVideo_url(), postsItem.getThumbnail_url(),
                postsItem.getThumbnail_width(), postsItem.getThumbnail_height());
    }

    public OnlineVideo getOnlineVideo() {
        return onlineVideo;
    }
}
