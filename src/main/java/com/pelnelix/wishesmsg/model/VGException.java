/*
 * Checked exception carrying the action code of the failed request and a text message, which
 * getMessage returns in place of Throwable's own.
 */
package com.pelnelix.wishesmsg.model;

public class VGException extends Exception {
    private int action;
    private String message = "";

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
