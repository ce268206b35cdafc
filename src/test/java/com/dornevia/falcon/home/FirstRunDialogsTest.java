/*
 * Drives Home's first-run dialogs through AndroidHost, which launches the app to Home and lets
 * simulated time pass with settle. With clean preferences, the location dialog shows before any
 * permission request. Accepting it stores the onboarding flag and requests coarse location, and a
 * granted answer starts FalconLocationService. The second test stores that flag beforehand, so
 * Home asks for the permission at once and shows the help dialog, whose positive button stores its
 * own flag.
 */
package com.dornevia.falcon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.HearingAidPair;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.util.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first-run dialogs that a phone with Bluetooth LE shows on Home: the location dialog and the
 * permission request behind it, then the help dialog and the delayed request.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstRunDialogsTest {

    /**
     * AppConfig's build type and server mode are static fields, so they are written before every
     * test and each test starts from the same release settings.
     */
    @Before
    public void releaseBuild() {
        // The build type of a release; the app falls back to DEV only on a phone without BLE.
        AppConfig.buildType = AppConfig.BuildType.DEFAULT;
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
    }

    /**
     * Reads the text of the dialog's title view; that view must exist in the shown dialog, or the
     * call on it throws.
     */
    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void locationDialogAsksForLocation() {
        AndroidHost host = new AndroidHost(new HearingAidPair());
        Activity home = host.launchToHome();

        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(location.isShowing());
        assertEquals(home.getString(R.string.findmyhas_location_activate), title(location));
        // No permission has been requested yet: the dialog comes first.
        assertNull(shadowOf(home).getLastRequestedPermission());

        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run on the simulated clock before the preference and the request
        // are read.
        host.settle(200);

        assertTrue(home.getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(UiUtils.KEY_ONBOARDING_DIALOG_SHOWN, false));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // The user allows it, as Android asks: the app then starts its location service.
        shadowOf(home).grantPermissions(request.requestedPermissions);
        // Granting on the shadow only marks the permissions as held, so the activity's callback is
        // called by hand for the app to react to the answer.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // peekNextStartedService reads the app's queue of started services without taking the
        // entry off it.
        assertEquals(FalconLocationService.class.getName(),
                shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void returningUserIsAskedForLocationAfterHomeOpens() {
        AndroidHost host = new AndroidHost(new HearingAidPair());
        // commit writes the flag synchronously, so it is in place before Home reads it at launch.
        host.app.getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(UiUtils.KEY_ONBOARDING_DIALOG_SHOWN, true).commit();
        Activity home = host.launchToHome();

        // With the flag already stored, opening Home requests the permission straight away, with
        // no location dialog.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.help_intro_title), title(help));

        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200);
        // The help dialog's positive button stores a flag of its own, separate from the onboarding
        // one.
        assertTrue(home.getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(UiUtils.KEY_NEED_HELP_DIALOG_SHOWN, false));
    }
}
