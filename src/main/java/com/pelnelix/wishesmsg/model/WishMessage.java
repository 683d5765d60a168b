package com.pelnelix.wishesmsg.model;

import java.io.Serializable;

/**
 * One row of a post's messages: type 0 heading (title), 1 text (content), 2 image (imageDTO),
 * 3 the "no data" row. The server's post (id, title, link, HTML content) is read into it too.
 */
public class WishMessage implements Serializable {
    private long id;
    private int type;
    private String title;
    private String content;
    private String link;
    private boolean favourite;
    private ImageDTO imageDTO;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public ImageDTO getImageDTO() {
        return imageDTO;
    }

    public void setImageDTO(ImageDTO imageDTO) {
        this.imageDTO = imageDTO;
    }
}
