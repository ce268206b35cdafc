/*
 * Checks how BeyondPreferences stores the last known location by connection state and by app mode.
 * A new instance is made for every read and write, so each value has to survive across instances.
 * The location helper sets every Location field, so a round trip can be compared field by field.
 * The @After hook puts the static AppConfig.serverMode back to LIVE because the demo test changes
 * it.
 */
package com.dornevia.falcon.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;

import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.location.model.LocationInfo;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeyondPreferencesTest {

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1234L);
        location.setAltitude(12.5);
        location.setSpeed(1.5f);
        location.setBearing(90f);
        location.setAccuracy(8f);
        location.setElapsedRealtimeNanos(5678L);
        return location;
    }

    private static BeyondPreferences prefs() {
        return new BeyondPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void resetMode() {
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
    }

    @Test
    public void eachSidesLastLocationIsStoredAsJsonAndMergedIntoOneRecord() {
        Date leftTime = new Date(1000L);
        Date rightTime = new Date(2000L);

        prefs().saveLastKnownLocation(location(1, 2), leftTime, ConnectionState.Disconnected);
        // Saving while Disconnected stores nothing that getLastKnownLocation returns.
        assertNull(prefs().getLastKnownLocation());
        prefs().saveLastKnownLocation(location(1, 2), leftTime, ConnectionState.LeftOfTwo);
        prefs().saveLastKnownLocation(location(3, 4), rightTime, ConnectionState.RightOfTwo);

        LocationInfo stored = prefs().getLastKnownLocation();
        // LeftOfTwo fills the first location and time of the record and RightOfTwo the second,
        // giving one record whose last flag is false.
        assertEquals(new LocationInfo(location(1, 2), location(3, 4), leftTime, rightTime, false), stored);
        Location start = stored.getStartLocation();
        assertEquals("gps", start.getProvider());
        assertEquals(1234L, start.getTime());
        assertEquals(12.5, start.getAltitude(), 0);
        assertEquals(1.5f, start.getSpeed(), 0);
        assertEquals(90f, start.getBearing(), 0);
        assertEquals(8f, start.getAccuracy(), 0);
        assertEquals(5678L, start.getElapsedRealtimeNanos());
    }

    @Test
    public void demoDataIsKeptApartAndClearedOnItsOwn() {
        prefs().saveLastKnownLocation(location(1, 2), new Date(1000L), ConnectionState.TwoOfTwo);
        AppConfig.serverMode = AppConfig.AppMode.DEMO;
        // Demo mode reads a separate record, so the live one saved under TwoOfTwo is not seen
        // here.
        assertNull(prefs().getLastKnownLocation());
        prefs().saveLastKnownLocation(location(5, 6), new Date(3000L), ConnectionState.LeftOfOne);
        assertNotNull(prefs().getLastKnownLocation());

        prefs().clearDemoPreferences();

        assertNull(prefs().getLastKnownLocation());
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
        // clearDemoPreferences left the live record in place, and TwoOfTwo stored the same
        // location and time in both places of the record.
        assertEquals(new LocationInfo(location(1, 2), location(1, 2), new Date(1000L), new Date(1000L), false),
                prefs().getLastKnownLocation());
    }
}
