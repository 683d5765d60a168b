// Stand-in for the ad SDK's class of this name (the ad service can't be had here): an empty
// request.
package com.google.android.gms.ads;

public final class AdRequest {
    /**
     * The error code that a load reports: no ad to show.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
