/*
 * Wires a toolbar's icon and title to a RateFragment: tapping the icon calls onFragmentClose2, and
 * tapping the title calls onDone. The third text view, progressText, is exposed as a field but
 * never bound. c() attaches the two listeners when bit 0x2 from invalidateAll is set. The click
 * handler a(int, View) looks up the controller field at click time.
 */
package com.dornevia.falcon.databinding;

import android.a.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.interactivepersonalization.ui.RateFragment;

public class IpToolbarBinding extends m implements android.a.b.a.a.a_2 {
    
    private static final m.b sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the progress text is listed, at index 3, and it is the single view here whose tag
        // is not cleared.
        sViewsWithIds.put(R.id.ip_progress_indicator_text_view, 3);
    }
    // views
    private final RelativeLayout rootLayout;
    public final ImageView icon;
    public final TextView titleText;
    public final TextView progressText;
    // variables
    private RateFragment controller;
    // listeners
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    /**
     * Holds -1L until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    
    public IpToolbarBinding(android.a.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are four slots: 0 the layout, 1 the icon, 2 the title and 3 the progress text.
        Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.progressText = (TextView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        a(root);
        // listeners
        mCallback2 = new android.a.b.a.a(this, 2);
        mCallback1 = new android.a.b.a.a(this, 1);
        invalidateAll();
    }
    
    public static IpToolbarBinding bind(View view, android.a.d bindingComponent) {
        // Any tag other than this exact string, null included, throws with the actual tag in the
        // message.
        if (!"layout/ip_toolbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IpToolbarBinding(bindingComponent, view);
    }

    /**
     * Setting the controller only sets bit 0x1, which c() never tests; the listeners read the
     * controller when clicked.
     */
    public void setController(RateFragment controller) {
        this.controller = controller;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        a(1);
        super.f();
    }

    @Override
    protected boolean a(int localFieldId, Object observable, int fieldId) {
        // The switch is empty, so every local id returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void c() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock keeps changes that arrive mid-pass for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevia.falcon.interactivepersonalization.ui.RateFragment controller = this.controller;

        // Bit 0x2 comes from invalidateAll, so the listeners are attached on the first pass after
        // construction and again after each later invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {

            // The icon gets id 1 (close) and the title gets id 2 (done).
            this.icon.setOnClickListener(mCallback1);
            this.titleText.setOnClickListener(mCallback2);
        }
    }

    @Override
    public boolean d() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // The assignment also clears a pending 0x1, and since c() ignores that bit,
                // nothing is lost.
                mDirtyFlags = 0x2L;
        }
        f();
    }

    // Listener Stub Implementations
    @Override
    public final void a(int sourceId , View callbackArg_0) {
        // Each case re-reads the controller field, so a controller set after the listeners were
        // attached is still used.
        switch(sourceId) {
            case 1: {
                // controller
                com.dornevia.falcon.interactivepersonalization.ui.RateFragment controller = this.controller;
                // controller != null
                boolean controllerJavaLangObjectNull = false;



                // With no controller set, clicks are ignored.
                controllerJavaLangObjectNull = (controller) != (null);
                if (controllerJavaLangObjectNull) {




                    controller.onFragmentClose2();
                }
                break;
            }
            case 2: {
                // controller
                com.dornevia.falcon.interactivepersonalization.ui.RateFragment controller = this.controller;
                // controller != null
                boolean controllerJavaLangObjectNull = false;



                controllerJavaLangObjectNull = (controller) != (null);
                if (controllerJavaLangObjectNull) {




                    controller.onDone();
                }
                break;
            }
        }
    }
}
