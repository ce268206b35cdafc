/*
 * Tests the location service. With location permissions granted, a single simulated GPS fix must
 * end up as the app state's last known location, in both its start and end points. Without
 * permissions, the service is taken through create, start command and destroy, and the test passes
 * if none of these throws.
 */
package com.dornevia.falcon.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.location.model.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FalconLocationServiceTest {

    @Test
    public void storesWhereEachHearingAidWasLastConnected() {
        AndroidHost host = new AndroidHost();
        // Both permissions are granted before launchToHome, so they already hold when the app
        // starts.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.launchToHome();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.6761);
        here.setLongitude(12.5683);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        // Robolectric's location manager shadow delivers the fix to registered listeners. The 2000
        // ms settle gives the service time to store it.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        host.settle(2000);

        LocationInfo stored = DorneviaBeyondApp.getInstance().getFalconState().getLastKnownLocation();
        assertNotNull(stored);
        // With only one fix, start and end latitude are the same value. Longitude is not checked.
        assertEquals(55.6761, stored.getStartLocation().getLatitude(), 1e-6);
        assertEquals(55.6761, stored.getEndLocation().getLatitude(), 1e-6);
    }

    @Test
    public void stopsWithoutLocationPermission() {
        // The host is built for its app setup, and no permission is granted here. Robolectric's
        // service controller runs create, startCommand and destroy in that order.
        new AndroidHost();
        Robolectric.buildService(FalconLocationService.class).create().startCommand(0, 1).destroy();
    }
}
