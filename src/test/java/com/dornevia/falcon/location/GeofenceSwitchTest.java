/*
 * Tests the whole geofence path. A place is saved for a program through AddLocationTest's
 * add-location helpers, the simulated position is moved into that place, and the service's current
 * program must then become the saved program. The target is chosen to differ from the current
 * program, so a switch can be seen.
 */
package com.dornevia.falcon.location;

import static com.dornevia.falcon.features.addlocation.AddLocationTest.allowLastRequest;
import static com.dornevia.falcon.features.addlocation.AddLocationTest.moveTo;
import static com.dornevia.falcon.features.addlocation.AddLocationTest.openAddLocation;
import static com.dornevia.falcon.features.addlocation.AddLocationTest.tapAddAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.addlocation.AddLocationTest;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GeofenceSwitchTest {

    @Test
    public void enteringASavedPlaceSwitchesThePairToItsProgram() {
        AndroidHost host = new AndroidHost();
        Activity home = host.launchToHome();
        List<ProgramSettings> programs = ((HomeActivity) home).getProgramsState().b();
        // The current program comes from the service, the same source the final assert reads.
        int selected = host.service.getCurrentProgram().getLegacyLevel();
        ProgramSettings target = null;
        for (ProgramSettings p : programs) {
            // The first program that is not current, not at legacy level -100 and not primary
            // becomes the target. If none qualifies, target stays null and openAddLocation
            // receives null.
            if (p.getLegacyLevel() != selected && p.getLegacyLevel() != -100 && !p.isPrimaryProgram()) {
                target = p;
                break;
            }
        }
        // The place saved on the add-location screen, with what that screen asks for allowed.
        FeaturesActivity screen = openAddLocation(host, home, target);
        // Grants the last request the add-location screen made before the place is saved.
        allowLastRequest(host, screen);
        tapAddAt(host, screen, AddLocationTest.LAT, AddLocationTest.LNG);
        // Saving the place alone must not switch the program. That keeps the final assert about
        // entering the place.
        assertNotEquals(target.getLegacyLevel(), host.service.getCurrentProgram().getLegacyLevel());

        // Moves the simulated position to this point. The test relies on it lying inside the place
        // saved at AddLocationTest.LAT and LNG.
        moveTo(host, 55.6765, 12.5685);
        // 3000 ms for the position change to reach the service and for the program change to take
        // effect.
        host.settle(3000);

        assertEquals(target.getLegacyLevel(), host.service.getCurrentProgram().getLegacyLevel());
    }
}
