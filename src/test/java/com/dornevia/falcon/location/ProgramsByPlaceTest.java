/*
 * Tests that turning off "show on start screen" in Edit program removes that program from Home's
 * program carousel. The carousel's contents are read from the program selector's adapter. A
 * program that is neither active, primary nor secondary is picked, checked to be in the carousel,
 * toggled off in the editor, and checked to be gone once back on Home.
 */
package com.dornevia.falcon.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.programselector.ProgramSelector;
import com.dornevia.falcon.features.addlocation.AddLocationTest;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramsByPlaceTest {

    /**
     * Reads the adapter's private items field by reflection and returns the legacy levels in
     * adapter order. The cast to a list of ProgramSettings is unchecked, and a different field
     * name fails here at run time.
     */
    static List<Integer> carousel(Activity home) {
        List<Integer> levels = new ArrayList<>();
        Object adapter = ((ProgramSelector) home.findViewById(R.id.program_selector)).getAdapter();
        for (ProgramSettings p : (List<ProgramSettings>) ReflectionHelpers.getField(adapter, "items")) {
            levels.add(p.getLegacyLevel());
        }
        return levels;
    }

    @Test
    public void aProgramTakenOffTheStartScreenLeavesTheCarousel() {
        AndroidHost host = new AndroidHost();
        Activity home = host.launchToHome();
        int active = host.service.getCurrentProgram().getLegacyLevel();
        ProgramSettings program = null;
        for (ProgramSettings p : ((HomeActivity) home).getProgramsState().b()) {
            // The null check keeps the first program that qualifies. Programs at legacy level -100
            // and the active one are passed over.
            if (program == null && p.getLegacyLevel() != active && p.getLegacyLevel() != -100 && !p.isPrimaryProgram()
                    && !p.isSecondaryProgram()) {
                program = p;
            }
        }
        // Precondition: the chosen program starts out in the carousel, so the toggle below turns
        // the option off.
        assertTrue(carousel(home).contains(program.getLegacyLevel()));

        Activity edit = AddLocationTest.openEditProgram(host, home, program);
        edit.findViewById(R.id.rl_showOnStartScreen).performClick();
        host.settle(500);
        // Back leaves the editor. settle returns the activity in front after 2000 ms, and the
        // carousel is read from that activity, not from the old Home reference.
        edit.onBackPressed();
        Activity back = host.settle(2000);

        assertFalse(carousel(back).contains(program.getLegacyLevel()));
    }
}
