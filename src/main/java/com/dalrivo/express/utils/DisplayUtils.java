/*
 * Static helpers for converting units, checking the storage permission and writing to the
 * clipboard.
 */
package com.dalrivo.express.utils;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.dalrivo.express.application.ExpressApplication;
import com.dalrivo.express.model.event.PermissionRequestEvent;

import org.greenrobot.eventbus.EventBus;

public class DisplayUtils {

    /**
     * Multiplies by the display density: at a density of 2.0, 8 dp gives 16 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * False while storage may not be written; the screen in front is then asked to request the
     * permission.
     */
    public static boolean canDownload() {
        // Uses the application context, so it can be called without an activity.
        if (ContextCompat.checkSelfPermission(ExpressApplication.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The caller gets false now and must try again once the permission is granted; nothing
        // here waits for the answer.
        EventBus.getDefault().post(new PermissionRequestEvent());
        return false;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as the clip's label as well as its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
