/*
 * Adds nothing to LinearLayoutManager: the constructor passes orientation and reverseLayout
 * straight through.
 */
package com.pelnelix.wishesmsg.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The app's list layout manager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
