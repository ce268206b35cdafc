package com.dornevia.falcon.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.device.DeviceSessionManager;
import com.dornevia.falcon.service.device.HaRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The connection screen from the launcher: its status texts, the pair connecting to Home, demo
 * mode in and out, and its guide and find-my-hearing-aids buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {

    @After
    public void restoreSimulator() {
        HaRegistry.leftEnabled = true;
        HaRegistry.rightEnabled = true;
        AppConfig.serverMode = AppConfig.AppMode.LIVE;
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textStatus)).getText().toString();
    }

    /** Starts the app with no hearing aids in reach and waits until it says so. */
    private static AndroidHost launchWithoutPair() {
        HaRegistry.leftEnabled = false;
        HaRegistry.rightEnabled = false;
        AndroidHost host = new AndroidHost();
        host.launch();
        Activity shown = host.settle(11000);
        assertTrue(shown instanceof ConnectionActivity);
        assertEquals(shown.getString(R.string.discover_both_disconnected), status(shown));
        return host;
    }

    @Test
    public void showsSearchingThenConnectingAndOpensHomeOnConnect() throws InterruptedException {
        // The aids are switched on once the screen searches, as it does before a phone finds
        // them: the simulated pair would otherwise connect before the screen's background is up.
        HaRegistry.leftEnabled = false;
        HaRegistry.rightEnabled = false;
        AndroidHost host = new AndroidHost();
        Activity connection = host.launch();
        assertTrue(connection instanceof ConnectionActivity);
        // The screen watches the connection once its background is up, when its guide button
        // shows; that work takes real time, and the app's clock stands still meanwhile.
        View guide = connection.findViewById(R.id.button_connectionGuide);
        for (int i = 0; i < 1000 && guide.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> texts = new ArrayList<>();
        texts.add(status(connection));
        // Every text the status line is given, however briefly it stands before Home opens.
        ((TextView) connection.findViewById(R.id.textStatus)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                texts.add(s.toString());
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        // The developer menu's "Select left" and "Select right" bring each aid into reach.
        DeviceSessionManager.selectSide(Side.Left);
        DeviceSessionManager.selectSide(Side.Right);
        for (int i = 0; i < 300 && !(host.current() instanceof HomeActivity); i++) {
            host.settle(100);
        }

        assertEquals(connection.getString(R.string.discover_searching), texts.get(0));
        assertTrue(texts.toString(), texts.contains(connection.getString(R.string.discover_connecting)));
        assertTrue(host.current() instanceof HomeActivity);
        assertTrue(connection.isFinishing());
        assertEquals(ConnectionState.TwoOfTwo, host.service.getConnectionState3());
    }

    /** Enters demo mode through the connection screen's demo button and waits for Home. */
    private static Activity enterDemo(AndroidHost host) {
        Activity connection = host.current();
        View demo = connection.findViewById(R.id.button_demoMode);
        assertEquals(View.VISIBLE, demo.getVisibility());

        demo.performClick();
        for (int i = 0; i < 300 && !(host.current() instanceof HomeActivity); i++) {
            host.settle(100);
        }
        assertTrue("in front: " + host.current(), host.current() instanceof HomeActivity);
        return host.settle(1000);
    }

    @Test
    public void demoButtonConnectsTheSimulatedPair() {
        AndroidHost host = launchWithoutPair();
        assertEquals(ConnectionState.Disconnected, host.service.getConnectionState3());

        Activity home = enterDemo(host);

        assertEquals(AppConfig.AppMode.DEMO, AppConfig.serverMode);
        assertEquals(ConnectionState.TwoOfTwo, host.service.getConnectionState3());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_exitDemo).getVisibility());
    }

    @Test
    public void exitingDemoReturnsToTheConnectionScreen() {
        AndroidHost host = launchWithoutPair();
        Activity home = enterDemo(host);

        home.findViewById(R.id.btn_exitDemo).performClick();
        host.settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.baseframe_demomode_exit),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity shown = host.settle(2000);

        assertTrue("in front: " + shown, shown instanceof ConnectionActivity);
        assertTrue(home.isFinishing());
        assertEquals(AppConfig.AppMode.LIVE, AppConfig.serverMode);
        assertEquals(ConnectionState.Disconnected, host.service.getConnectionState3());
    }

    @Test
    public void connectionGuideButtonOpensTheGuide() {
        AndroidHost host = launchWithoutPair();
        View guide = host.current().findViewById(R.id.button_connectionGuide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.button_findMyHas).getVisibility());

        guide.performClick();
        Activity shown = host.settle(1000);

        assertTrue("in front: " + shown, shown instanceof FeaturesActivity);
        assertEquals("ConnectionGuideFromConnectionScreen", shown.getIntent().getStringExtra("ScreenExtra"));
    }

    @Test
    public void findMyHaButtonOpensTheFinderOncePaired() {
        HaRegistry.leftEnabled = false;
        HaRegistry.rightEnabled = false;
        AndroidHost host = new AndroidHost();
        // A pair connected on an earlier run.
        DorneviaBeyondApp.getInstance().getFalconState().setHaConnected(true);
        host.launch();
        host.settle(3000);
        View find = host.current().findViewById(R.id.button_findMyHas);
        assertEquals(View.VISIBLE, find.getVisibility());

        find.performClick();
        // The finder itself asks the phone for more than this run can start.
        Intent opened = shadowOf(host.app).peekNextStartedActivity();

        assertEquals(FeaturesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("FindMyHaFromConnectionScreen", opened.getStringExtra("ScreenExtra"));
    }
}
