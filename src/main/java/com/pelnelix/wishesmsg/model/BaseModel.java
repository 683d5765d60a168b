/*
 * A Serializable holder for a page's title and URL. It has plain getters and setters and no
 * checks, so either field may be null.
 */
package com.pelnelix.wishesmsg.model;

import java.io.Serializable;

/**
 * A titled web page, shown by GenericWebViewFragment.
 */
public class BaseModel implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
