/*
 * One page as Gson reads it. posts starts as an empty list, so an answer without that key gives an
 * empty list.
 */
package com.dalrivo.express.model.rest.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of posts; blog is sent only for a single blog's posts.
 */
public class BlogPosts {
    private BlogInfoItem blog;
    private List<PostsItem> posts = new ArrayList<>();
    private int total_posts;

    public BlogInfoItem getBlogInfo() {
        return blog;
    }

    public List<PostsItem> getList() {
        return posts;
    }

    /**
     * Returns the overall total from total_posts, not the size of this page's list.
     */
    public int getCount() {
        return total_posts;
    }
}
