/*
 * Stands in for SoLoader.init under Robolectric, so any init call made with a context and flags
 * only switches SoLoader into test mode.
 */
package com.dalrivo.express;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no native library folder, so SoLoader runs in its test mode.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
