/*
 * Drives the sound mixer screen from Home on a simulated pair and checks each change against what
 * the pair reports to a second client of its own. The aids are first moved to their second
 * program, and only then is the Sound menu opened. A dragged mix must reach the pair, a mix set
 * from outside must come back to the bar, and the volume button beside the mixer must raise both
 * sides by one step.
 */
package com.dornevia.falcon.features.soundmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.soundmenu.SoundPair;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.device.HaRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundMixerTest {

    @Test
    public void theMixAndTheVolumeBesideItReachThePairAndThePairsMixComesBack() {
        // Both aids start from their first program, so the switch below is a real program change.
        AndroidHost host = SoundPair.freshHost();
        SoundPair pair = new SoundPair(host);
        Activity home = host.launchToHome();
        // The aids switch to their microphone and telecoil program (the second of the fitting).
        pair.client.selectProgram2(HaRegistry.leftDevice.getPrograms().get(1).getProgramKey());
        host.settle(3000);
        home.findViewById(R.id.btn_sound_menu).performClick();
        Activity menu = host.settle(1500);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_sound_mixer).getVisibility());
        menu.findViewById(R.id.btn_sound_mixer).performClick();
        Activity mixer = host.settle(2500);
        assertEquals(ScreenNavigator.Screen.SoundMixer, ((FeaturesActivity) mixer).getScreenType());

        SeekBar bar = mixer.findViewById(R.id.sb_sound_mixer);
        assertTrue(bar.isEnabled());
        SoundPair.drag(bar, 0.8f);
        host.settle(1500);
        int mix = bar.getProgress();
        // The thumb is dragged to 80 percent of the track, and the bar may settle on a nearby
        // level, so only a value above 60 is required. The pair must then report exactly the bar's
        // value.
        assertTrue("mix " + mix, mix > 60);
        assertEquals(mix, pair.read().mixer);

        // The pair keeps the mix as levels, so it comes back as their nearest percentage.
        pair.client.setSoundMixer(20);
        host.settle(2000);
        assertEquals(pair.read().mixer, bar.getProgress());
        // A mix of 20 may come back as anything from 18 to 22.
        assertEquals(20, bar.getProgress(), 2);

        // The volume bar beside the mixer: one step up on both aids.
        pair.read();
        int left = pair.left;
        int right = pair.right;
        mixer.findViewById(R.id.img_volumeHigh).performClick();
        host.settle(3000);
        pair.read();
        assertEquals(left + 1, pair.left);
        assertEquals(right + 1, pair.right);
    }
}
