package com.pelnelix.wishesmsg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post of a category. type is the search list's view type: 4 for a post row (also when the
 * server leaves it out), 3 for the "no data" row. A post with no positive id, such as the
 * favourites list, carries its messages in messageList.
 */
public class Post implements Serializable {
    private long id;
    private String title;
    private String image;
    private int type = 4;
    private List<WishMessage> messageList = new ArrayList<>();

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

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<WishMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<WishMessage> messageList) {
        this.messageList = messageList;
    }
}
