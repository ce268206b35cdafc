package com.dornevia.falcon.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

import com.dornevia.falcon.service.logging.Logger;

/**
 * Cross-fades from the current layer to the next, wrapping to layer 0 after the last, redrawing
 * itself each frame until one fade completes.
 */
public class CrossfadeDrawable extends LayerDrawable implements Drawable.Callback {

    private static final String TAG = CrossfadeDrawable.class.getSimpleName();

    /**
     * Different states to facilitate the transition.
     */
    protected enum TransitionState {STARTING, PAUSED, RUNNING}

    // The current showing drawable index.
    protected int currentIndex;

    // The drawable to transition to next.
    protected int nextIndex;

    // The current transition state.
    protected TransitionState state;

    // Duration for each transition.
    protected long duration;

    // Alpha value during the transition animation.
    protected int alpha = 0;

    // Start alpha value for the transition animation.
    protected int fromAlpha;

    // End alpha value for the transition animation.
    protected int toAlpha;

    // Time when the transition animation started.
    protected long startTime;

    // The layers to cycle through.
    protected Drawable[] layers;

    public CrossfadeDrawable(Drawable[] layers) {
        super(layers);
        this.layers = layers;
    }

    /**
     * Starts the transition animation.
     */
    public void startTransition(int duration) {
        // Every transition fades the next layer from fully transparent (0) to fully opaque (255).
        fromAlpha = 0;
        toAlpha = 255;
        this.duration = duration;
        startTime = SystemClock.uptimeMillis();
        state = TransitionState.STARTING;
        // Each start resets to the first layer, so the fade always runs from layer 0 to layer 1,
        // or onto layer 0 itself when there is only one layer.
        currentIndex = 0;
        invalidateSelf();
    }


    @Override
    public void draw(Canvas canvas) {

        // When the animation starts the state is STARTING
        // and it moves to the RUNNING state immediately.
        boolean done = true;

        // STARTING lasts for exactly one frame, and done is forced false for it so the first frame
        // can never end the fade.
        switch (state) {
            case STARTING:
                state = TransitionState.RUNNING;
                done = false;
                break;
            default:
                break;
        }
        if (startTime >= 0) {
            // Progress is elapsed time over duration, e.g. 250 ms into a 1000 ms fade gives 0.25
            // and alpha 63. A duration of 0 divides to infinity (or NaN at 0 ms elapsed), so the
            // fade finishes on the next frame.
            float normalized = (float) (SystemClock.uptimeMillis() - startTime) / duration;
            done = normalized >= 1.0f;
            // Clamping keeps alpha at or below toAlpha once the frame lands past the end time.
            normalized = Math.min(normalized, 1.0f);
            alpha = (int) (fromAlpha + (toAlpha - fromAlpha) * normalized);
        }

        if (state == TransitionState.RUNNING) {
            Logger.logDebug(TAG, "draw() | RUNNING");
            // Wraps to the first layer when the current one is the last.
            nextIndex = 0;
            // Determine the next Drawable index.
            if (currentIndex + 1 < layers.length) {
                nextIndex = currentIndex + 1;
            }

            Drawable currentDrawable = getDrawable(currentIndex);
            Drawable toDrawable = getDrawable(nextIndex);

            // First draw the current Drawable.
            currentDrawable.draw(canvas);

            // Draw the next Drawable over the drawn current Drawable with
            // the alpha value.
            if (alpha > 0) {

                // The state is always RUNNING inside this block, so the PAUSED branch never runs.
                if (state != TransitionState.PAUSED) {
                    // Update the next Drawable with the current alpha.
                    toDrawable.setAlpha(alpha);
                } else {
                    // The animation has completed
                    Logger.logDebug(TAG, "draw() | TransitionState.PAUSED mAlpha = " + alpha + "; mToAlpha = " + toAlpha);
                    alpha = toAlpha;
                    toDrawable.setAlpha(alpha);
                }

                // Draw the next Drawable.
                toDrawable.draw(canvas);
            }

            if (done) {
                // Keep track of the current index.
                currentIndex = nextIndex;

                // Restarting the clock here means a later RUNNING pass would begin a new fade from
                // 0.
                startTime = SystemClock.uptimeMillis();

                Logger.logDebug(TAG, "draw() | DONE mTransitionStatus = " + state);

                // Stop redrawing until the next transition is started.
                state = TransitionState.PAUSED;
            }

        } else {
            Drawable currentDrawable =
                    getDrawable(currentIndex);
            currentDrawable.draw(canvas);
        }

        // Self-invalidation keeps frames coming until PAUSED, and then rendering stops until
        // startTime is called again.
        if (state != TransitionState.PAUSED) {
            // Make sure that the post is processed.
            invalidateSelf();
        } else {
            Logger.logDebug(TAG, "draw() | !invalidateSelf() mTransitionStatus = " + state);
            if (alpha != 255) {
                Logger.logDebug(TAG, "draw() | mAlpha != 255");
            } else {
                Logger.logDebug(TAG, "draw() | mAlpha == 255");
            }
        }
    }
}
