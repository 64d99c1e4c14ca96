/*
 * Static access to one private SharedPreferences file named settings, shared by every caller.
 */
package com.dalrivo.express.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings; init runs once when the application starts.
 */
public class Preferences {
    private static SharedPreferences preferences;

    /**
     * preferences is null until this runs, so any earlier getInt or putInt throws.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 0 when the key was never written.
     */
    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a getInt that
        // follows already sees the new value.
        preferences.edit().putInt(key, value).apply();
    }
}
