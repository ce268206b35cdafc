/*
 * Robolectric tests for the equalizer screen against a simulated pair from SoundPair: a preset
 * must set the three band labels, redraw the wave and write its values to the pair, values the
 * pair changes by itself must reach the bands, and on the pair's streamed input the sound button
 * must open the equalizer. wave reads three private fields of the EqualizerView by reflection, so
 * a change in the drawn curve shows as a changed string.
 */
package com.dornevia.falcon.features.equalizer;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.equalizer.EqualizerSeekBar;
import com.dornevia.falcon.controls.equalizer.EqualizerView;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.soundmenu.SoundPair;
import com.dornevia.falcon.navigation.ScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EqualizerTest {

    /** The heights of the wave's three points, low to high. */
    private static String wave(Activity activity) {
        // Joined into one string so two wave states compare in one assertion; the names must match
        // the view's private fields, or the reflection call throws.
        EqualizerView view = activity.findViewById(R.id.view_equalizer);
        return ReflectionHelpers.getField(view, "startY") + " " + ReflectionHelpers.getField(view, "midY")
                + " " + ReflectionHelpers.getField(view, "endY");
    }

    @Test
    public void presetMovesTheBandsAndTheWaveAndReachesThePairAndThePairsValuesComeBack() {
        AndroidHost host = SoundPair.freshHost();
        SoundPair pair = new SoundPair(host);
        Activity eq = SoundPair.open(host, R.id.btn_equalizer);
        assertEquals(ScreenNavigator.Screen.Equalizer, ((FeaturesActivity) eq).getScreenType());
        eq.findViewById(R.id.btn_preset1).performClick();
        host.settle(2000);
        // Preset 1 writes 0, +3, 0; the wave taken now is the baseline for the two later checks.
        assertArrayEquals(new int[]{0, 3, 0}, pair.read().equalizer);
        String before = wave(eq);

        eq.findViewById(R.id.btn_preset2).performClick();
        host.settle(2000);
        // Labels show a plus sign for positive values and none for zero, so preset 2 reads 0, +3,
        // +3.
        assertEquals("0", text(eq, R.id.txt_bar1Status));
        assertEquals("+3", text(eq, R.id.txt_bar2Status));
        assertEquals("+3", text(eq, R.id.txt_bar3Status));
        assertNotEquals(before, wave(eq));
        assertArrayEquals(new int[]{0, 3, 3}, pair.read().equalizer);

        // The pair's equalizer changes elsewhere: the bands follow.
        pair.client.setEqualizer2(new int[]{-2, 0, 0});
        host.settle(2000);
        // The pair's own change moves both the first band's seek bar and its label to -2.
        assertEquals(-2, ((EqualizerSeekBar) eq.findViewById(R.id.bar1)).getBubbleValue());
        assertEquals("-2", text(eq, R.id.txt_bar1Status));
        assertEquals("0", text(eq, R.id.txt_bar2Status));
        assertNotEquals(before, wave(eq));
    }

    @Test
    public void forAStreamedProgramTheSoundButtonOpensTheEqualizerWhoseValuesReachThePair() {
        AndroidHost host = SoundPair.freshHost();
        SoundPair pair = new SoundPair(host);
        Activity home = host.launchToHome();
        // The developer menu's "Line in" switches the pair to its streamed input.
        SoundPair.optionsMenu(home).performIdentifierAction(R.id.action_dex, 0);
        host.settle(2000);
        home.findViewById(R.id.btn_sound_menu).performClick();
        Activity eq = host.settle(2500);
        // On the streamed input the sound button goes straight to the EqualizerFromDex screen
        // instead of the sound menu.
        assertEquals(ScreenNavigator.Screen.EqualizerFromDex, ((FeaturesActivity) eq).getScreenType());

        eq.findViewById(R.id.btn_preset4).performClick();
        host.settle(2000);
        assertEquals("-2", text(eq, R.id.txt_bar1Status));
        // Preset 4 writes -2, 0, 0 to the pair.
        assertArrayEquals(new int[]{-2, 0, 0}, pair.read().equalizer);
    }
}
