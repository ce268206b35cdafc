/*
 * Holds one help tip's title, text and anchor, and computes where its arrow should point relative
 * to a given view. It also keeps the tip's bubble above or below its pointer while the tip is on
 * screen. HelpOverlayAdapter reads these values when it binds each row.
 */
package com.dornevia.falcon.controls.dialogs.helpoverlay;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dornevia.util.DensityUtils;

public class HelpOverlayTip {

    private boolean visible = true;
    /**
     * Pixels, converted from dp by setArrowOffset; it lifts the arrow only when the bubble sits
     * above the anchor.
     */
    private int arrowOffset = 0;
    private String title;
    private String text;
    private View anchorView;
    private boolean below;

    public HelpOverlayTip(String title, String text, View anchorView) {
        this.title = title;
        this.text = text;
        this.anchorView = anchorView;
        this.below = false;
    }

    public HelpOverlayTip(String title, String text, View anchorView, boolean below) {
        this(title, text, anchorView);
        this.below = below;
    }

    /**
     * Anchor centre in the given view's coordinates: an anchor at screen x 300 and 100 px wide,
     * with the view at x 20, gives 280 + 50 = 330.
     */
    public float getArrowX(View view) {
        int[] arrowCoordinates = new int[2];
        anchorView.getLocationOnScreen(arrowCoordinates);
        int arrowX = arrowCoordinates[0];
        int[] itemCoordinates = new int[2];
        view.getLocationOnScreen(itemCoordinates);
        int itemX = itemCoordinates[0];

        return arrowX - itemX + anchorView.getWidth() / 2;
    }

    /**
     * The same centre on the y axis; below adds arrowHeight, above subtracts arrowOffset. An
     * anchor at y 500 and 40 px high, with the view at 0, gives 540 with a 20 px arrow below, or
     * 510 with a 10 px offset above.
     */
    public float getArrowY(View view, int arrowHeight) {
        int[] arrowCoordinates = new int[2];
        anchorView.getLocationOnScreen(arrowCoordinates);
        int arrowY = arrowCoordinates[1];
        int[] itemCoordinates = new int[2];
        view.getLocationOnScreen(itemCoordinates);
        int itemY = itemCoordinates[1];

        if (below)
            return arrowY - itemY + anchorView.getHeight() / 2 + arrowHeight;
        else
            return arrowY - itemY + anchorView.getHeight() / 2 - arrowOffset;
    }

    public void setArrowOffset(int arrowOffset) {
        // The anchor view supplies the Context for the dp conversion, so it must be set before
        // this is called.
        this.arrowOffset = DensityUtils.dpToPx(arrowOffset, anchorView.getContext());
    }

    public void alignAboveOrBelow(View content, View pointer) {
        final View finalContent = content;
        final View finalPointer = pointer;
        // The listener is never removed and returns true, so it re-aligns before every draw as
        // sizes settle. Each call adds another listener.
        content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        // With integer maths, a pointer at y 100 and 30 px high puts the bubble's
                        // top at 120 below, or at 110 minus the bubble's height above.
                        if (getBelow())
                            finalContent.setY(finalPointer.getY() + finalPointer.getHeight() * 2/3);
                        else
                            finalContent.setY(finalPointer.getY() - finalContent.getHeight() + finalPointer.getHeight() / 3);

                        return true;
                    }
                });
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean getBelow() {
        return below;
    }
}
