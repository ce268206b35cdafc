package com.dornevia.falcon.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.ProgramSettings;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GeofenceSwitchTest {

    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void enteringASavedPlaceSwitchesThePairToItsProgram() {
        AndroidHost host = new AndroidHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(at(55.70, 12.50));
        Activity home = host.launchToHome();
        List<ProgramSettings> programs = ((HomeActivity) home).getProgramsState().b();
        int selected = host.service.getCurrentProgram().getLegacyLevel();
        ProgramSettings target = null;
        for (ProgramSettings p : programs) {
            if (p.getLegacyLevel() != selected && p.getLegacyLevel() != -100 && !p.isPrimaryProgram()) {
                target = p;
                break;
            }
        }
        // The place as the add-location screen saves it.
        new GeofenceManager(host.app, target, programs).addGeofence(new LatLng(55.6761, 12.5683));
        host.settle(500);
        assertNotEquals(target.getLegacyLevel(), host.service.getCurrentProgram().getLegacyLevel());

        shadowOf(locationManager).simulateLocation(at(55.6765, 12.5685));
        host.settle(3000);

        assertEquals(target.getLegacyLevel(), host.service.getCurrentProgram().getLegacyLevel());
    }
}
