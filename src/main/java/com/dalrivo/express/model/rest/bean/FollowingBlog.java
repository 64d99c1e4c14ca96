/*
 * One page of followed blogs as Gson reads it, with the overall count beside the page's entries.
 */
package com.dalrivo.express.model.rest.bean;

import java.util.ArrayList;
import java.util.List;

public class FollowingBlog {
    /**
     * The total over all pages, while blogs holds only this page.
     */
    private int total_blogs;
    /**
     * Starts empty, so an answer without the key leaves an empty list rather than null.
     */
    private List<Blog> blogs = new ArrayList<>();

    public int getTotal_blogs() {
        return total_blogs;
    }

    public List<Blog> getBlogs() {
        return blogs;
    }

    public static class Blog {
        private String name;
        private String title;
        /**
         * Seconds since the epoch.
         */
        private long updated;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public long getUpdated() {
            return updated;
        }
    }
}
