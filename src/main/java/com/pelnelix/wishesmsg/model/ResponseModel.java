/*
 * Bundles one load's result with an int action tag. The result is a category list, a post list or
 * one WishMessage, each null until its setter is called. Unlike the model classes around it, it
 * does not implement Serializable.
 */
package com.pelnelix.wishesmsg.model;

import java.util.ArrayList;

/**
 * What a repository load hands to the Presenter, tagged with the request's action.
 */
public class ResponseModel {
    private int action;
    /**
     * The getters and setters use ArrayList rather than List, so callers must pass that concrete
     * type.
     */
    private ArrayList<Category> categoryList;
    private ArrayList<Post> postList;
    private WishMessage wishMessage;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public ArrayList<Post> getPostList() {
        return postList;
    }

    public void setPostList(ArrayList<Post> postList) {
        this.postList = postList;
    }

    public WishMessage getWishMessage() {
        return wishMessage;
    }

    public void setWishMessage(WishMessage wishMessage) {
        this.wishMessage = wishMessage;
    }
}
