package com.pelnelix.wishesmsg.utils;

/**
 * An activity that WishMessageApplication tells of each connectivity change while it is current.
 */
public interface InternetAwareActivity {
    void internetState(boolean isConnected);
}
