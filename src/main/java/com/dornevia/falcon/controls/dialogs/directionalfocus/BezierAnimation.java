/*
 * Moves a view along a quadratic Bezier curve between two absolute offsets, with the single
 * control point set at one corner of the box they span so the path bends from one axis into the
 * other. The constructor stores the offsets, initialize turns them into start, end and control
 * points, and applyTransformation evaluates the curve on each axis and sets it as a translation.
 * setHorizontalFirst only takes effect if it is called before initialize.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BezierAnimation extends Animation {

    private int startXType = 0;
    private int endXType = 0;
    private int startYType = 0;
    private int endYType = 0;
    private float startXValue = 0;
    private float endXValue = 0;
    private float startYValue = 0;
    private float endYValue = 0;
    private float startX, endX;
    private float startY, endY;
    private boolean horizontalFirst = true;

    private PointF startPoint;
    private PointF controlPoint;
    private PointF endPoint;

    public BezierAnimation(float fromX, float toX, float fromY, float toY) {
        super();
        this.startXValue = fromX;
        this.endXValue = toX;
        this.startYValue = fromY;
        this.endYValue = toY;
        this.startXType = ABSOLUTE;
        this.endXType = ABSOLUTE;
        this.startYType = ABSOLUTE;
        this.endYType = ABSOLUTE;
    }

    // Quadratic Bezier value at t for start p0, control p1 and end p2
    private long bezierPoint(float t, float p0, float p1, float p2) {
        // Rounds to a whole pixel. Example: t = 0.5, p0 = 0, p1 = 100, p2 = 100 gives 0 + 50 + 25
        // = 75.
        return Math.round(
                Math.pow(1 - t, 2) * p0 + 2 * (1 - t) * t * p1
                        + Math.pow(t, 2) * p2);
    }

    public void setHorizontalFirst(boolean horizontalFirst) {
        this.horizontalFirst = horizontalFirst;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        float x = bezierPoint(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float y = bezierPoint(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);

        // setTranslate replaces the matrix rather than adding to it, so at t = 0 the view sits at
        // the start point and at t = 1 at the end point.
        t.getMatrix().setTranslate(x, y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // All four types are ABSOLUTE, so resolveSize returns each stored value as it is and the
        // view and parent sizes play no part.
        startX = resolveSize(startXType, startXValue, width, parentWidth);
        endX = resolveSize(endXType, endXValue, width, parentWidth);
        startY = resolveSize(startYType, startYValue, height, parentHeight);
        endY = resolveSize(endYType, endYValue, height, parentHeight);

        startPoint = new PointF(startX, startY);
        endPoint = new PointF(endX, endY);

        if (!horizontalFirst) {
            controlPoint = new PointF(startX, endY);     //   vertical then horizontal
        } else {
            controlPoint = new PointF(endX, startY);     //   horizontal then vertical
        }

    }
}
