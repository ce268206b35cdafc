/*
 * Checks that muting on Home and then moving to the sound menu sends an "adjust_ha" report whose
 * "from" attribute is "home". A listener added beside the app's own collects every report
 * dispatched after Home is up.
 */
package com.dornevia.falcon.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.report.Report;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An adjustment made on a screen goes out as "adjust_ha" through the app's dispatcher, which hands
 * each event to HockeyAppListener and then to the listener this test adds beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdjustmentEventTest {

    @Test
    public void anAdjustmentOnHomeIsReportedWhenTheUserMovesOn() {
        // serverMode is a static field, so it is set before launch rather than left as an earlier
        // test had it.
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
        AndroidHost host = new AndroidHost();
        Activity home = host.launchToHome();
        List<Report> reports = new ArrayList<>();
        // Added after launch, so reports sent during start-up are not collected.
        DorneviaBeyondApp.getInstance().getFalconEventTags().addListener(reports::add);

        home.findViewById(R.id.img_mute).performClick();
        host.settle(1000);
        // The report is expected once the user moves on; this tap is that move, and the settle
        // gives it time to go out.
        home.findViewById(R.id.btn_sound_menu).performClick();
        host.settle(1500);

        Report adjusted = null;
        // If several "adjust_ha" reports arrive, the last one is the one checked.
        for (Report report : reports) {
            if (report.getName().equals("adjust_ha")) {
                adjusted = report;
            }
        }
        assertTrue(adjusted != null);
        assertEquals("home", adjusted.getAttributes().get("from"));
    }
}
