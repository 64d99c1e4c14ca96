/*
 * Builds avatar image URLs from the API base URL and shows them through Fresco's SimpleDraweeView.
 */
package com.dalrivo.express.utils;

import com.dalrivo.express.application.ExpressApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalrivo.humblr.R;

public class ImageLoader {

    /**
     * Shows the blog's avatar, size pixels square.
     */
    public static void loadAvatar(SimpleDraweeView view, String blogName, int size) {
        // The URL is plain concatenation: with a base ending in "/", blog "x" and size 64 give the
        // base followed by "blog/x/avatar/64".
        view.setImageURI(ExpressApplication.context.getString(R.string.api_base_url)
                + "blog/" + blogName + "/avatar/" + size);
    }
}
