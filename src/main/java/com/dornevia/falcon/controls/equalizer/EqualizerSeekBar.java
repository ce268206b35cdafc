/*
 * Seek bar for one equalizer band that works in steps of 20 progress units on a 0 to 240 scale,
 * mapping a band value to progress as (value + 6) * 20, so value 0 sits at 120. setBandValue
 * writes a value directly or animates to it, and getBubbleValue reads it back. onTouchEvent only
 * lets a gesture start close to the thumb drawable captured in setThumb.
 */
package com.dornevia.falcon.controls.equalizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dornevia.falcon.DorneviaBeyondApp;

public class EqualizerSeekBar extends AppCompatSeekBar {

    private final int bubbleCount = 12;
    private final int maxProgressRange = 100;
    private SeekBarListener seekbarListener;
    private ValueAnimator animator;
    private Drawable thumbDrawable;


    public EqualizerSeekBar(Context context) {
        super(context);
        setMax(bubbleCount * 20);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(bubbleCount * 20);
    }

    public void setBandValue(int bubblePosition, boolean smooth) {
        if (!smooth) {
            // Example: value -2 gives (-2 + 6) * 100 / 5 = 80.
            setProgress((bubblePosition + (bubbleCount / 2)) * maxProgressRange / 5);
        } else {
            if (animator != null && animator.isRunning()) {
                // Cancelling first keeps an older animation from pushing the progress back towards
                // its own target.
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(getProgress(), ((bubblePosition + (bubbleCount / 2)) * maxProgressRange / 5));

            // Measured in 20-unit steps from the current progress, before the animation starts.
            int numberOfBubblesToMove = Math.abs((getProgress() / (maxProgressRange / 5)) - (bubblePosition + (bubbleCount / 2)));
            // Integer division: a one-step move gets 0 ms and jumps, three steps take 150 ms and
            // six take 450 ms.
            animator.setDuration(numberOfBubblesToMove / 2 * 150);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final int animatedValue = (int) valueAnimator.getAnimatedValue();
                    setProgress(animatedValue);
                }
            });
            animator.start();
        }
    }

    public int getBubbleValue() {
        return getProgress() / (maxProgressRange / 5) - (bubbleCount / 2);
    }

    public int getProgressYLocation() {
        // Divides the measured width by value + 7, a divisor that runs from 1 at -6 to 13 at 6.
        // For example, a width of 700 at value 0 gives 100.
        final int yVal = getMeasuredWidth() / ((getBubbleValue()) + ((bubbleCount / 2) + 1));
        return yVal;
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A down event counts only within 100 pixels of the thumb's bounds. Anywhere else
                // the whole gesture is refused, so a tap on the track does not jump the thumb. An
                // accepted down event is not passed to the superclass.
                if (event.getX() >= (thumbDrawable.getBounds().left - 100) && event.getX() <= (thumbDrawable.getBounds().right + 100) &&
                        event.getY() <= (thumbDrawable.getBounds().bottom + 100) && event.getY() >= (thumbDrawable.getBounds().top - 100)) {
                    DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);
                } else {
                    result = false;
                }
                break;
            default:
                result = super.onTouchEvent(event);
        }

        return result;
    }

    public void setSeekbarListener(SeekBarListener seekbarListener) {
        this.seekbarListener = seekbarListener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
    }


    public interface SeekBarListener {

    }
}
