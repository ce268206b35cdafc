/*
 * Hosts the add-location layout and logs each lifecycle step under TAG2; apart from logging, its
 * only work is releasing the attached screen when destroyed.
 */
package com.dornevia.falcon.features.addlocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.service.logging.Logger;

public class AddLocationFragment extends ScreenFragment {
    private static final String TAG2 = AddLocationFragment.class.getSimpleName();
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Logger.logDebug(TAG2, "PERMISSION | onCreateView()");
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_add_location, container,false);
    }
    @Override
    public void setScreen(BaseScreen vm) {
        // Stores the screen without calling super; the screens' show() methods call this before
        // adding the fragment.
        this.screen = vm;
        Logger.logDebug(TAG2, "PERMISSION | setVm()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug(TAG2, "PERMISSION | onStart()");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Logger.logDebug(TAG2, "PERMISSION onSaveInstanceState()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(TAG2, "PERMISSION | onResume()");
    }

    @Override
    public void onDestroy() {
        // release runs before super.onDestroy. It needs setScreen to have been called first, or
        // getScreen() has nothing to release.
        getScreen().release();
        Logger.logDebug(TAG2, "PERMISSION onDestroy() | mVm.releaseVm()");
        super.onDestroy();
        Logger.logDebug(TAG2, "PERMISSION | onDestroy()");
    }
}
