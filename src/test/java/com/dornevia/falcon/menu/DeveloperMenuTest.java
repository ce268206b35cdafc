/*
 * Tests the developer menu items on the simulated pair through the sound-level screen's options
 * menu. Each item acts on the pair, and the test checks both the pair, read with SoundPair.read,
 * and what FeaturesActivity shows: levels, selected program and connection state. The steps depend
 * on each other: removing the left aid, then line-in on the remaining aid, then a second "left"
 * item that brings the pair back to two of two.
 */
package com.dornevia.falcon.menu;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.soundmenu.SoundPair;
import com.dornevia.falcon.service.ProgramSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeveloperMenuTest {

    @Test
    public void itemsActOnTheSimulatedPairAndTheScreenShowsIt() {
        AndroidHost host = SoundPair.freshHost();
        SoundPair pair = new SoundPair(host);
        Activity screen = SoundPair.open(host, R.id.btn_sound_level);
        Menu menu = SoundPair.optionsMenu(screen);
        // read fills pair.left and pair.right, which are kept as the values before the items run.
        pair.read();
        int left = pair.left;
        int right = pair.right;

        // action_up raises each side by one on the pair. The screen shows one more than the pair's
        // value: for example, 5 on the pair becomes 6, and the bar text reads 7.
        menu.performIdentifierAction(R.id.action_up, 0);
        host.settle(3000);
        pair.read();
        assertEquals(left + 1, pair.left);
        assertEquals(right + 1, pair.right);
        assertEquals(String.valueOf(left + 2), text(screen, R.id.txt_barLeftStatus));
        assertEquals(String.valueOf(right + 2), text(screen, R.id.txt_barRightStatus));

        ProgramSettings before = ((FeaturesActivity) screen).getSelectedProgramState().b();
        // Compares program keys, not objects, so only an actual change of program passes.
        menu.performIdentifierAction(R.id.action_prog, 0);
        host.settle(3000);
        ProgramSettings after = ((FeaturesActivity) screen).getSelectedProgramState().b();
        assertNotEquals(before.getProgramKey(), after.getProgramKey());

        // "Select left" while both aids are connected takes the left aid away.
        menu.performIdentifierAction(R.id.action_left, 0);
        host.settle(3000);
        // With the left aid gone the state is RightOfTwo, and the left bar shows its disconnected
        // image.
        assertEquals(ConnectionState.RightOfTwo, ((FeaturesActivity) screen).getConnectionState().b());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_barLeftDisconnected).getVisibility());
        // "Dex" then puts the aid that is left on line-in.
        menu.performIdentifierAction(R.id.action_dex, 0);
        host.settle(3000);
        // The program then selected must carry LineInMusic's code.
        assertEquals(ProgramId.LineInMusic.getCode(), ((FeaturesActivity) screen).getSelectedProgramState().b().getProgramKey());
        // Pressed while only the right aid is connected, the same item restores both aids, giving
        // TwoOfTwo.
        menu.performIdentifierAction(R.id.action_left, 0);

        host.settle(3000);
        assertEquals(ConnectionState.TwoOfTwo, ((FeaturesActivity) screen).getConnectionState().b());
    }
}
