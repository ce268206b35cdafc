/*
 * Hosts a BaseScreen and forwards result and lifecycle callbacks to it. onResume and onPause start
 * and stop the screen only while the app reports it is active. They also toggle
 * BackgroundManager's enabled flag: off while the screen is shown, on when it pauses. setScreen
 * must be called before any of these callbacks, since they use screen without a null check.
 */
package com.dornevia.falcon;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;

public abstract class ScreenFragment extends Fragment {
    private static final String TAG = ScreenFragment.class.getSimpleName();

    protected BaseScreen screen;

    public BaseScreen getScreen() {
        return screen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        screen.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        screen.onPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setScreen(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the app is not active, the screen start and the background toggle are both skipped.
        if (DorneviaBeyondApp.getInstance().isActive()) {
            screen.onStartScreen();

            if (BackgroundManager.getInstance() != null) {
                BackgroundManager.getInstance().setEnabled(false);
                Logger.logDebug(TAG, "onResume() | isInBackground = " + BackgroundManager.getInstance().isEnabled());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the screen is stopped and BackgroundManager is enabled again.
        if (DorneviaBeyondApp.getInstance().isActive()) {
            screen.onStopScreen();

            if (BackgroundManager.getInstance() != null) {
                BackgroundManager.getInstance().setEnabled(true);
                Logger.logDebug(TAG, "onResume() | isInBackground = " + BackgroundManager.getInstance().isEnabled());
            }
        }
    }
}
