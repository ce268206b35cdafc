/*
 * Draws a four-leaf direction picker (front, back, left, right) and turns taps on the leaves into
 * focus selections. drawFocusIcons scales the leaf outlines from a 46 by 46 grid to the measured
 * size. It fills the selected leaf in the full colour and the others in the translucent one, shows
 * the side leaves according to the connection state, and stores each drawn leaf's bounding box.
 * handleTouch reads those boxes when a finger lifts, so hit testing follows the most recent draw,
 * whether it came from onDraw or getViewDrawable. A valid tap updates the selection, sends an
 * analytics event when the selection changed, and notifies the FocusListener.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;

public class DirectionalFocusLeafs extends View {

    private static final String logTag = DirectionalFocusLeafs.class.getSimpleName();

    private final String className = getClass().getName();

    /**
     * Receives every resolved tap; when none is set, taps only trigger a redraw and the selection
     * stays as it is.
     */
    private FocusListener focusListener;
    /**
     * Hit areas in view pixels, rewritten on each draw; the side boxes are null whenever that leaf
     * was not drawn.
     */
    private RectF leftBounds, rightBounds, backBounds, frontBounds;

    private int width, height;
    /**
     * Recomputed as width / 46 at the start of every draw, so its initial value is replaced before
     * use.
     */
    private float scale = 20;

    /**
     * handleTouch sends EmptyClick to the listener for a tap outside every leaf but never stores
     * it as the selection; None is the starting selection.
     */
    public enum FocusArea {
        Left, Right, Front, Back, None, EmptyClick
    }

    private ConnectionState connectionState;
    private FocusArea selectedFocus = FocusArea.None;

    /**
     * Stands in for View visibility in touch handling: a finger lift is ignored until
     * setShown(true).
     */
    private boolean shown = false;
    private float progress = 0;

    public DirectionalFocusLeafs(Context context) {
        super(context);
    }

    public DirectionalFocusLeafs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectionalFocusLeafs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DirectionalFocusLeafs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Compares against the selection still in place, so callers must run it before updating
     * selectedFocus; tapping the leaf that is already selected only logs and sends no event.
     */
    private void trackFocusChange(FocusArea focusArea) {
        if (focusArea != getSelectedFocus()) {
            String programName = ProgramResources.getProgramName(getContext(), BackgroundManager.getInstance().getSession());
            FalconEvent.freeFocusChanged(programName).track();
            Logger.logDebug(logTag, " sendFreeFocusChangedTrackingEvent() | programName = " + programName);
        } else {
            Logger.logDebug(logTag, " sendFreeFocusChangedTrackingEvent() | focus is the same ");
        }
    }

    /**
     * Only the upper bound is clamped: 130 becomes 100, while negative values are kept.
     */
    public void setProgress(float value) {
        if (value > 100) {
            value = 100;
        }
        this.progress = value;
        invalidate();
    }

    /**
     * Each leaf is a closed path of four cubic curves in the 46-unit grid, mapped to pixels by
     * matrix_scale, outlined with the stroke paint and then filled with mPaint2. The RectF built
     * before each path is only a starting object, because computeBounds overwrites it with the box
     * of the transformed path.
     */
    void drawFocusIcons(Canvas canvas) {

        Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setStyle(Paint.Style.FILL);

        int color = getContext().getColor(R.color.dornevia_default_color);
        int semitransparentColor = getContext().getColor(R.color.dornevia_default_color_opacity_60);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.directional_focus_flower_stroke));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);

        scale = width / 46f;

        Matrix matrix_scale = new Matrix();
        // X and Y scale separately, so a non-square view stretches the leaves. For example, 460 by
        // 230 pixels gives factors 10 and 5, and the front leaf's box becomes roughly 117 to 339
        // across by 1 to 135 down.
        matrix_scale.postScale(width / 46f, height / 46f);

        //Front

        frontBounds = new RectF(11.7f * scale, 0.2f * scale, 33.9f * scale, 27 * scale);

        Path mPath = new Path();

        mPath.moveTo(22.6f, 27f);
        mPath.cubicTo(22.6f, 27f, 33.9f, 18.4f, 33.9f, 6.3f);
        mPath.cubicTo(33.9f, 1.4f, 26.7f, .2f, 22.5f, .2f);
        mPath.cubicTo(18.2F, .4F, 11.7F, 1.5F, 11.7F, 6.3F);
        mPath.cubicTo(11.7f, 18.2f, 22.6f, 27f, 22.6f, 27f);
        mPath.close();
        mPath.transform(matrix_scale);
        mPath.computeBounds(frontBounds, true);

        if (selectedFocus == FocusArea.Front) {
            mPaint2.setColor(color);

        } else {
            mPaint2.setColor(semitransparentColor);
        }
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(mPath, mPaint2);


        //BACK
        backBounds = new RectF(11.7f * scale, 18.3f * scale, 33.9f * scale, 45.1f * scale);

        mPath = new Path();

        mPath.moveTo(11.7f, 39f);
        mPath.cubicTo(11.7f, 43.8f, 18.2f, 45.1f, 22.5f, 45.1f);
        mPath.cubicTo(26.7f, 45.1f, 33.9f, 43.9f, 33.9f, 39f);
        mPath.cubicTo(33.9f, 27f, 22.6f, 18.3f, 22.6f, 18.3f);
        mPath.cubicTo(22.6f, 18.3f, 11.7f, 27.1f, 11.7f, 39f);
        mPath.close();
        mPath.transform(matrix_scale);
        mPath.computeBounds(backBounds, true);

        if (selectedFocus == FocusArea.Back)
            mPaint2.setColor(color);
        else
            mPaint2.setColor(semitransparentColor);

        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(mPath, mPaint2);

        // Cleared first so that a left leaf hidden by the current connection state cannot be hit
        // through a box left over from an earlier draw.
        leftBounds = null;
        // The left leaf shows for TwoOfTwo, LeftOfOne and LeftOfTwo. It also shows under
        // RightOfTwo or RightOfOne while Left is already selected, which keeps an existing
        // selection visible.
        if (((selectedFocus == FocusArea.Left) && (connectionState == ConnectionState.RightOfTwo || connectionState == ConnectionState.RightOfOne)) || connectionState == ConnectionState.TwoOfTwo || connectionState == ConnectionState.LeftOfOne ||
                connectionState == ConnectionState.LeftOfTwo) {
            //LEFT

            leftBounds = new RectF(0.3f * scale, 11.5f * scale, 27.1f * scale, 33.7f * scale);

            mPath = new Path();

            mPath.moveTo(27.1F, 22.8F);
            mPath.cubicTo(27.1F, 22.8F, 18.5F, 11.5F, 6.4F, 11.5F);
            mPath.cubicTo(1.5F, 11.5F, .3F, 18.7F, .3F, 22.9F);
            mPath.cubicTo(.3F, 27.2F, 1.6F, 33.7F, 6.4F, 33.7F);
            mPath.cubicTo(18.4f, 33.7f, 27.1f, 22.8f, 27.1f, 22.8f);
            mPath.close();
            mPath.transform(matrix_scale);
            mPath.computeBounds(leftBounds, true);

            if (selectedFocus == FocusArea.Left)
                mPaint2.setColor(color);
            else
                mPaint2.setColor(semitransparentColor);


            canvas.drawPath(mPath, mPaint);


            canvas.drawPath(mPath, mPaint2);
        }

        rightBounds = null;
        // Mirror of the left rule: the leaf shows for TwoOfTwo, RightOfOne and RightOfTwo, or
        // under LeftOfTwo or LeftOfOne while Right is selected.
        if (((selectedFocus == FocusArea.Right) && (connectionState == ConnectionState.LeftOfTwo || connectionState == ConnectionState.LeftOfOne)) || connectionState == ConnectionState.TwoOfTwo || connectionState == ConnectionState.RightOfOne ||
                connectionState == ConnectionState.RightOfTwo) {
            //RIGHT

            rightBounds = new RectF(18.5f * scale, 11.5f * scale, 45.3f * scale, 33.7f * scale);

            mPath = new Path();

            mPath.moveTo(39.2F, 33.7F);
            mPath.cubicTo(44.0F, 33.7F, 45.3F, 27.2F, 45.3F, 22.9F);
            mPath.cubicTo(45.3F, 18.7F, 44.1F, 11.5F, 39.2F, 11.5F);
            mPath.cubicTo(27.2F, 11.5F, 18.5F, 22.8F, 18.5F, 22.8F);
            mPath.cubicTo(18.5F, 22.8F, 27.3F, 33.7F, 39.2F, 33.7F);
            mPath.close();
            mPath.transform(matrix_scale);
            mPath.computeBounds(rightBounds, true);

            if (selectedFocus == FocusArea.Right)
                mPaint2.setColor(color);
            else
                mPaint2.setColor(semitransparentColor);


            canvas.drawPath(mPath, mPaint);

            canvas.drawPath(mPath, mPaint2);
        }
    }


    /**
     * Only ACTION_UP picks an area. Every other action skips to the end and returns true, so the
     * view keeps receiving the gesture and the up event reaches it. The up event returns false
     * while the view is not shown.
     */
    public boolean handleTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isShown()) {
                return false;
            }

            Point pointerPosition = new Point();
            pointerPosition.x = (int) event.getX();
            pointerPosition.y = (int) event.getY();

            if (focusListener != null) {

                // Right and left are tested before front and back because the leaves overlap near
                // the centre, where the side leaves win. Side bounds stay null until that leaf has
                // been drawn once, and again after a draw that skips that leaf.
                if (rightBounds != null && rightBounds.contains(pointerPosition.x, pointerPosition.y)) {
                    // A right leaf drawn only because Right is selected under LeftOfTwo ignores
                    // further taps. The else-if chain ends here, so no EmptyClick is sent either.
                    // Under LeftOfOne the tap is accepted.
                    if (connectionState != null && connectionState != ConnectionState.LeftOfTwo) {
                        trackFocusChange(FocusArea.Right);

                        selectedFocus = FocusArea.Right;
                        focusListener.onFocusChanged(selectedFocus);
                    }

                } else if (leftBounds != null && leftBounds.contains(pointerPosition.x, pointerPosition.y)) {
                    // Same rule for the left leaf under RightOfTwo.
                    if (connectionState != null && connectionState != ConnectionState.RightOfTwo) {
                        trackFocusChange(FocusArea.Left);
                        selectedFocus = FocusArea.Left;
                        focusListener.onFocusChanged(selectedFocus);
                    }

                } else if (frontBounds.contains(pointerPosition.x, pointerPosition.y)) {
                    trackFocusChange(FocusArea.Front);
                    selectedFocus = FocusArea.Front;
                    focusListener.onFocusChanged(selectedFocus);

                } else if (backBounds.contains(pointerPosition.x, pointerPosition.y)) {
                    trackFocusChange(FocusArea.Back);
                    selectedFocus = FocusArea.Back;
                    focusListener.onFocusChanged(selectedFocus);

                } else {
                    // Reported without changing selectedFocus.
                    focusListener.onFocusChanged(FocusArea.EmptyClick);
                }
            }
            // Redraws so the fill of the new selection is shown; this runs even when no listener
            // is set.
            invalidate();
        }


        // Runs for every action except a lift on a hidden view, down and move events included.
        DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);

        return true;
    }


    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public FocusArea getSelectedFocus() {
        return selectedFocus;
    }

    /**
     * Renders the leaves into an offscreen bitmap of the measured size and returns null before a
     * non-zero measure. This draw also rewrites the hit boxes that handleTouch uses.
     */
    public Drawable getViewDrawable() {
        BitmapDrawable drawable = null;
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawFocusIcons(canvas);
            drawable = new BitmapDrawable(getResources(), bitmap);
        }
        return drawable;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawFocusIcons(canvas);
    }

    /**
     * Takes the size part of each spec whatever its mode and stores it for drawing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //setup size
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(this, event);
    }

    /**
     * Redraws because the connection state decides which side leaves appear and can be hit.
     */
    public void setConnectionStates(ConnectionState connectionState) {
        this.connectionState = connectionState;
        invalidate();
    }

    public void setOnDirectionalFocusClick(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Neither redraws nor sends an event, so the change shows at the next draw.
     */
    public void setSelectedFocus(FocusArea selectedFocus) {
        this.selectedFocus = selectedFocus;
    }

    /**
     * Must be set true before a finger lift is handled as a tap.
     */
    public void setShown(boolean flag) {
        this.shown = flag;
    }

}
