/*
 * Opens the right-and-left sound level screen and checks each side's bar against the simulated
 * pair. A tap moves the left side alone, and a volume set on both sides from outside reaches both
 * labels. Muting swaps both labels for their icon until the pair is unmuted. Each label shows the
 * pair's level plus one.
 */
package com.dornevia.falcon.features.volume;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.soundmenu.SoundPair;
import com.dornevia.falcon.navigation.ScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RightLeftVolumeTest {

    /** A tap on the far end of the track, well above the thumb. */
    private static void tapAbove(SeekBar bar) {
        Rect thumb = bar.getThumb().getBounds();
        // Two pixels in from the right edge keeps the touch inside the bar and as far along the
        // track as it goes; the thumb's centre height keeps it on the track.
        float x = bar.getWidth() - 2;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, thumb.exactCenterY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, thumb.exactCenterY(), 0));
    }

    @Test
    public void eachSidesVolumeAndMuteApartOrTogether() {
        AndroidHost host = SoundPair.freshHost();
        SoundPair pair = new SoundPair(host);
        Activity screen = SoundPair.open(host, R.id.btn_sound_level);
        assertEquals(ScreenNavigator.Screen.RightLeftSoundLevel, ((FeaturesActivity) screen).getScreenType());
        pair.read();
        int left = pair.left;
        int right = pair.right;
        // The pair's levels are zero-based and the labels one-based, so level 3 shows "4".
        assertEquals(String.valueOf(left + 1), text(screen, R.id.txt_barLeftStatus));
        assertEquals(String.valueOf(right + 1), text(screen, R.id.txt_barRightStatus));

        // Apart: the left bar one step up; the right side stays. (The bar's first tap only takes
        // its bearings; each later one is a step.)
        tapAbove(screen.findViewById(R.id.barLeft));
        host.settle(300);
        tapAbove(screen.findViewById(R.id.barLeft));
        host.settle(3000);
        pair.read();
        assertEquals(left + 1, pair.left);
        assertEquals(right, pair.right);
        // Left is now at level left + 1 and so shows left + 2, while right still shows its old
        // level plus one.
        assertEquals(String.valueOf(left + 2), text(screen, R.id.txt_barLeftStatus));
        assertEquals(String.valueOf(right + 1), text(screen, R.id.txt_barRightStatus));

        // Together: the pair sets both sides.
        pair.client.setVolume2(Side.Both, 6, 6, false);
        host.settle(3000);
        assertEquals("7", text(screen, R.id.txt_barLeftStatus));
        assertEquals("7", text(screen, R.id.txt_barRightStatus));

        // Muted, both sides show it; unmuted, the numbers come back.
        pair.client.setMutedStatus2(true);
        host.settle(3000);
        // Reading the pair confirms that the mute reached it, and not only the screen.
        assertEquals(Boolean.TRUE, pair.read().muted);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_barLeftDisconnected).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_barRightDisconnected).getVisibility());
        pair.client.setMutedStatus2(false);
        host.settle(3000);
        // Unmuted, the icons become INVISIBLE, and the label again shows the level that was held
        // through the mute.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.img_barLeftDisconnected).getVisibility());
        assertEquals("7", text(screen, R.id.txt_barLeftStatus));
    }
}
