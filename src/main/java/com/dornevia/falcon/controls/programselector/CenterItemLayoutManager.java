package com.dornevia.falcon.controls.programselector;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Linear layout manager that offsets its items so that an item can sit in the center of the container,
 * and that scrolls to a position at a fixed speed.
 */
public class CenterItemLayoutManager extends LinearLayoutManager {

    private Context mContext;
    private int mContainerSize;
    private int mItemSize;

    public CenterItemLayoutManager(Context context, int containerSize, int itemSize) {
        super(context);
        mContext = context;
        mContainerSize = containerSize;
        mItemSize = itemSize;
    }

    /**
     * Returns the same value as getPaddingLeft(), so both padding queries use the centering offset.
     */
    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
                mContext) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel scales with screen density, so a scroll covers the same physical
                // distance per unit of time on any screen.
                return 200f / displayMetrics.densityDpi;
            }
        };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    // Offset that places an item of mItemSize in the middle of the container
    @Override
    public int getPaddingLeft() {
        // Half the container minus half the item; e.g. container 1080 and item 240 give 540 - 120
        // = 420.
        return Math.round((mContainerSize / 2f) - (mItemSize / 2f));
    }
}
