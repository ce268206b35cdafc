/*
 * A common activity base that wraps its context for Calligraphy fonts and runs the runtime
 * permission flow for location. A delayed request asks for coarse location once the onboarding
 * dialog has been shown, and any permission result, granted or not, starts the location service.
 * It also keeps a flag for a dialog or overlay that holds the controls, a visibility observable that
 * back presses are sent to while that flag is set, and a check that closes the screen when the
 * intent names a modal screen.
 */
package com.dornevia.falcon;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.util.UiUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base activity that wraps its context for Calligraphy fonts and handles permission requests.
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    public static final String TAG = BaseActivity2.class.getSimpleName();
    protected ScreenNavigator.Binding navigator;

    /**
     * The fixed request code for every permission request made here; onRequestPermissionsResult
     * does not check it.
     */
    private final int requestCode = 1000;

    private ObservableField<ConnectionFlowState> connectionState;
    public ObservableField<Boolean> visibleState = new ObservableField<>(true);

    private boolean controlsDisabled = false;
    private boolean overlayShown = false;

    /**
     * If the first permission is not granted, all of them are requested with the fixed request
     * code, and both branches of the rationale check make the same request.
     */
    public void requestPermission(String... permissionNames) {
        int permission = ContextCompat.checkSelfPermission(this, permissionNames[0]);
        if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionNames[0])) {
                    ActivityCompat.requestPermissions(this, permissionNames,
                            requestCode);
                } else {
                    ActivityCompat.requestPermissions(this, permissionNames,
                            requestCode);
                }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Set while a dialog of the DialogHolderFragment holds the activity's controls.
     */
    public void setControlsDisabled(boolean controlsDisabled) {
        this.controlsDisabled = controlsDisabled;
    }

    /**
     * Set while the directional focus overlay is shown over the activity.
     */
    public void setOverlayShown(boolean overlayShown) {
        this.overlayShown = overlayShown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        connectionState = new ObservableField<>(ConnectionFlowState.NotConnected);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the outcome, including a denial or an empty result.
        FalconLocationService.startService(this);
    }

    public void requestLocationPermissionDelayed() {
        // Delay location permission
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences(UiUtils.PREFS_NAME, 0);
                boolean isOnBoardingDialogShown = prefs.getBoolean(UiUtils.KEY_ONBOARDING_DIALOG_SHOWN, false);
                if (isOnBoardingDialogShown) {
                    requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }, 1000);
    }

    public boolean isDialogShowing() {
        return controlsDisabled || overlayShown;
    }

    public ObservableField<Boolean> getVisibleState() {
        return visibleState;
    }

    /**
     * Called by ScreenNavigator with each screen it shows; subclasses record it under the name
     * they override.
     */
    public void setScreen(ScreenNavigator.Screen screen) {
        onScreenChanged(screen);
    }

    public void onScreenChanged(ScreenNavigator.Screen screen) {
        onScreenSelected(screen);
    }

    public void onScreenSelected(ScreenNavigator.Screen screen) {
    }

    /**
     * Closes the activity if the screen named in the intent's "ScreenExtra" extra is modal.
     * @return boolean indicating whether the activity was closed
     */
    public boolean closeIfScreenMatched() {
        boolean result = false;
        // The extra must hold a Screen constant name: a missing extra makes valueOf throw
        // NullPointerException, and an unknown name makes it throw IllegalArgumentException.
        if (ScreenNavigator.Screen.valueOf(getIntent().getStringExtra("ScreenExtra")).isModal()) {
            finish();
            result = true;
        }
        return result;
    }
}
