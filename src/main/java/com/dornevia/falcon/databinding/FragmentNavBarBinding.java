/*
 * Connects three navigation buttons to a NavBarPresenter, and each click asks it to select the
 * Home, Programs or More screen. No observables are tracked, so c() has one job: when bit 0x2 from
 * invalidateAll is present, it attaches the three listeners. setNavigator only stores the
 * presenter and sets bit 0x1, which c() does not test. The click handler a(int, View) reads the
 * navigator field on each click, so the latest presenter is used.
 */
package com.dornevia.falcon.databinding;

import android.a.m;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dornevia.falcon.home.navbar.NavBarPresenter;

public class FragmentNavBarBinding extends m implements android.a.b.a.a.a_2 {
    
    private static final m.b sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds = null;
    
    private NavBarPresenter navigator;
    
    /**
     * Holds -1L until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1L;
    
    public final Button programsButton;
    public final Button homeButton;
    public final Button moreButton;
    public final LinearLayout navBarLayout;
    private final View.OnClickListener mCallbackMore;
    private final View.OnClickListener mCallbackPrograms;
    private final View.OnClickListener mCallbackHome;

    public FragmentNavBarBinding(android.a.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are four slots: 0 the layout, 1 home, 2 programs and 3 more.
        Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.programsButton = (Button) bindings[2];
        this.programsButton.setTag(null);
        this.homeButton = (Button) bindings[1];
        this.homeButton.setTag(null);
        this.moreButton = (Button) bindings[3];
        this.moreButton.setTag(null);
        this.navBarLayout = (LinearLayout) bindings[0];
        this.navBarLayout.setTag(null);
        a(root);
        // The numbers are the cases a(int, View) switches on: 1 is Home, 2 is Programs and 3 is
        // More.
        mCallbackMore = new android.a.b.a.a(this, 3);
        mCallbackPrograms = new android.a.b.a.a(this, 2);
        mCallbackHome = new android.a.b.a.a(this, 1);
        invalidateAll();
    }
    
    public static FragmentNavBarBinding bind(View view, android.a.d bindingComponent) {
        // Any tag other than this exact string, null included, throws with the actual tag in the
        // message.
        if (!"layout/fragment_nav_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNavBarBinding(bindingComponent, view);
    }

    /**
     * Bit 0x1 lies outside the 0x2 mask, so when c() next runs with only this bit set it changes
     * no views; the new presenter is picked up on the next click instead.
     */
    public void setNavigator(NavBarPresenter navigator) {
        this.navigator = navigator;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        a(2);
        super.f();
    }

    @Override
    protected boolean a(int localFieldId, Object observable, int fieldId) {
        // The switch is empty, so every local id returns false, since nothing here is observed.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void c() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevia.falcon.home.navbar.NavBarPresenter navigator = this.navigator;
        // Only 0x2 attaches the listeners; for example, flags 0x1 from setNavigator give 0x1 & 0x2
        // = 0, and c() does nothing.
        if ((dirtyFlags & 0x2L) != 0) {

            this.programsButton.setOnClickListener(mCallbackPrograms);
            this.homeButton.setOnClickListener(mCallbackHome);
            this.moreButton.setOnClickListener(mCallbackMore);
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
                // The assignment drops any pending 0x1, which c() would ignore anyway.
                mDirtyFlags = 0x2L;
        }
        f();
    }
    
    // Listener Stub Implementations
    @Override
    public final void a(int sourceId , View callbackArg_0) {
        // Each case reads the presenter afresh and skips the call when it is null, so clicks
        // before setNavigator are ignored.
        switch(sourceId) {
            case 1: {
                // navigator
                com.dornevia.falcon.home.navbar.NavBarPresenter navigator = this.navigator;
                // navigator != null
                boolean navigatorJavaLangObjectNull = false;
                // navigator.selectScreen(com.dornevia.falcon.navigation.ScreenNavigator.Screen.Home)
                com.dornevia.falcon.navigation.ScreenNavigator.Screen navigatorSelectScreenScreenHome = com.dornevia.falcon.navigation.ScreenNavigator.Screen.Home;



                navigatorJavaLangObjectNull = (navigator) != (null);
                if (navigatorJavaLangObjectNull) {




                    navigator.selectScreen(navigatorSelectScreenScreenHome);
                }
                break;
            }
            case 2: {
                // navigator
                com.dornevia.falcon.home.navbar.NavBarPresenter navigator = this.navigator;
                // navigator != null
                boolean navigatorJavaLangObjectNull = false;
                // navigator.selectScreen(com.dornevia.falcon.navigation.ScreenNavigator.Screen.Programs)
                com.dornevia.falcon.navigation.ScreenNavigator.Screen navigatorSelectScreenScreenPrograms = com.dornevia.falcon.navigation.ScreenNavigator.Screen.Programs;



                navigatorJavaLangObjectNull = (navigator) != (null);
                if (navigatorJavaLangObjectNull) {




                    navigator.selectScreen(navigatorSelectScreenScreenPrograms);
                }
                break;
            }
            case 3: {
                // navigator
                com.dornevia.falcon.home.navbar.NavBarPresenter navigator = this.navigator;
                // navigator != null
                boolean navigatorJavaLangObjectNull = false;
                // navigator.selectScreen(com.dornevia.falcon.navigation.ScreenNavigator.Screen.More)
                com.dornevia.falcon.navigation.ScreenNavigator.Screen navigatorSelectScreenScreenMore = com.dornevia.falcon.navigation.ScreenNavigator.Screen.More;



                navigatorJavaLangObjectNull = (navigator) != (null);
                if (navigatorJavaLangObjectNull) {




                    navigator.selectScreen(navigatorSelectScreenScreenMore);
                }
                break;
            }
        }
    }
}
