/*
 * A non-cancelable spinner built only through generate(), which takes the current activity from
 * WishMessageApplication. It must therefore be called while an activity is current.
 */
package com.pelnelix.wishesmsg.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.pelnelix.wishesmsg.WishMessageApplication;

/**
 * A spinner over the current activity that the user cannot cancel.
 */
public class WMProgressDialog extends Dialog {

    private WMProgressDialog(Activity activity) {
        super(activity);
    }

    public static WMProgressDialog generate() {
        Activity activity = WishMessageApplication.getCurrentActivity();
        WMProgressDialog dialog = new WMProgressDialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }

    public void showDialog() {
        // The isShowing checks make repeated or unpaired show and dismiss calls do nothing extra.
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
