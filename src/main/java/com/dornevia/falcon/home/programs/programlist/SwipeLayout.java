package com.dornevia.falcon.home.programs.programlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A program list row that can be dragged to the left to reveal its actions. It only measures the
 * drag and reports it: the listener moves the row's content, and the adapter opens or closes the
 * row again when it rebinds it.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * A drag that ends further left than this many dp leaves the row open.
     */
    private static final int OPEN_DISTANCE_DP = 48;

    private SwipeListener listener;
    private boolean swipeEnabled = true;
    private boolean open = false;
    private int openOffset = 0;

    private final int touchSlop;
    private final int openDistance;
    private float downX;
    private float downY;
    private boolean dragging = false;
    private boolean dragStartedOpen = false;
    private int offset = 0;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        openDistance = (int) (OPEN_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Marks the row as open at the given offset; a negative offset is open to the left. The
     * actions under the row (its first child) show only while it is open or dragged.
     */
    public void open(int offsetPx) {
        open = true;
        openOffset = offsetPx;
        getChildAt(0).setVisibility(VISIBLE);
    }

    public void close() {
        open = false;
        openOffset = 0;
        getChildAt(0).setVisibility(INVISIBLE);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only a mainly horizontal move takes the gesture from the row's children.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // The row moves only to the left of its closed place.
                    offset = Math.min(0, (int) (openOffset + event.getX() - downX));
                    if (listener != null) {
                        listener.onSwipeOffset(offset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDrag() {
        dragging = true;
        dragStartedOpen = open;
        offset = openOffset;
        getChildAt(0).setVisibility(VISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onSwipeStart(this, dragStartedOpen);
        }
    }

    private void endDrag() {
        dragging = false;
        if (offset < -openDistance) {
            open(offset);
            if (listener != null) {
                listener.onSwipeOpened(this, dragStartedOpen);
            }
        } else {
            close();
            if (listener != null) {
                listener.onSwipeOffset(0);
                listener.onSwipeClosed();
            }
        }
    }
}
