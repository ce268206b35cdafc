package com.dornevia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * What the app logs through its Logger reaches the sinks that DorneviaBeyondApp installs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLoggingTest {

    /** A sink beside the app's own, keeping each line as "tag: message". */
    private static class Lines implements LogSink {
        final List<String> debug = new ArrayList<>();

        @Override public int verbose(String tag, String msg) { return 0; }
        @Override public int error(String tag, String msg, Throwable tr) { return 0; }
        @Override public int debug(String tag, String msg) { debug.add(tag + ": " + msg); return 0; }
        @Override public int info(String tag, String msg) { return 0; }
        @Override public int warn(String tag, String msg) { return 0; }
        @Override public int error(String tag, String msg) { return 0; }
    }

    @Test
    public void aRunFromTheStartInLiveLogsThroughTheSinks() {
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
        ShadowLog.clear();
        new AndroidHost().launchToHome();

        // LogCounter saw the app's lines and wrote its running total every hundredth one.
        boolean counted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogCounter.TAG)) {
            counted |= item.msg.startsWith("Current log count: ");
        }
        assertTrue(counted);
        // LogcatSink(WARN) passed none of the app's debug lines on to logcat, but passes a warning.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HaDeviceService")) {
            assertTrue(item.type >= Log.WARN);
        }
        Logger.logWarning("HaDeviceService", "low battery");
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("HaDeviceService").get(0);
        assertEquals(Log.WARN, warning.type);
        assertEquals("low battery", warning.msg);
    }

    @Test
    public void theServicesLifecycleLinesReachTheSinks() {
        Lines lines = new Lines();
        LogHub.addSink(lines);
        AndroidHost host = new AndroidHost();
        host.launchToHome();

        assertTrue(lines.debug.contains("HaDeviceService: onCreate()"));
        assertTrue(lines.debug.contains("HaDeviceService: onBind()"));
    }
}
