/*
 * One photo of a post as Gson reads it, keeping only its original size: the image URL, width and
 * height.
 */
package com.dalrivo.express.model.rest.bean;

public class PhotoItem {
    private PhotoInfo original_size;

    public PhotoInfo getOriginal_size() {
        return original_size;
    }

    public static class PhotoInfo {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
