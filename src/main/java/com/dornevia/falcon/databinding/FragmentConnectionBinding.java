/*
 * Drives a connection screen from a ConnectionStatusView: its statusMessage text goes into
 * statusText, and three buttons call its click handlers. The dirty bits are 0x1 for a status
 * change, 0x2 for a new ConnectionStatusView and 0x4 for invalidateAll. c() clears them and
 * refreshes the text on any of the three bits, but sets the listeners only on 0x4. a(int, View)
 * handles each click by source id and reads connectionViewModel at click time, so replacing the
 * model needs no new listeners.
 */
package com.dornevia.falcon.databinding;

import android.a.h;
import android.a.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.connection.ConnectionStatusView;

public class FragmentConnectionBinding extends m implements android.a.b.a.a.a_2 {
    
    private static final m.b sIncludes = null;
    
    /**
     * Only the loading indicator is listed, at index 5, and it is the one view below whose tag is
     * not cleared.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageLoadingIndicator, 5);
    }
    // views
    public final RelativeLayout rootLayout;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final ImageView loadingIndicator;
    public final TextView statusText;
    // variables
    private ConnectionStatusView connectionViewModel;
    // listeners
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    /**
     * Begins as -1L, but the constructor's call to invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;
    
    public FragmentConnectionBinding(android.a.d bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // There are six slots: 0 the layout, 1 the status text, 4, 2 and 3 the first, second and
        // third buttons, and 5 the loading indicator; the casts depend on this order.
        Object[] bindings = a(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstButton = (Button) bindings[4];
        this.firstButton.setTag(null);
        this.secondButton = (Button) bindings[2];
        this.secondButton.setTag(null);
        this.thirdButton = (Button) bindings[3];
        this.thirdButton.setTag(null);
        this.loadingIndicator = (ImageView) bindings[5];
        this.statusText = (TextView) bindings[1];
        this.statusText.setTag(null);
        a(root);
        // listeners
        mCallback3 = new android.a.b.a.a(this, 3);
        mCallback2 = new android.a.b.a.a(this, 2);
        mCallback1 = new android.a.b.a.a(this, 1);
        invalidateAll();
    }
    
    public static FragmentConnectionBinding bind(View view, android.a.d bindingComponent) {
        // Any tag other than this exact string, null included, throws with the actual tag in the
        // message.
        if (!"layout/fragment_connection_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentConnectionBinding(bindingComponent, view);
    }

    /**
     * Sets bit 0x1 only for field id 0 and returns whether it did.
     */
    private boolean onChangeStatus(h<String> observable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x2 lies inside the 0x7 mask of c(), so the status text is read again from the new
     * model; the listeners are left as they are because they look the model up when clicked.
     */
    public void setConnection(ConnectionStatusView connectionViewModel) {
        this.connectionViewModel = connectionViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        a(2);
        super.f();
    }

    @Override
    protected boolean a(int localFieldId, Object observable, int fieldId) {
        // Only local id 0 is handled, which is the id c() passes with the status observable; every
        // other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeStatus((h<String>) observable, fieldId);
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
        java.lang.String statusStatus = null;
        h<String> statusObservable = null;
        com.dornevia.falcon.connection.ConnectionStatusView connectionViewModel = this.connectionViewModel;

        // Any of the three bits re-reads the status; for example, flags 0x2 after setConnection
        // give 0x2 & 0x7 = 0x2.
        if ((dirtyFlags & 0x7L) != 0) {


                // A null model leaves both the observable and the text null, so statusText is set
                // with null.
                if (connectionViewModel != null) {
                    // read connection.status
                    statusObservable = connectionViewModel.statusMessage;
                }
                a(0, statusObservable);


                if (statusObservable != null) {
                    // read connection.status.b()
                    statusStatus = statusObservable.b();
                }
        }
        // Listeners are attached only on 0x4, which comes from invalidateAll, because the listener
        // objects never change.
        if ((dirtyFlags & 0x4L) != 0) {

            // The pairing is crossed: firstButton gets id 3 (connection guide), secondButton gets
            // id 1 (demo mode) and thirdButton gets id 2 (onFindMyHaClicked).
            this.firstButton.setOnClickListener(mCallback3);
            this.secondButton.setOnClickListener(mCallback1);
            this.thirdButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            android.a.a.a.a(this.statusText, statusStatus);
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
                // Replaces all bits with 0x4, which falls in both masks that c() tests.
                mDirtyFlags = 0x4L;
        }
        f();
    }

    // Listener Stub Implementations
    @Override
    public final void a(int sourceId , View callbackArg_0) {
        // Each branch checks the model before calling it, so clicks before setConnection, or after
        // it is set to null, do nothing.
        switch(sourceId) {
            case 1: {
                // connection
                com.dornevia.falcon.connection.ConnectionStatusView connection = connectionViewModel;
                // connection != null
                boolean connectionJavaLangObjectNull = false;



                connectionJavaLangObjectNull = (connection) != (null);
                if (connectionJavaLangObjectNull) {




                    connection.onDemoModeClicked();
                }
                break;
            }
            case 2: {
                // connection
                com.dornevia.falcon.connection.ConnectionStatusView connection = connectionViewModel;
                // connection != null
                boolean connectionJavaLangObjectNull = false;



                connectionJavaLangObjectNull = (connection) != (null);
                if (connectionJavaLangObjectNull) {




                    connection.onFindMyHaClicked();
                }
                break;
            }
            case 3: {
                // connection
                com.dornevia.falcon.connection.ConnectionStatusView connection = connectionViewModel;
                // connection != null
                boolean connectionJavaLangObjectNull = false;



                connectionJavaLangObjectNull = (connection) != (null);
                if (connectionJavaLangObjectNull) {




                    connection.onConnectionGuideClicked();
                }
                break;
            }
        }
    }
}
