/*
 * Holds app-wide state in one lazily created instance. It keeps the user last passed to
 * updateUser, a sorted set of blog names fed from posters and sources and searched by substring,
 * the trail flag stored in Preferences, and the last viewer page.
 */
package com.dalrivo.express.model.data;

import android.text.TextUtils;

import com.dalrivo.express.model.rest.bean.UserInfo;
import com.dalrivo.express.utils.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * State shared by the screens: the signed-in user, the blog names seen while lists load, the
 * trail setting and the photo shown last in the image viewer.
 */
public class ImageDataManager {
    private static final String KEY_HIDE_TRAIL = "hide_trail";
    private static ImageDataManager instance;

    private UserInfo.User user;
    /**
     * Sorted and without duplicates, so a name added twice appears once and results come in string
     * order, capitals before lower case.
     */
    private final TreeSet<String> blogNames = new TreeSet<>();
    /**
     * Page index last selected in ImageViewerActivity.
     */
    private int position;

    public static synchronized ImageDataManager getInstance() {
        if (instance == null) {
            instance = new ImageDataManager();
        }
        return instance;
    }

    public void updateUser(UserInfo.User user) {
        this.user = user;
    }

    public UserInfo.User getUser() {
        return user;
    }

    public void addPosterBlog(String name) {
        blogNames.add(name);
    }

    public void addSourceBlog(String name) {
        blogNames.add(name);
    }

    /**
     * The names seen that contain the query, ignoring case; an empty query matches nothing.
     */
    public List<String> searchBlogs(String query) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        // Locale.ROOT keeps case folding independent of the device language; for example "ART"
        // matches "smartblog".
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        for (String name : blogNames) {
            if (name.toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                result.add(name);
            }
        }
        return result;
    }

    public boolean isTrailHidden() {
        // Stored as 1 or 0; any other value reads as not hidden.
        return Preferences.getInt(KEY_HIDE_TRAIL) == 1;
    }

    public void setTrailHidden(boolean hidden) {
        Preferences.putInt(KEY_HIDE_TRAIL, hidden ? 1 : 0);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
