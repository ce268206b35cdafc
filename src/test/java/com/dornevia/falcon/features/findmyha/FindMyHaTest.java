/*
 * Robolectric tests for the FindMyHa screen: its map puts one marker per aid at the last place
 * saved for it and its info window tells when each was last seen, and its beacon page follows the
 * signal level the simulated pair reports and shows a searching dialog once the pair is gone. at
 * builds a GPS location stamped with the current time, and open goes from home to the FindMyHa
 * screen and checks it arrived. Connection changes are pushed through the screen's
 * connection-state object, and map internals are read by reflection.
 */
package com.dornevia.falcon.features.findmyha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.beacon.BeaconView;
import com.dornevia.falcon.controls.map.FindMyHaMap;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindMyHaTest {

    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static FeaturesActivity open(AndroidHost host) {
        Activity home = host.launchToHome();
        ScreenNavigator.navigateTo(home, ScreenNavigator.Screen.FindMyHa);
        FeaturesActivity screen = (FeaturesActivity) host.settle(2000);
        assertEquals(ScreenNavigator.Screen.FindMyHa, screen.getScreenType());
        return screen;
    }

    @Test
    public void theMapShowsAMarkerPerSideAtItsLastPlaceWithItsTime() {
        AndroidHost host = new AndroidHost();
        // The mode (and with it the store) is the one the start picks, whatever a run before it left.
        com.dornevia.falcon.d.environment.AppConfig.serverMode = com.dornevia.falcon.d.environment.AppConfig.AppMode.LIVE;
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One hour and two hours back: 3,600,000 and 7,200,000 milliseconds.
        Date leftSeen = new Date(System.currentTimeMillis() - 3_600_000L);
        Date rightSeen = new Date(System.currentTimeMillis() - 7_200_000L);
        // Each place is saved with the connection state that names its side, before the screen
        // opens.
        DorneviaBeyondApp.getInstance().getFalconState().saveLastKnownLocation(at(55.60, 12.50), leftSeen, ConnectionState.LeftOfTwo);
        DorneviaBeyondApp.getInstance().getFalconState().saveLastKnownLocation(at(55.61, 12.52), rightSeen, ConnectionState.RightOfTwo);
        FeaturesActivity screen = open(host);

        FindMyHaMap mapFragment = null;
        // The map sits two fragment levels below the fragment tagged vm_fragment; if more than one
        // FindMyHaMap turns up, the last one found is kept.
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().findFragmentByTag("vm_fragment").getChildFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof FindMyHaMap) {
                    mapFragment = (FindMyHaMap) child;
                }
            }
        }
        assertNotNull(mapFragment);
        GoogleMap map = mapFragment.getGoogleMap();
        // The map's private markers list holds what the screen added; one marker per side gives
        // two.
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        assertEquals(2, markers.size());
        List<Double> latitudes = new ArrayList<>();
        for (Marker marker : markers) {
            latitudes.add(((LatLng) ReflectionHelpers.getField(marker, "position")).latitude);
        }
        assertTrue(latitudes.contains(55.60) && latitudes.contains(55.61));

        // With the pair gone, the info window tells when each side was last seen.
        screen.getConnectionState().a(ConnectionState.Disconnected);
        host.settle(500);
        markers = ReflectionHelpers.getField(map, "markers");
        Marker right = null;
        for (Marker marker : markers) {
            // Exact double comparison, which matches only if the marker keeps the saved latitude
            // unchanged; the right aid's place is 55.61.
            if (((LatLng) ReflectionHelpers.getField(marker, "position")).latitude == 55.61) {
                right = marker;
            }
        }
        // Tapping the marker at the right aid's place tells of the right aid.
        com.google.android.gms.maps.c.e taps = ReflectionHelpers.getField(map, "markerClickListener");
        // The map's stored click listener is called directly with the right-hand marker, as a tap
        // would.
        taps.a(right);
        GoogleMap.InfoWindowAdapter info = ReflectionHelpers.getField(map, "infoWindowAdapter");
        View window = info.getInfoContents(right);
        // Times use the default locale and show hours, minutes and seconds.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        assertEquals(View.VISIBLE, window.findViewById(R.id.right_last_seen_time).getVisibility());
        // Only the right aid's time is visible, though both text fields are filled, as the next
        // two assertions check.
        assertEquals(View.GONE, window.findViewById(R.id.left_last_seen_time).getVisibility());
        assertEquals(time.format(rightSeen), ((TextView) window.findViewById(R.id.right_last_seen_time)).getText().toString());
        assertEquals(time.format(leftSeen), ((TextView) window.findViewById(R.id.left_last_seen_time)).getText().toString());
    }

    @Test
    public void theBeaconShowsTheSignalThePairReportsAndSearchesWithoutIt() throws InterruptedException {
        AndroidHost host = new AndroidHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FeaturesActivity screen = open(host);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        BeaconView beacon = (BeaconView) screen.findViewById(R.id.biew_Beacon);

        // The simulated pair's signal ramps in real time, one step a second.
        List<Integer> levels = new ArrayList<>();
        // Sixteen rounds of half a second of real sleep plus a settle, as the ramp runs on real
        // time; null readings are skipped and only a level that differs from the last one kept is
        // recorded.
        for (int i = 0; i < 16; i++) {
            Thread.sleep(500);
            host.settle(500);
            Integer level = screen.getLeftFineTuning().b();
            if (level != null && (levels.isEmpty() || !levels.get(levels.size() - 1).equals(level))) {
                levels.add(level);
            }
        }
        assertTrue("levels " + levels, levels.size() > 1);
        // The newest level is taken as a share of 6, so level 3 gives 50 percent, and the beacon's
        // outer value must equal that percent's RSSI to within 0.01.
        int last = levels.get(levels.size() - 1);
        assertEquals(beacon.percentToRssi(100f * last / 6f), (Float) ReflectionHelpers.getField(beacon, "currentOuterValue"), 0.01f);

        // With no aid to hear, it searches.
        screen.getConnectionState().a(ConnectionState.Disconnected);
        host.settle(500);
        // The searching dialog is the fragment tagged dialog, and it must be showing.
        android.support.v4.app.Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof com.dornevia.falcon.controls.dialogs.SearchingDialog);
        assertTrue(((com.dornevia.falcon.controls.dialogs.SearchingDialog) dialog).getDialog().isShowing());
    }
}
