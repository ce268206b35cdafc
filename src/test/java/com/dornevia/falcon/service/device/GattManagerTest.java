/*
 * Runs the app against a HearingAidPair through AndroidHost and asserts on the aids' own state.
 * startToHome sets AppConfig's static modes before the pair and host are built, then launches to
 * Home. Each test acts on Home's views and then settles the host for a fixed time, so commands
 * reach both aids before the asserts run.
 */
package com.dornevia.falcon.service.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.HearingAidPair;
import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.programselector.ProgramSelector;
import com.dornevia.falcon.d.environment.AppConfig;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs that reach the hearing aids, over Bluetooth LE through GattManager on the stand-in pair:
 * the app starts as a new user's does and opens Home, then Home's controls act and the aids' own
 * state is asserted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GattManagerTest {

    private HearingAidPair aids;
    private AndroidHost host;
    private Activity home;

    @Before
    public void startToHome() {
        // The build type of a release; the app falls back to DEV only on a phone without BLE.
        AppConfig.buildType = AppConfig.BuildType.DEFAULT;
        // These static fields are set before the host is created, so the launch reads them;
        // nothing restores them after a test.
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
        aids = new HearingAidPair();
        host = new AndroidHost(aids);
        home = host.launchToHome();
    }

    /**
     * Waits 1000 ms after the click so the resulting command can reach both aids before the caller
     * asserts.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        host.settle(1000);
    }

    /**
     * Only the selector's children that currently exist as views are searched, and no match throws
     * an AssertionError, so calling it alone also asserts that the title is present.
     */
    private TextView carouselTitle(String name) {
        ProgramSelector selector = home.findViewById(R.id.program_selector);
        for (int i = 0; i < selector.getChildCount(); i++) {
            TextView title = selector.getChildAt(i).findViewById(R.id.textView_programTitle);
            if (title.getText().toString().equals(name)) {
                return title;
            }
        }
        throw new AssertionError("no " + name + " in the carousel");
    }

    @Test
    public void connectsToBothAidsAndReadsTheirPrograms() {
        // deviceManager is private to the service, so reflection is used to check that the service
        // uses GattManager.
        assertTrue(ReflectionHelpers.getField(host.service, "deviceManager") instanceof GattManager);
        assertTrue(aids.left.isSubscribed() && aids.right.isSubscribed());
        for (HaDevice device : new HaDevice[]{host.service.getLeftFitting(), host.service.getRightFitting()}) {
            assertTrue(device.isReady());
            // Each aid reports program locations 0 to 4 and five programs, which match the five
            // items in the carousel.
            assertEquals(Arrays.asList(0, 1, 2, 3, 4), device.getProgramLocations());
            assertEquals(5, device.getPrograms().size());
        }
        // The pair's first programs in the carousel, the active one marked.
        assertEquals(5, ((ProgramSelector) home.findViewById(R.id.program_selector)).getAdapter().getItemCount());
        // The title of the active program, Universal, is drawn in the pressed selector colour.
        assertEquals(home.getResources().getColor(R.color.selector_connection_screen_pressed, null),
                carouselTitle("Universal").getCurrentTextColor());
        carouselTitle("Microphone and telecoil");
    }

    @Test
    public void tappingAProgramSwitchesBothAids() {
        assertEquals(0, aids.left.program());
        ((View) carouselTitle("Microphone and telecoil").getParent()).findViewById(R.id.imageButton_programIcon).performClick();
        // Switching the program waits 2000 ms rather than the 1000 ms that click() uses.
        host.settle(2000);
        assertEquals(1, aids.left.program());
        assertEquals(1, aids.right.program());
    }

    @Test
    public void plusAndMinusChangeTheVolumeOnBothAids() {
        int before = aids.left.volume();
        click(R.id.img_volumeHigh);
        assertEquals(before + 1, aids.left.volume());
        assertEquals(before + 1, aids.right.volume());
        // After one step up the centre label shows before + 2, which is one more than the aid's
        // own volume of before + 1.
        assertEquals(String.valueOf(before + 2), ((TextView) home.findViewById(R.id.volume_center)).getText().toString());

        click(R.id.img_volumeLow);
        // Two steps down from before + 1 end at before - 1 on both aids.
        click(R.id.img_volumeLow);
        assertEquals(before - 1, aids.left.volume());
        assertEquals(before - 1, aids.right.volume());
    }

    @Test
    public void muteMutesBothAidsAndUnmuteUnmutesThem() {
        click(R.id.img_mute);
        // Any non-zero mute value counts as muted; unmuting must bring both back to exactly 0.
        assertNotEquals(0, aids.left.mute());
        assertNotEquals(0, aids.right.mute());
        click(R.id.img_mute);
        assertEquals(0, aids.left.mute());
        assertEquals(0, aids.right.mute());
    }

    @Test
    public void aBatteryRunningDownShowsInThePopup() {
        // A release build blinks the battery icon forever; frames then wait for the clock instead of
        // advancing it, or a settle would never end.
        ShadowChoreographer.setPaused(true);
        // Only the left aid's battery changes, so the popup shows low on the left and high on the
        // right; the 500 ms settle lets the change arrive before the popup opens.
        aids.left.setBattery(4);
        host.settle(500);
        click(R.id.img_batteryStatus);
        assertEquals(home.getString(R.string.batterystatus_low), ((TextView) home.findViewById(R.id.txt_leftBatteryStatus)).getText().toString());
        assertEquals(home.getString(R.string.batterystatus_high), ((TextView) home.findViewById(R.id.txt_rightBatteryStatus)).getText().toString());
    }
}
