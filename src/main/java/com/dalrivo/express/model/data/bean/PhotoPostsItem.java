/*
 * Wraps the post it was made from; LikesPresenter makes one for each photo post.
 */
package com.dalrivo.express.model.data.bean;

import com.dalrivo.express.model.rest.bean.PostsItem;

/**
 * A post shown as a photo card.
 */
public class PhotoPostsItem {
    private final PostsItem postsItem;

    public PhotoPostsItem(PostsItem postsItem) {
        this.postsItem = postsItem;
    }

    public PostsItem getPostsItem() {
        return postsItem;
    }
}
