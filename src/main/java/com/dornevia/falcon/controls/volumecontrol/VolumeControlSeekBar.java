package com.dornevia.falcon.controls.volumecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.util.DensityUtils;

/**
 * Seek bar whose progress runs in units of volume times the smoothness factor, so a drag moves in
 * fine steps while the volume itself stays an integer.
 */
public class VolumeControlSeekBar extends AppCompatSeekBar {

    public static final String TAG = VolumeControlSeekBar.class.getSimpleName();
    private SeekBarListener seekBarListener;

    /**
     * Creates a new seekbar for volume control.
     *
     * @param context example: view.getContext()
     * @param attrs   attribute collection from code/xml
     */
    public VolumeControlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeControlSeekBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Touch slop around the thumb, ten density-independent pixels converted for this screen; a
        // press inside the thumb bounds grown by this margin counts as grabbing the thumb.
        thumbPadding = DensityUtils.dpToPx(10, context);

    }


    /**
     * Device side (left, right, both)
     */
    private Side side = Side.Both;

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }


    /**
     * Thumb padding for touch event
     */
    private int thumbPadding;

    public int getThumbPadding() {
        return thumbPadding;
    }

    public void setThumbPadding(int thumbPadding) {
        this.thumbPadding = thumbPadding;
    }

    /**
     * Volume Control Smoistness, used for rounding during progress
     */
    private int volumeControlSmootheness = 20;

    public int getVolumeControlSmootheness() {
        return volumeControlSmootheness;
    }

    public void setVolumeControlSmootheness(int volumeControlSmootheness) {
        this.volumeControlSmootheness = volumeControlSmootheness;
    }

    /**
     * Remembers the thumb associated with the SeekBar
     */
    private Drawable thumb;

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Kept here because the touch handling reads the thumb bounds; a thumb set before this
        // override ran would leave the field null and make a press throw.
        this.thumb = thumb;
    }

    /**
     * Remember last progress as the value of the seek bar is being incremented by small values
     */
    private int lastProgress = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Runs for every touch event, including ones that are later rejected or handled only as
        // taps.
        DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);
        // When the seek bar is pressed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Thumb bounds widened by the padding on each side, e.g. a thumb spanning 100 to 140
            // with padding 10 accepts presses from 90 to 150.
            int thumbTouchDec = thumb.getBounds().left - thumbPadding;
            int thumbTouchInc = thumb.getBounds().right + thumbPadding;
            if (event.getX() >= thumbTouchDec
                    && event.getX() <= thumbTouchInc
                    && event.getY() <= thumb.getBounds().bottom + thumbPadding
                    && event.getY() >= thumb.getBounds().top - thumbPadding
                    ) {

                // Record progress
                lastProgress = getProgress();
                // Only a press on the thumb reaches the base class, so only then does dragging
                // start and the change listener gets its start-tracking call.
                super.onTouchEvent(event);
            } else {
                // A tap beside the thumb moves the progress by a fixed step
                if (getProgress() == lastProgress) {
                    // Any press at or right of the thumb's left edge steps up; the step-down
                    // branch is reached only for presses left of the thumb.
                    if (event.getX() >= thumb.getBounds().left) {
                        // A fixed step of 20 progress units, which equals one volume unit only
                        // while the smoothness stays at its default of 20.
                        setProgress(getProgress() + 20);
                        lastProgress = getProgress();
                        if (seekBarListener != null)
                            seekBarListener.onSeekbarValueChanged(this);
                    } else if (event.getX() <= thumb.getBounds().right) {
                        setProgress(getProgress() - 20);
                        lastProgress = getProgress();
                        if (seekBarListener != null)
                            seekBarListener.onSeekbarValueChanged(this);
                    }
                } else {
                    // Progress moved since the last record without a tap step, so this press only
                    // resyncs the record and changes nothing.
                    lastProgress = getProgress();
                }
                // Returning false here stops this gesture's later events from reaching the view,
                // so an off-thumb press never turns into a drag.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Record progress again
            if (lastProgress == getProgress()) {

                // Release with no progress change since the press counts as a tap rather than a
                // volume change.
                if (seekBarListener != null)
                    seekBarListener.onSeekBarTap();
                // A press on the thumb started a drag in the base class (which marks the bar
                // pressed); it is passed the release so it ends tracking and the stop-tracking
                // callback fires.
                if (isPressed())
                    super.onTouchEvent(event);
                return false;
            } else {
                lastProgress = getProgress();
                if (seekBarListener != null)
                    seekBarListener.onSeekbarValueChanged(this);
                // Passed on so the base class ends tracking and the stop-tracking callback fires.
                super.onTouchEvent(event);
                return false;
            }
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }

    public void setSeekbarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * Class for listening for events associated with the SeekBar
     */
    public interface SeekBarListener {
        /**
         * Called after listeners have completed and status of seek bar needs to be updated
         */
        void onSeekbarValueChanged(SeekBar seekBar);

        /**
         * Called after a seek bar has been tapped but no changes should be made to it
         */
        void onSeekBarTap();
    }
}
