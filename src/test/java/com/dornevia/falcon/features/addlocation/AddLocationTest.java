/*
 * Drives the add-location flow from Home. It picks a program that can take a place, opens that
 * program's edit screen and then add-location, grants the screen's permission request, sets the
 * phone's position and taps Add. Results are checked two ways: through GeoFence.load for the
 * stored place, and through the static "fences" list on GeofencingClient, read by reflection. The
 * helpers are public and static so other tests can run the same steps in this order.
 */
package com.dornevia.falcon.features.addlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.dialogs.GeofenceLimitDialog;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddLocationTest {

    /**
     * The place every test saves; the 400 m test offsets its latitude from here.
     */
    public static final double LAT = 55.6761;
    public static final double LNG = 12.5683;

    /**
     * A GPS fix stamped with the current time and 5 m accuracy.
     */
    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Allows what the screen asked for last, as Android's permission dialog does, and answers it. */
    public static void allowLastRequest(AndroidHost host, Activity screen) {
        // Answers only the most recent request; with no request made, this is null and the next
        // line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Grants the permissions before the callback, so checks made inside
        // onRequestPermissionsResult already see them as granted.
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        // PERMISSION_GRANTED is 0.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    public static void moveTo(AndroidHost host, double lat, double lng) {
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Hands the fix to the location manager's listeners as the phone's latest position.
        shadowOf(lm).simulateLocation(at(lat, lng));
    }

    /** Stands the phone at the place and taps the screen's Add, as a user saves where they are. */
    public static void tapAddAt(AndroidHost host, FeaturesActivity screen, double lat, double lng) {
        // The first settle lets the screen receive the position before Add reads it; the second
        // gives the save time to finish.
        moveTo(host, lat, lng);
        host.settle(1000);
        screen.findViewById(R.id.toolbar_edit).performClick();
        host.settle(1000);
    }

    /** The programs that can take a place: not primary and with a level. */
    static List<ProgramSettings> programs(Activity home) {
        return ((HomeActivity) home).getProgramsState().b();
    }

    public static ProgramSettings placeable(List<ProgramSettings> programs, int skip) {
        for (ProgramSettings p : programs) {
            // Passes over primary programs and any with level -100. skip is compared before it is
            // decremented, so 0 returns the first eligible program. With 1, the first match
            // compares 1 and fails, and the second compares 0 and is returned.
            if (p.getLegacyLevel() != -100 && !p.isPrimaryProgram() && skip-- == 0) {
                return p;
            }
        }
        // Fails the test when too few programs qualify, reporting how many were looked at.
        throw new AssertionError("no program that takes a place among " + programs.size());
    }

    /** Opens the program's edit screen as the programs list does. */
    public static Activity openEditProgram(AndroidHost host, Activity home, ProgramSettings program) {
        // These keys must match what the edit screen reads from its bundle; directional focus is
        // off.
        Bundle basket = new Bundle();
        basket.putParcelable("EditProgramFragment_EXTRA_PROGRAM_KEY", program);
        basket.putBoolean("EditProgramFragment_EXTRA_DIRECTIONAL_FOCUS", false);
        ScreenNavigator.navigateWithBundle((android.support.v7.app.AppCompatActivity) home, ScreenNavigator.Screen.EditProgram, basket);
        return host.settle(1500);
    }

    /** Opens the program's edit screen, then its add-location button. */
    public static FeaturesActivity openAddLocation(AndroidHost host, Activity home, ProgramSettings program) {
        // Each step settles 1.5 s, so the next screen is in front before its views are used.
        Activity edit = openEditProgram(host, home, program);
        edit.findViewById(R.id.btn_add_location).performClick();
        FeaturesActivity screen = (FeaturesActivity) host.settle(1500);
        // Fails early if the tap opened some other screen.
        assertEquals(ScreenNavigator.Screen.AddLocation, screen.getScreenType());
        return screen;
    }

    /** The request ids of the fences that Play services' stand-in watches. */
    static List<String> fenceIds() {
        List<String> ids = new java.util.ArrayList<>();
        // Each entry's geofence field holds the requestId the app registered it under.
        for (Object fence : (List<?>) ReflectionHelpers.getStaticField(com.google.android.gms.location.GeofencingClient.class, "fences")) {
            Object geofence = ReflectionHelpers.getField(fence, "geofence");
            ids.add((String) ReflectionHelpers.getField(geofence, "requestId"));
        }
        return ids;
    }

    @Test
    public void savingStoresThePhonesPlaceAndRegistersItsFence() {
        AndroidHost host = new AndroidHost();
        Activity home = host.launchToHome();
        ProgramSettings program = placeable(programs(home), 0);
        FeaturesActivity screen = openAddLocation(host, home, program);
        allowLastRequest(host, screen);
        TextView edit = (TextView) screen.findViewById(R.id.toolbar_edit);
        assertEquals(screen.getString(R.string.programs_addgeofence_add), edit.getText().toString());

        // The list is static and keeps fences from earlier registrations. Clearing it first means
        // the count afterwards covers only this save.
        List<?> fences = ReflectionHelpers.getStaticField(com.google.android.gms.location.GeofencingClient.class, "fences");
        fences.clear();
        tapAddAt(host, screen, LAT, LNG);

        // Latitude is compared within 1e-6 degrees.
        GeoFence stored = GeoFence.load(program);
        assertNotNull(stored.getPosition());
        assertEquals(LAT, stored.getPosition().latitude, 1e-6);
        assertEquals(1, fences.size());
    }

    @Test
    public void aPlaceWithin400mOfAnotherIsRefused() {
        AndroidHost host = new AndroidHost();
        Activity home = host.launchToHome();
        List<ProgramSettings> programs = programs(home);
        ProgramSettings program = placeable(programs, 0);
        FeaturesActivity screen = openAddLocation(host, home, program);
        allowLastRequest(host, screen);
        // Registers a fence at LAT, LNG for a second program directly, so the program being edited
        // has a nearby place to collide with.
        new com.dornevia.falcon.location.GeofenceManager(host.app, placeable(programs, 1), programs)
                .addGeofence(new com.google.android.gms.maps.model.LatLng(LAT, LNG));
        // Counted after that fence is added, so any change would come from the refused save.
        int fencesBefore = ((List<?>) ReflectionHelpers.getStaticField(com.google.android.gms.location.GeofencingClient.class, "fences")).size();
        // About 300 m north of the other place.
        tapAddAt(host, screen, LAT + 0.0027, LNG);

        boolean limitShown = false;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a limit dialog that is actually showing counts, and |= keeps the flag true once
            // one is found.
            limitShown |= f instanceof GeofenceLimitDialog && ((GeofenceLimitDialog) f).getDialog().isShowing();
        }
        assertTrue(limitShown);
        // A refused save stores no position and registers no fence.
        assertNull(GeoFence.load(program).getPosition());
        List<?> fences = ReflectionHelpers.getStaticField(com.google.android.gms.location.GeofencingClient.class, "fences");
        assertEquals(fencesBefore, fences.size());
    }

    @Test
    public void removingAPlaceUnregistersItsFence() {
        AndroidHost host = new AndroidHost();
        Activity home = host.launchToHome();
        ProgramSettings program = placeable(programs(home), 0);
        FeaturesActivity screen = openAddLocation(host, home, program);
        allowLastRequest(host, screen);
        tapAddAt(host, screen, LAT, LNG);
        // The fence's request id is the program's legacy level as text.
        assertTrue(fenceIds().contains(String.valueOf(program.getLegacyLevel())));
        // Reopened for a program that now has a place, the toolbar button reads Remove instead of
        // Add.
        screen = openAddLocation(host, home, program);
        TextView edit = (TextView) screen.findViewById(R.id.toolbar_edit);
        assertEquals(screen.getString(R.string.programs_editgeofence_remove), edit.getText().toString());

        edit.performClick();
        host.settle(500);
        // The delete confirmation is found by its fragment tag "dialog"; its positive button
        // removes the place.
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof com.dornevia.falcon.controls.dialogs.GeofenceDeleteDialog);
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);

        // Both the stored position and the fence under that request id are gone.
        assertNull(GeoFence.load(program).getPosition());
        assertTrue(!fenceIds().contains(String.valueOf(program.getLegacyLevel())));
    }
}
