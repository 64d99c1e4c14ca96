/*
 * Gson fills in the earlier post's raw content and its blog, of which only the name is kept.
 */
package com.dalrivo.express.model.rest.bean;

/**
 * One earlier post in a reblog chain.
 */
public class TrailItem {
    private Blog blog;
    private String content_raw;

    public Blog getBlog() {
        return blog;
    }

    public String getContent_raw() {
        return content_raw;
    }

    public static class Blog {
        private String name;

        public String getName() {
            return name;
        }
    }
}
