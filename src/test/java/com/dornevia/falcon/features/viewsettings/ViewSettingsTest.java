/*
 * Opens View settings from the edit screen of program 128 and checks it against the service.
 * "Based on" must name the base program, and the bass, middle and treble values must equal the
 * device info's offset, length and width. Back must then return to the edit screen.
 */
package com.dornevia.falcon.features.viewsettings;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.programs.ProgramsTab;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.rssi.ProgramSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewSettingsTest {

    @Test
    public void showsTheSettingsThePairHoldsForTheProgramAndGoesBackToEdit() {
        AndroidHost host = ProgramsTab.newHost();
        Activity edit = ProgramsTab.openEdit(host, 128);
        edit.findViewById(R.id.btn_view_settings).performClick();
        Activity screen = host.settle(1500);
        assertEquals(ScreenNavigator.Screen.ViewSettings, ((FeaturesActivity) screen).getScreenType());

        // "Based on" names the program that the personal one was made from.
        com.dornevia.falcon.service.ProgramSettings personal = host.service.getProgram2(128);
        assertEquals(ProgramResources.getProgramDescription(screen, host.service.getProgram2(personal.getBasedOnProgramKey())),
                text(screen, R.id.based_on_value_text_view));
        // Guards against a pass in which the personal program and its base share one description.
        assertTrue(!text(screen, R.id.based_on_value_text_view).equals(ProgramResources.getProgramDescription(screen, personal)));

        // This is a different ProgramSettings type from the one above, taken from getDeviceInfo
        // rather than getProgram2.
        ProgramSettings pair = host.service.getDeviceInfo(128);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_settings_container_linear_layout).getVisibility());
        assertEquals(String.valueOf(pair.getOffset()), text(screen, R.id.bass_value_text_view));
        assertEquals(String.valueOf(pair.getLength()), text(screen, R.id.middle_value_text_view));
        assertEquals(String.valueOf(pair.getWidth()), text(screen, R.id.treble_value_text_view));
        // The volume is checked only when both sides hold one index, and the screen shows it
        // one-based, so index 5 appears as "6".
        if (pair.getPrimary().getIndex() == pair.getSecondary().getIndex()) {
            assertEquals(String.valueOf(pair.getPrimary().getIndex() + 1), text(screen, R.id.volume_value_text_view));
        }

        screen.onBackPressed();
        Activity back = host.settle(1000);
        // Back keeps the same activity instance, and only its screen type returns to EditProgram;
        // the visible photo button marks the edit screen.
        assertTrue(back == screen);
        assertEquals(ScreenNavigator.Screen.EditProgram, ((FeaturesActivity) back).getScreenType());
        assertEquals(View.VISIBLE, back.findViewById(R.id.btn_change_photo).getVisibility());
    }
}
