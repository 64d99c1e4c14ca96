/*
 * Sets up process-wide state once at start: the application context and screen width go into
 * statics, then Fresco for the image views, Preferences, and the default event bus built with the
 * generated subscriber index.
 */
package com.dalrivo.express.application;

import android.app.Application;
import android.content.Context;

import com.dalrivo.express.EventSubscriberIndex;
import com.dalrivo.express.utils.Preferences;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.greenrobot.eventbus.EventBus;

public class ExpressApplication extends Application {
    /**
     * Screen width in pixels, used to size the photos on a card.
     */
    public static int width;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        width = getResources().getDisplayMetrics().widthPixels;
        Fresco.initialize(this);
        Preferences.init(this);
        // Must run before any EventBus.getDefault call, such as the one BaseActivity makes in
        // onStart.
        EventBus.builder().addIndex(new EventSubscriberIndex()).installDefaultEventBus();
    }
}
