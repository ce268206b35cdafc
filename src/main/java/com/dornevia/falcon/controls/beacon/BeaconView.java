/*
 * Draws a signal beacon: a centre dot, a glowing outer ring and an inner ring whose radii follow
 * an RSSI value. setSignalStrength clamps the value, animates the outer ring over 3 s at once and,
 * 600 ms later, animates the inner ring to the same value, so the inner ring trails. Each
 * animation frame maps RSSI to a percentage, then to a radius between minRadius and maxRadius, and
 * calls invalidate; draw fixes those bounds on its first call. Paints and colours are rebuilt in
 * each onLayout, so draw needs layout to have run first.
 */
package com.dornevia.falcon.controls.beacon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dornevia.falcon.R;
import com.dornevia.falcon.service.logging.Logger;

public class BeaconView extends View {
    private final String logTag = BeaconView.class.getName();
    private final int animationDuration = 3000;
    private final int animationDelay = 600;

    /**
     * -65 maps to 0 % (smallest ring) and -120 to 100 % (largest ring).
     */
    private final int minRssi = -120;
    private final int maxRssi = -65;

    /**
     * Both start at maxRssi, i.e. 0 %; each animation starts from the last value reached.
     */
    private float currentOuterValue = -65;
    private float currentInnerValue = -65;

    private int primaryColor;
    private int primaryColorTransparent;

    /**
     * -1 marks the value as unset; draw fills both radius bounds on its first call.
     */
    private int minRadius = -1;
    private int maxRadius = -1;
    private int layoutWidth = -1;
    /**
     * Placeholder radii until the first draw resets both to minRadius.
     */
    private float outerRadius = 1;
    private float innerRadius = 1;

    private Paint ringPaint;
    private Paint glowPaint;
    private Paint dotPaint;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only one delayed inner animation is kept; each new signal replaces the pending one.
     */
    private Runnable pendingAnimation;

    private ValueAnimator outerAnimator;
    private ValueAnimator innerAnimator;

    public BeaconView(Context context) {
        super(context);
    }

    public BeaconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeaconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BeaconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    class DelayedAnimation implements Runnable {
        private float rssi;

        public DelayedAnimation(float rssi) {
            this.rssi = rssi;
        }

        @Override
        public void run() {
            animateInnerRadius(rssi);
        }
    }

    private void animateOuterRadius(final float value) {
        // Cancelling keeps one outer animation; the new one starts from currentOuterValue, the
        // last value reached.
        if (null != outerAnimator && outerAnimator.isRunning()) {
            outerAnimator.cancel();
        }

        outerAnimator = ValueAnimator.ofFloat(currentOuterValue, value);
        outerAnimator.setDuration(animationDuration);
        outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                float currentRadiusPercentage = toPercentage(animatedValue);
                // Example: minRadius 20, maxRadius 120, value -92.5 (50 %) gives 50 * 100 / 100 +
                // 20 = 70, minus the line-1 width.
                outerRadius = currentRadiusPercentage * (maxRadius - minRadius) / 100.0F + minRadius -
                        getResources().getDimension(R.dimen.beacon_line_1_width);

                currentOuterValue = animatedValue;
                invalidate();
            }
        });
        outerAnimator.start();
    }

    private void animateInnerRadius(final float value) {
        stopInnerAnimation();

        innerAnimator = ValueAnimator.ofFloat(currentInnerValue, value);
        innerAnimator.setDuration(animationDuration);
        innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                float currentRadiusPercentage = toPercentage(animatedValue);
                innerRadius = currentRadiusPercentage * (maxRadius - minRadius) / 100.0F + minRadius -
                        getResources().getDimension(R.dimen.beacon_line_1_width);

                currentInnerValue = animatedValue;
                invalidate();
            }
        });
        innerAnimator.start();
    }

    private float toPercentage(float value)
    {
        Logger.logDebug(logTag, "getPercentage = value: " +  value);
        // Worked values: -65 gives 0, -120 gives 100, -92.5 gives 50; inputs between -65 and 0
        // give a negative percentage, and so a radius below minRadius.
        return  (100 * (value - maxRssi)) / (minRssi - maxRssi);
    }

    public void stopInnerAnimation() {
        if (null != innerAnimator && innerAnimator.isRunning()) {
            innerAnimator.cancel();
        }
    }

    public void setSignalStrength(float rssi) {
            // consolidate the signal to be [-120,...,0]
        rssi = rssi >= 0 ? -120 : rssi;

        rssi = rssi < minRssi ? minRssi : rssi;

        // Stop any running inner animation
        stopInnerAnimation();

        animateOuterRadius(rssi);

        // Dropping the earlier runnable means rapid calls start the inner animation only for the
        // last value, 600 ms after that call.
        if (null != pendingAnimation) {
            handler.removeCallbacks(pendingAnimation);
        }

        pendingAnimation = new DelayedAnimation(rssi);

        handler.postDelayed(pendingAnimation, animationDelay);
    }

    /**
     * Inverse of toPercentage: 50 gives -65 - 55 * 50 / 100 = -92.5; 0 gives -65 and 100 gives
     * -120.
     */
    public float percentToRssi(float percent) {
        float rssi = maxRssi - (Math.abs(minRssi) - Math.abs(maxRssi)) * percent / 100;
        return rssi;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // maxRadius is half the canvas width, fixed on the first draw and never recomputed.
        if (maxRadius == -1) {
            maxRadius = (canvas.getWidth() / 2);
        }
        if (minRadius == -1) {
            minRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.beacon_min_width);
            outerRadius = minRadius;
            innerRadius = minRadius;
        }
        // A new gradient is built every frame so the glow spans the current outerRadius, from the
        // primary colour to its transparent variant.
        glowPaint.setShader(new RadialGradient(canvas.getWidth() /2,
                canvas.getHeight() /2,
                outerRadius, primaryColor, primaryColorTransparent, Shader.TileMode.REPEAT));


        // The glow fill is drawn first, then the outer and inner rings, with the centre dot on
        // top.
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, outerRadius, glowPaint);
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, outerRadius, ringPaint);
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, innerRadius, ringPaint);
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, minRadius, dotPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Records only the first right edge seen.
        if (layoutWidth == -1) {
            layoutWidth = right;
        }

        // This getColor overload takes a theme and needs API 23 or later.
        primaryColor = getContext().getResources().getColor(R.color.dornevia_default_color, null);
        primaryColorTransparent = getContext().getResources().getColor(R.color.dornevia_default_color_opacity_50, null);

        ringPaint = new Paint();
        ringPaint.setColor(primaryColor);
        ringPaint.setStrokeWidth(getResources().getDimension(R.dimen.beacon_line_2_width));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setColor(primaryColor);
        dotPaint.setStrokeWidth(getResources().getDimension(R.dimen.beacon_line_2_width));
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setAntiAlias(true);

        glowPaint = new Paint();
        glowPaint.setColor(primaryColor);
        glowPaint.setStrokeWidth(getResources().getDimension(R.dimen.beacon_line_1_width));
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setAntiAlias(true);
    }

}
