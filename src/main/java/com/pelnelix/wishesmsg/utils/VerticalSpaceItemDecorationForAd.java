package com.pelnelix.wishesmsg.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space below each row of a list or grid of the given column count, and bottomSpace below
 * the last row, so that the banner ad over the end of the list hides none of it.
 */
public class VerticalSpaceItemDecorationForAd extends RecyclerView.ItemDecoration {
    private final int columns;
    private final int space;
    private final int bottomSpace;

    public VerticalSpaceItemDecorationForAd(int columns, int space, int bottomSpace) {
        this.columns = columns;
        this.space = space;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        int lastRowStart = itemCount - 1 - (itemCount - 1) % columns;
        outRect.bottom = position >= lastRowStart ? bottomSpace : space;
    }
}
