/*
 * Launches the app against a simulated pair set up to be refused, waits for the update-needed
 * screen, and checks its text and the intent its button sends out of the app. One test changes the
 * aids' maker and private label and expects a link built from them. The other lowers the firmware
 * version the app knows and expects the app's store page. The static version is put back after
 * each test, and the aids' maker and label in a finally block.
 */
package com.dornevia.falcon.gameover;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.service.FirmwareUpdateState;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.device.HaRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The update-needed screen, opened from the launcher when the service reports a hearing aid this
 * app does not serve, or one newer than the app knows.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNeededTest {

    /**
     * JUnit makes a new instance for each test, so this holds the known version as it stood before
     * the test changed it.
     */
    private final AssetVersion knownFirmware = FirmwareUpdateState.currentFirmware;

    @After
    public void restoreSimulator() {
        FirmwareUpdateState.currentFirmware = knownFirmware;
    }

    private static Activity waitForGameOver(AndroidHost host) {
        // Polls up to 300 times at 100 ms, about 30 seconds, for the screen to come to the front.
        for (int i = 0; i < 300 && !(host.current() instanceof GameOverActivity); i++) {
            host.settle(100);
        }
        assertTrue("in front: " + host.current(), host.current() instanceof GameOverActivity);
        return host.current();
    }

    @Test
    public void unacceptedDeviceOpensItsLink() {
        AndroidHost host = new AndroidHost();
        // The registry's aids are static and outlast the test, so their maker and label are saved
        // here and restored in the finally block.
        String maker = HaRegistry.leftDevice.getManufacturer();
        int label = HaRegistry.leftDevice.getPrivateLabel();
        try {
            // Hearing aids of another maker, with a private label other than the app's. (On
            // firmware up to 4.12.1 the service takes the label from the maker's name.)
            for (HaDevice aid : new HaDevice[]{HaRegistry.leftDevice, HaRegistry.rightDevice}) {
                aid.setManufacturer("Other Hearing");
                aid.setPrivateLabel(7);
            }
            host.launch();
            Activity shown = waitForGameOver(host);

            assertEquals(shown.getString(R.string.error_not_compatible_title), text(shown, R.id.title));
            shown.findViewById(R.id.button).performClick();
            host.settle(100);

            // The button's intent is the last one the host recorded as sent outside the app.
            Intent opened = host.outside.get(host.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // The expected link carries private label 7 and the left aid's model.
            assertEquals("https://hearing-app.example/app-7-" + HaRegistry.leftDevice.getModel() + "-android",
                    opened.getDataString());
        } finally {
            for (HaDevice aid : new HaDevice[]{HaRegistry.leftDevice, HaRegistry.rightDevice}) {
                aid.setManufacturer(maker);
                aid.setPrivateLabel(label);
            }
        }
    }

    @Test
    public void newerFirmwareThanTheAppKnowsOpensTheStorePage() {
        // The hearing aids run firmware newer than this app knows.
        FirmwareUpdateState.currentFirmware = new AssetVersion(4, 0, 0);
        AndroidHost host = new AndroidHost();
        host.launch();
        Activity shown = waitForGameOver(host);

        assertEquals(shown.getString(R.string.messages_updatetext), text(shown, R.id.body));
        shown.findViewById(R.id.button).performClick();
        host.settle(100);

        Intent opened = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The store page is keyed by the app's own package name.
        assertEquals("market://details?id=" + host.app.getPackageName(), opened.getDataString());
    }
}
