package com.pelnelix.wishesmsg.utils;

import com.pelnelix.wishesmsg.WishMessageApplication;

/**
 * An activity that WishMessageApplication tells of each connectivity change while it is current.
 * By default it shows the no-internet popup when the connection goes, with itself as the popup's
 * listener, and hides it when the connection comes back.
 */
public interface InternetAwareActivity extends NetworkStateListener {
    default void internetState(boolean isConnected) {
        if (isConnected) {
            WishMessageApplication.hideNoInternetPopUp();
        } else {
            WishMessageApplication.showNoInternetPopUp(this);
        }
    }
}
