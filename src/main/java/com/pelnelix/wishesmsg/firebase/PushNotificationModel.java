package com.pelnelix.wishesmsg.firebase;

import java.io.Serializable;

/**
 * A push message's data, filled by Gson from the keys of the same names. A tap opens the
 * category (catId), else the post (postId), else the link.
 */
public class PushNotificationModel implements Serializable {
    private String title;
    private String content;
    private String imgUrl;
    private String link;
    private long catId;
    private String catName;
    private long postId;
    private String postName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public long getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public long getPostId() {
        return postId;
    }

    public String getPostName() {
        return postName;
    }
}
