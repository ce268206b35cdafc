/*
 * Robolectric test that walks the sound menu: the home screen's sound button opens it, it shows
 * the current program's description and the buttons the pair's state allows, and each button opens
 * its own screen. The mixer button appears only after the developer menu moves the pair to another
 * program. After the first screen change, every step acts on the host's current activity.
 */
package com.dornevia.falcon.features.soundmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.interactivepersonalization.IpActivity;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.ui.BackgroundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundMenuTest {

    private static ScreenNavigator.Screen screen(Activity activity) {
        // Throws ClassCastException for any activity that is not a FeaturesActivity, such as the
        // IpActivity at the end.
        return ((FeaturesActivity) activity).getScreenType();
    }

    @Test
    public void soundButtonOpensTheMenuWhoseButtonsOpenTheSoundScreens() {
        AndroidHost host = SoundPair.freshHost();
        Activity home = host.launchToHome();
        home.findViewById(R.id.btn_sound_menu).performClick();
        Activity menu = host.settle(1500);
        assertEquals(ScreenNavigator.Screen.SoundMenu, screen(menu));
        // The label must match the description built for the background manager's current session.
        assertEquals(ProgramResources.getProgramDescription(menu, BackgroundManager.getInstance().getSession()),
                ((TextView) menu.findViewById(R.id.txt_selectedProgram)).getText().toString());
        // Both aids are connected: right/left volume shows; the pair's first program has no mixer.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_sound_level).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_ip).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_sound_mixer).getVisibility());

        // The pair moves to its microphone and telecoil program: the mixer shows.
        SoundPair.optionsMenu(menu).performIdentifierAction(R.id.action_prog, 0);
        host.settle(2500);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_sound_mixer).getVisibility());

        menu.findViewById(R.id.btn_equalizer).performClick();
        host.settle(1500);
        assertEquals(ScreenNavigator.Screen.Equalizer, screen(host.current()));
        // From here on, buttons are found on host.current(), the activity in front after each
        // step, not on the menu activity opened first.
        host.current().onBackPressed();
        host.settle(1500);
        assertEquals(ScreenNavigator.Screen.SoundMenu, screen(host.current()));

        host.current().findViewById(R.id.btn_sound_level).performClick();
        host.settle(1500);
        assertEquals(ScreenNavigator.Screen.RightLeftSoundLevel, screen(host.current()));
        host.current().onBackPressed();
        host.settle(1500);

        host.current().findViewById(R.id.btn_sound_mixer).performClick();
        host.settle(1500);
        assertEquals(ScreenNavigator.Screen.SoundMixer, screen(host.current()));
        host.current().onBackPressed();
        host.settle(1500);

        host.current().findViewById(R.id.btn_ip).performClick();
        // The IP button leaves the FeaturesActivity screens and must bring up an IpActivity.
        assertTrue(host.settle(2000) instanceof IpActivity);
    }
}
