package com.pelnelix.wishesmsg.utils;

/**
 * Told by the no-internet dialog when "Try again" finds the connection back.
 */
public interface NetworkStateListener {
    void isConnectedToNetwork(boolean isConnected);
}
