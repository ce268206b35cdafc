package com.dornevia.falcon.home.programs.programlist;

/**
 * Receives the horizontal swipes of a SwipeLayout row in the program list.
 */
public interface SwipeListener {

    /**
     * A drag has begun; wasOpen tells whether the row was open when it started.
     */
    void onSwipeStart(SwipeLayout layout, boolean wasOpen);

    /**
     * The drag ended far enough to the left for the row to stay open.
     */
    void onSwipeOpened(SwipeLayout layout, boolean wasOpen);

    /**
     * The drag ended short of the open distance, so the row closes.
     */
    void onSwipeClosed();

    /**
     * The row is dragged; offset is in pixels, negative to the left and 0 when closed.
     */
    void onSwipeOffset(int offset);
}
