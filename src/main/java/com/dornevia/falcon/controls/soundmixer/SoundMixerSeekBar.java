package com.dornevia.falcon.controls.soundmixer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dornevia.falcon.DorneviaBeyondApp;

/**
 * Custom seek bar that ignores a touch unless it starts on the thumb.
 */
public class SoundMixerSeekBar extends AppCompatSeekBar {

    private Drawable thumbDrawable;

    public SoundMixerSeekBar(Context context) {
        super(context);
    }

    public SoundMixerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touch events at all.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only a press inside the thumb bounds is consumed; otherwise the gesture is
                    // refused, so no later move or up events arrive and taps on the track do
                    // nothing.
                    // Thumb bounds are in drawing space, shifted by padding and thumb offset.
                    float x = event.getX() - (getPaddingLeft() - getThumbOffset());
                    float y = event.getY() - getPaddingTop();
                    if (x >= thumbDrawable.getBounds().left && x <= thumbDrawable.getBounds().right &&
                            y <= thumbDrawable.getBounds().bottom && y >= thumbDrawable.getBounds().top) {
                        DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);
                        return true;
                    }
                    return false;
                }
                default:
                    break;
            }
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }
}
