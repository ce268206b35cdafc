/*
 * Checks that LogHub passes each call to every registered sink, and that adding the same sink
 * twice is refused. Also checks that a LogcatSink built with Log.WARN forwards only WARN and above
 * to logcat, where Robolectric's ShadowLog records it.
 */
package com.dornevia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogHubTest {

    @Test
    public void sinksReceiveCallsAndLogcatDropsLevelsBelowItsMinimum() {
        // The hub is static: drop the sinks that apps started by earlier tests in this JVM added.
        ReflectionHelpers.setStaticField(LogHub.class, "sinks", new ArrayList<LogSink>());
        LogCounter counter = new LogCounter();
        assertTrue(LogHub.addSink(counter));
        // The second add returns false, so the counter still counts each call once.
        assertFalse(LogHub.addSink(counter));
        assertTrue(LogHub.addSink(new LogcatSink(Log.WARN)));
        ShadowLog.clear();

        LogHub.info("hub", "dropped by logcat");
        LogHub.warn("hub", "kept");
        LogHub.error("hub", "failed", new IllegalStateException());

        // The counter sees all three calls, while logcat gets only the warning and the error, in
        // the order they were logged.
        assertEquals(3, counter.getTotalCount());
        assertEquals(2, ShadowLog.getLogsForTag("hub").size());
        assertEquals("kept", ShadowLog.getLogsForTag("hub").get(0).msg);
    }
}
