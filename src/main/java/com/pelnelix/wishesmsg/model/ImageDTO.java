package com.pelnelix.wishesmsg.model;

import com.pelnelix.wishesmsg.utils.Constant;

import java.io.Serializable;

/**
 * An image of a post's messages, with the size given in its tag (0 when absent).
 */
public class ImageDTO implements Serializable {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Width over height; Constant.IMAGE_RATIO when a size is missing, so the row still has a
     * height.
     */
    public float getImageRatio() {
        if (width <= 0 || height <= 0) {
            return Constant.IMAGE_RATIO;
        }
        return (float) width / height;
    }
}
