/*
 * Tests the interactive personalization screen, opened from the sound menu through the SoundPair
 * helpers. The first test makes an A/B choice and checks the equalizer that SoundPair.read reports
 * from the pair after each choice. It then moves to the next step and ends with Done, which must
 * finish the screen and return to FeaturesActivity with the last chosen values kept. The second
 * test only closes the screen.
 */
package com.dornevia.falcon.interactivepersonalization;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.soundmenu.SoundPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InteractivePersonalizationTest {

    @Test
    public void ratingAAgainstBStepsThroughTheSettingsAndDoneEndsWithTheResult() {
        AndroidHost host = SoundPair.freshHost();
        SoundPair pair = new SoundPair(host);
        Activity ip = SoundPair.open(host, R.id.btn_ip);
        assertTrue(ip instanceof IpActivity);
        // The progress text is the indicator pattern filled with "1" and "20", meaning the first
        // step of twenty.
        assertEquals(ip.getString(R.string.ip_indicator_pattern, "1", "20"), text(ip, R.id.ip_progress_indicator_text_view));
        // Before any choice, both rating and Done are disabled.
        assertFalse(ip.findViewById(R.id.rateSettingSeekBar).isEnabled());
        assertFalse(ip.findViewById(R.id.ip_done_text_view).isEnabled());

        // Choosing B selects its holder, enables the rating bar and applies B's setting to the
        // pair: -6 on each of the three equalizer values.
        ip.findViewById(R.id.itemHolder_b).performClick();
        host.settle(1500);
        assertTrue(ip.findViewById(R.id.itemHolder_b).isSelected());
        assertTrue(ip.findViewById(R.id.rateSettingSeekBar).isEnabled());
        assertArrayEquals(new int[]{-6, -6, -6}, pair.read().equalizer);

        // Switching to A applies +6 on all three values, so the pair always follows the side last
        // chosen.
        ip.findViewById(R.id.itemHolder_a).performClick();
        host.settle(1500);
        assertArrayEquals(new int[]{6, 6, 6}, pair.read().equalizer);

        // Continue moves the counter to step 2, and from there Done is enabled.
        ip.findViewById(R.id.btnContinue).performClick();
        host.settle(500);
        assertEquals(ip.getString(R.string.ip_indicator_pattern, "2", "20"), text(ip, R.id.ip_progress_indicator_text_view));
        assertTrue(ip.findViewById(R.id.ip_done_text_view).isEnabled());

        ip.findViewById(R.id.ip_done_text_view).performClick();
        Activity after = host.settle(1500);
        assertTrue(ip.isFinishing());
        assertTrue(after instanceof FeaturesActivity);
        // After Done the pair keeps A's values, the ones chosen last.
        assertArrayEquals(new int[]{6, 6, 6}, pair.read().equalizer);
    }

    @Test
    public void closeLeavesThePersonalization() {
        AndroidHost host = SoundPair.freshHost();
        Activity ip = SoundPair.open(host, R.id.btn_ip);
        assertTrue(ip instanceof IpActivity);
        // Close needs no choice first and leaves to the same FeaturesActivity that Done does.
        ip.findViewById(R.id.ip_close_image_view).performClick();
        Activity after = host.settle(1500);
        assertTrue(ip.isFinishing());
        assertTrue(after instanceof FeaturesActivity);
    }
}
