/*
 * Keeps a frame and a text view in step with a VolumeMeterFragment: the fragment's sideLabel text
 * goes into the text view, and its volumeValue, passed through android.a.f.a, sets the frame's
 * visibility. Changes reach c() as bits in mDirtyFlags: 0x1 for the label observable, 0x2 for the
 * level observable, 0x4 for a new fragment and 0x8 for invalidateAll. The setter and the two
 * change handlers only set bits. c() takes the bits, clears them, and refreshes just the views
 * whose mask they hit. Each method that touches mDirtyFlags does so inside synchronized(this).
 */
package com.dornevia.falcon.databinding;

import android.a.h;
import android.a.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornevia.falcon.controls.volumecontrol.VolumeMeterFragment;

public class ControlVolumeMeterBinding extends m  {
    
    private static final m.b sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds = null;
    
    private VolumeMeterFragment volumeControl;
    
    /**
     * Starts at -1L, with every bit set, but the constructor's call to invalidateAll overwrites it
     * with 0x8.
     */
    private long mDirtyFlags = -1L;
    
    private final FrameLayout container;
    private final TextView labelText;

    public ControlVolumeMeterBinding(android.a.d bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // The array holds the views by index: 0 is the FrameLayout and 1 the TextView, and the
        // casts below rely on that order.
        Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        container = (FrameLayout) bindings[0];
        container.setTag(null);
        labelText = (TextView) bindings[1];
        labelText.setTag(null);
        a(root);
        // Flag 0x8 lies in both masks c() tests, so the first pass fills both the label and the
        // visibility.
        invalidateAll();
    }
    
    public static ControlVolumeMeterBinding bind(View view, android.a.d bindingComponent) {
        // The view's tag must equal this exact string; any other tag, including null, throws with
        // the actual tag in the message.
        if (!"layout/control_volume_meter_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ControlVolumeMeterBinding(bindingComponent, view);
    }

    /**
     * Sets bit 0x1 and returns true only for field id 0; any other id leaves the flags alone and
     * returns false.
     */
    private boolean onChangeLabel(h<String> observable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Works like onChangeLabel, but for the level observable and bit 0x2.
     */
    private boolean onChangeLevel(h<Integer> observable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Only records the fragment and sets bit 0x4, which lies in both masks of c(): flags 0x4 give
     * 0x4 & 0xd = 0x4 and 0x4 & 0xe = 0x4, so the label and the visibility both refresh.
     */
    public void setVolumeControl(VolumeMeterFragment volumeControl) {
        this.volumeControl = volumeControl;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        a(1);
        super.f();
    }

    @Override
    protected boolean a(int localFieldId, Object observable, int fieldId) {
        // Local id 0 is the label and 1 the level, the same ids c() passes to a(...) with each
        // observable; unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeLabel((h<String>) observable, fieldId);
            case 1 :
                return onChangeLevel((h<Integer>) observable, fieldId);
        }
        return false;
    }

    @Override
    protected void c() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        h<String> labelObservable = null;
        int volumeControlVisibility = 0;
        h<Integer> volumeControlVolumeValueObservable = null;
        // This local shadows the labelText field, so the view is reached below through
        // this.labelText.
        java.lang.String labelText = null;
        com.dornevia.falcon.controls.volumecontrol.VolumeMeterFragment volumeControl = this.volumeControl;

        if ((dirtyFlags & 0xfL) != 0) {


                // Mask 0xd = 0x1 | 0x4 | 0x8, so the label path runs for a label change, a new
                // fragment or invalidateAll, but not for a level-only change (0x2 & 0xd = 0).
                if((dirtyFlags & 0xdL) != 0) {

                        // With no fragment, labelObservable stays null and the text view is given
                        // null.
                        if (volumeControl != null) {
                            // read volumeControl.sideLabel
                            labelObservable = volumeControl.sideLabel;
                        }
                        a(0, labelObservable);

                        if (labelObservable != null) {
                            // read volumeControl.sideLabel.b()
                            labelText = labelObservable.b();
                        }
                }
                // Mask 0xe = 0x2 | 0x4 | 0x8 is the counterpart for the level, so a label-only
                // change (0x1) skips it.
                if((dirtyFlags & 0xeL) != 0) {

                        if (volumeControl != null) {
                            // read volumeControl.volumeValue
                            volumeControlVolumeValueObservable = volumeControl.volumeValue;
                        }
                        a(1, volumeControlVolumeValueObservable);

                        // read f.a(volumeControl.volumeValue.b())
                        volumeControlVisibility = android.a.f.a(volumeControlVolumeValueObservable != null ? volumeControlVolumeValueObservable.b() : null);
                }
        }
        // This uses the same mask as the level read above, so the visibility is applied only when
        // it was recomputed; otherwise the initial 0 would be pushed to the frame.
        if ((dirtyFlags & 0xeL) != 0) {

                this.container.setVisibility(volumeControlVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {

                android.a.a.a.a(this.labelText, labelText);
        }
    }

    @Override
    public boolean d() {
        synchronized(this) {
            // Returns true while any bit is still set, that is, until c() has consumed the pending
            // changes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, dropping earlier bits, because 0x8 alone already
                // enables every branch of c().
                mDirtyFlags = 0x8L;
        }
        f();
    }
}
