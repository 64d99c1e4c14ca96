/*
 * Gives EventBus a prebuilt table of which methods on which classes handle which events. The
 * static block fills the map once, when the class loads. After that, getSubscriberInfo only reads
 * from it. Each entry names a handler method, its event type and the thread it runs on, and every
 * handler listed here runs on the main thread.
 */
package com.dalrivo.express;

import com.dalrivo.express.application.BaseActivity;
import com.dalrivo.express.main.MainActivity;
import com.dalrivo.express.model.event.PermissionRequestEvent;
import com.dalrivo.express.model.event.RefreshEvent;
import com.dalrivo.express.model.event.RequestLimitEvent;
import com.dalrivo.express.model.event.UnauthorizedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventSubscriberIndex
        implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class, so a subclass gets no entry of its own from this map.
     */
    private static final Map<Class<?>, SubscriberInfo> infos = new HashMap<>();

    static {
        // The true flag tells EventBus to go on to the superclass's info as well.
        register(new SimpleSubscriberInfo(BaseActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("requestPermissionEvent", PermissionRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("unauthorizedError", UnauthorizedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("requestLimitError", RequestLimitEvent.class, ThreadMode.MAIN)
        }));
        // Priority 0 and sticky true: a RefreshEvent posted sticky before MainActivity registers
        // is still delivered to refreshData when it does.
        register(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("refreshData", RefreshEvent.class, ThreadMode.MAIN, 0, true)
        }));
    }

    private static void register(SubscriberInfo info) {
        // A second registration for the same class would replace the first entry.
        infos.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Any class not registered in the static block yields null.
        SubscriberInfo info = infos.get(subscriberClass);
        if (info != null) {
            return info;
        }
        return null;
    }
}
