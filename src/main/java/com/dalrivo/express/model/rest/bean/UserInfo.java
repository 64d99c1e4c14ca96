/*
 * The signed-in user as Gson reads it, nested under a user key: the name, the like and following
 * counts, and the user's blogs.
 */
package com.dalrivo.express.model.rest.bean;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private String name;
        private long likes;
        private long following;
        /**
         * Starts empty, so an answer without the key gives an empty list.
         */
        private List<BlogInfoItem> blogs = new ArrayList<>();

        public String getName() {
            return name;
        }

        public long getLikes() {
            return likes;
        }

        public long getFollowing() {
            return following;
        }

        public List<BlogInfoItem> getBlogs() {
            return blogs;
        }
    }
}
