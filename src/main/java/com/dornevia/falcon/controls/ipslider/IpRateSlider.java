package com.dornevia.falcon.controls.ipslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dornevia.falcon.R;

/**
 * View to represent IP slider state
 */
public class IpRateSlider extends View {

    private Path barPath;
    private Paint paint;

    //view sizes
    private int viewWidth;
    private int viewHeight;

    //property for drawing
    private int barWidth; //width of one bar
    private float barSpacing; //space between two bars
    private float barStep; //total step for a bar

    public IpRateSlider(Context context) {
        super(context);
        init();
    }

    public IpRateSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IpRateSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Move transparency for color
     *
     * @param color original color
     * @param alpha change alpha component
     * @return new argb color
     */
    private int withAlpha(int color, float alpha) {
        // Alpha is scaled, not replaced: a fully opaque color with alpha 0.5 gives 128 after
        // rounding 127.5.
        return Color.argb(Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Init current object
     */
    private void init() {
        barPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        //All space + width of bar
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Dimensions are rescaled by horizontal dpi over the default density, so bar width follows
        // physical pixel density on the x axis.
        barWidth = Math.round(getResources().getDimension(R.dimen.ip_bar_width) *
                (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        float spaceWidth = getResources().getDimension(R.dimen.ip_bar_space);
        barSpacing = Math.round(spaceWidth *
                (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        // barStep is one bar plus one gap, used to find the leftover width in onSizeChanged.
        barStep =  barWidth + barSpacing;
    }

    /**
     * Building a line combined from bars
     */
    private void buildBars() {
        // Each iteration adds one closed rectangle of width barWidth and full height; bars start
        // every barStep pixels, and the path is cleared first so only bars for the current size remain.
        barPath.reset();
        for (float current = 0; current <= viewWidth; current += barStep) {
            barPath.moveTo(current, viewHeight);
            barPath.lineTo(current, 0);
            barPath.lineTo(current + barWidth, 0);
            barPath.lineTo(current + barWidth, viewHeight);
            barPath.lineTo(current , viewHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(barPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width or height would give nothing to draw, so bars are only built once the view
        // has a real size.
        if (w > 0 && h > 0) {
            // score and scale hold the same remainder, so when it is non-zero the ratio is 1 and
            // barSpacing shrinks by exactly one pixel.
            final float score = w % barStep;
            float scale = w % barStep;
            if (scale > 0) {
                barSpacing = (float) (barSpacing - (double) scale / score);
            }
            buildBars();
        }
    }

    /**
     * Override enable method
     *
     * @param enabled yes or no
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            paint.setColor(getResources().getColor(R.color.ip_option_bg_selected, getContext().getTheme()));
            setSliderGradient(5);
        } else {
            paint.setColor(getResources().getColor(R.color.default_disabled_color, getContext().getTheme()));
            // Clearing the shader lets the plain disabled color show; otherwise the gradient would
            // keep overriding it.
            paint.setShader(null);
        }

        invalidate();
    }

    /**
     * Set gradient for control
     *
     * @param colorPoint point for color, scaled by 0.1
     */
    public void setSliderGradient(int colorPoint) {
        // A colorPoint of 5 gives val 0.5, so the gradient runs from half alpha at the start to
        // full color at the middle and back to half alpha.
        float val = (float) (colorPoint * 0.1);
        final int color = getResources().getColor(R.color.ip_option_bg_selected, getContext().getTheme());
        final int[] colors = {withAlpha(color, 1 - val), color, withAlpha(color, val)};
        final float[] points = {0, val, 1};
        // The gradient spans the current view size, so calling this before measurement uses zero
        // width and height.
        final LinearGradient gradient = new LinearGradient(0, 0, viewWidth, viewHeight, colors, points, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        invalidate();
    }

}
