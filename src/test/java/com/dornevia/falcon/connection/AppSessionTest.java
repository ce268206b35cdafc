package com.dornevia.falcon.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.AppSession;
import com.dornevia.falcon.DorneviaBeyondApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppSession from the start: the app is in front while its screens show, and each closed screen stores when. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    @Test
    public void tracksTheScreensAndStoresWhenOneCloses() {
        AndroidHost host = new AndroidHost();
        AppSession session = DorneviaBeyondApp.getInstance().getActivityTracker();
        assertTrue(session.isInBackground());

        long before = System.currentTimeMillis();
        host.launchToHome();

        // Home is in front; the connection screen closed on the way.
        assertFalse(session.isInBackground());
        long closed = DorneviaBeyondApp.getInstance().getFalconState().getLong2("activity_destroyed_timestamp");
        assertTrue(closed >= before);
    }
}
