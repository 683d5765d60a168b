package com.pelnelix.wishesmsg.model;

import java.io.Serializable;

/**
 * A category of posts. Id 0 stands for the popular list.
 */
public class Category implements Serializable {
    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
