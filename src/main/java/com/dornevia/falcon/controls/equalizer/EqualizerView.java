/*
 * Draws the equalizer curve: a smooth line through three handle points at given x positions, each
 * offset from mid-height, carried flat to both edges and closed along the bottom. The area under
 * the line is filled in the colour at low alpha by clipping to that shape, and the line is stroked
 * on top. The paints are rebuilt on every layout and colour change. buildWave reads the stroke
 * width, so initPaints must have run before it is called.
 */
package com.dornevia.falcon.controls.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dornevia.falcon.R;

public class EqualizerView extends View {

    private Path wavePath;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint backgroundPaint;

    private float startX, startY, ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, midX, midY, ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, endX, endY, left, viewWidth, rightY, leftY;

    private int colour;

    public EqualizerView(Context context) {
        super(context);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPaints() {
        // clipPath in draw is not hardware accelerated before API 18, so those versions fall back
        // to a software layer.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(colour);
        // Set after setColor, which replaces the alpha with the colour's own; 100 out of 255
        // leaves the fill about 40% opaque.
        fillPaint.setAlpha(100);

        strokePaint = new Paint();
        strokePaint.setColor(colour);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.equalizer_line_width));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setAntiAlias(true);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initPaints();
    }

    public void buildWave(float viewCenterOneQuarterPosition, float centerToHandleDifferenceLeft, float viewCenterPosition, float centerToHandleDifferenceCenter, float viewCenterThreeQuartersPosition, float centerToHandleDifferenceRight) {
        wavePath = new Path();

        final float centerLine = getWidth() / 2;
        // Halves in integer arithmetic first, so a height of 301 gives 150.
        final float centerHorizontal = getHeight() / 2;
        //start
        left = 0;
        leftY = centerHorizontal + centerToHandleDifferenceLeft;
        startX = viewCenterOneQuarterPosition;
        startY = leftY;

        //middle
        midX = viewCenterPosition;
        midY = centerHorizontal + centerToHandleDifferenceCenter;

        //end
        endX = viewCenterThreeQuartersPosition;
        endY = centerHorizontal + centerToHandleDifferenceRight;

        int j = (int) Math.abs(startY - midY);
        int w = (int) Math.abs(startX - midX);
        int k = (int) Math.abs(midY - endY);
        int h = (int) Math.abs(midX - endX);

        int j1 = (int) Math.sqrt(w * w + j * j);
        int j2 = (int) Math.sqrt(h * h + k * k);

        // Each handle is a third of the straight distance between its two points, capped at the
        // vertical rise, so a flat segment with rise 0 gets handles on its ends and draws
        // straight. Example: start (100, 200) and middle (250, 120) give a rise of 80, a run of
        // 150, a length of 170 and s1 = 56.
        int s1 = j1 / 3;
        int s2 = j2 / 3;

        if (s1 > j) {
            s1 = j;
        }
        if (s2 > k) {
            s2 = k;
        }

        ctrl1X = startX + s1;

        // Handles lean past each end by s / 5, away from the other point: in the example, 200 + 11
        // and 120 - 11. This gives the S-shaped ease between the points.
        ctrl1Y = startY > midY ? startY + s1 / 5 : startY - s1 / 5;
        ctrl2X = midX - s1;
        ctrl2Y = startY > midY ? midY - s1 / 5 : midY + s1 / 5;

        ctrl3X = midX + s2;
        ctrl3Y = midY > endY ? midY + s2 / 5 : midY - s2 / 5;
        ctrl4X = endX - s2;
        ctrl4Y = midY > endY ? endY - s2 / 5 : endY + s2 / 5;

        viewWidth = getWidth();
        rightY = endY;

        // The sides are pushed out by the stroke width so their vertical strokes fall outside the
        // view and only the curve's line shows.
        wavePath.moveTo(left - strokePaint.getStrokeWidth(), getHeight());
        wavePath.lineTo(left - strokePaint.getStrokeWidth(), leftY);

        wavePath.lineTo(startX, startY);
        wavePath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, midX, midY);
        wavePath.cubicTo(ctrl3X, ctrl3Y, ctrl4X, ctrl4Y, endX, endY);

        wavePath.lineTo(viewWidth + strokePaint.getStrokeWidth(), rightY);
        wavePath.lineTo(viewWidth + strokePaint.getStrokeWidth(), getHeight());
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (wavePath != null && fillPaint != null) {
            canvas.drawRect(left, 0, viewWidth, getHeight() - (getResources().getDimensionPixelSize(R.dimen.control_volume_meter_bar_size) / 2), backgroundPaint);
            canvas.save();
            canvas.clipPath(wavePath);
            // Clipped to the wave, this fills the area under the curve down to
            // control_volume_meter_bar_size / 20 above the bottom.
            canvas.drawRect(left, 0, viewWidth, getHeight() - (getResources().getDimensionPixelSize(R.dimen.control_volume_meter_bar_size) / 20), fillPaint);
            canvas.restore();
            // Stroked after restore, so the line is not clipped to the path and keeps its full
            // width.
            canvas.drawPath(wavePath, strokePaint);
        }

    }

    /**
     * Rebuilds the paints because they copy the colour only when they are created.
     */
    public void setColour(int colour) {
        this.colour = colour;
        initPaints();
        invalidate();
    }

    public int getColour() {
        return colour;
    }
}
