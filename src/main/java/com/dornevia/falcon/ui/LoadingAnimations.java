package com.dornevia.falcon.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Animations of the connection screen: buttons that unfold, views that bounce in and the
 * spinning loading indicator.
 */
public class LoadingAnimations {

    private static final int EXPAND_DURATION = 300;
    private static final int BOUNCE_DURATION = 400;
    private static final int LOADER_TURN_DURATION = 1000;

    /**
     * Unfolds a button that was collapsed to height 0 to its natural height when visibility is
     * VISIBLE; any other visibility is applied at once. A button that is already shown stays.
     */
    public static void expandButtons(Context context, final View button, int visibility) {
        if (button == null) {
            return;
        }
        if (visibility != View.VISIBLE) {
            button.setVisibility(visibility);
            return;
        }
        final ViewGroup.LayoutParams params = button.getLayoutParams();
        if (button.getVisibility() == View.VISIBLE && params.height != 0) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(widthSpec, heightSpec);
        final int targetHeight = button.getMeasuredHeight();

        params.height = 0;
        button.setLayoutParams(params);
        button.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(EXPAND_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // At the end the button gets back its wrap-content height.
                params.height = value >= targetHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : value;
                button.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Shows the view growing from nothing with a small overshoot.
     */
    public static void bounceIn(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(BOUNCE_DURATION)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    /**
     * Turns the indicator round and round until the view is gone.
     */
    public static void startLoader(Context context, ImageView loader) {
        if (loader == null) {
            return;
        }
        loader.setVisibility(View.VISIBLE);
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(LOADER_TURN_DURATION);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        loader.startAnimation(rotation);
    }
}
