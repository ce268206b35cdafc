package com.dornevia.falcon.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * Short view animations shared by the screens: fading, popping in and colour changes.
 */
public class ViewAnimations {

    private static final int DEFAULT_DURATION = 300;

    /**
     * Shows the view by fading it in from fully transparent.
     */
    public static void alphaIn(View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DEFAULT_DURATION).setListener(null).start();
    }

    public static void fadeIn(View view) {
        fade(view, DEFAULT_DURATION, View.VISIBLE);
    }

    public static void fadeOut(View view) {
        fade(view, DEFAULT_DURATION, View.INVISIBLE);
    }

    /**
     * Fades the view in when endVisibility is VISIBLE, otherwise fades it out and then applies
     * endVisibility.
     */
    public static void fade(final View view, int durationMs, final int endVisibility) {
        if (view == null) {
            return;
        }
        // A fade still running is ended first, so its end action cannot hide the view again.
        view.animate().cancel();
        if (endVisibility == View.VISIBLE) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(durationMs).start();
        } else {
            view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(endVisibility);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * Shows the view growing slightly while it fades in.
     */
    public static void popIn(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DEFAULT_DURATION).start();
    }

    /**
     * Moves the text colour of a TextView, or the background colour of any other view, from one
     * colour to the other.
     */
    public static void animateColor(final View view, int fromColor, int toColor) {
        if (view == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else {
                    view.setBackgroundColor(color);
                }
            }
        });
        animator.start();
    }
}
