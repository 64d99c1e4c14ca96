/*
 * Holds one download's URL, which is fixed at construction.
 */
package com.dalrivo.express.model.progress;

/**
 * A download under way.
 */
public class UrlHolder {
    private final String url;

    public UrlHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
