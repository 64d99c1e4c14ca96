/*
 * Gson fills one blog's name, title and admin and followed flags, each field matching its JSON
 * key.
 */
package com.dalrivo.express.model.rest.bean;

public class BlogInfoItem {
    private String name;
    private String title;
    private boolean admin;
    private boolean followed;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isFollowed() {
        return followed;
    }
}
