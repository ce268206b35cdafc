/*
 * Runs the firmware update screen on a simulated pair that needs an update, driving it with the
 * dialog's action button and the screen's developer menu. Each test opens the updater through
 * openUpdater, which hooks fragment callbacks to log every dialog title into shown. It also hooks
 * both battery levels to record the progress bars while a progress dialog is up. The full run, a
 * low battery, a single fitted aid and a failed write are covered, and each successful run must
 * then reach Home. Static simulator state is set before each test and restored after it, once the
 * pair's threads end.
 */
package com.dornevia.falcon.firmwareupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.a.g;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.dialog.FirmwareActionDialog;
import com.dornevia.falcon.dialog.FirmwareInfoDialog;
import com.dornevia.falcon.dialog.FirmwareProgressDialog;
import com.dornevia.falcon.dialog.FirmwareSuccessDialog;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.DeviceSessionManager;
import com.dornevia.falcon.service.device.HaRegistry;
import com.dornevia.falcon.service.firmware.FirmwareUpdater;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The firmware update from the start on the simulated pair, set to need one: the pair reports
 * 4.12.1 while the app ships 5.12.1 (as the developer button in IpSettingsScreen sets it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirmwareUpdateTest {

    /**
     * Set by openUpdater; it stays null if a test fails before that, which the cleanup loop
     * checks.
     */
    private AndroidHost host;
    private FirmwareUpdaterActivity screen;
    /** Each firmware dialog as it is shown: "Class: title". */
    private final List<String> shown = new ArrayList<>();
    /**
     * Left progress bar values seen while a progress dialog was shown; the right list does the
     * same for the right bar.
     */
    private final List<Integer> leftProgress = new ArrayList<>();
    private final List<Integer> rightProgress = new ArrayList<>();

    @Before
    public void pairNeedsAnUpdate() {
        // The app ships 5.12.1 while both aids report 4.12.1, so the versions differ from the
        // start.
        com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware =
                new AssetVersion(com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_5_12_1);
        HaRegistry.leftFirmware = new AssetVersion(com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_4_12_1);
        HaRegistry.rightFirmware = new AssetVersion(com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_4_12_1);
        // The updaters are static, so clearing them keeps one test's updater out of the next; the
        // tests later expect them to be null once released.
        FirmwareUpdater.leftUpdater = null;
        FirmwareUpdater.rightUpdater = null;
        // Each simulated chunk takes 20 ms, so a side's write lasts long enough for the screen to
        // follow it and for a failure on one side to stop the other.
        HaRegistry.defaultModel = 20;
    }

    @After
    public void backToShippedFirmware() {
        // The simulated pair restarts on its own threads seconds after an update (disconnect, then
        // reconnect and a fresh battery read); let that end here so it can't reach the next test.
        for (int i = 0; i < 150 && host != null && pairThreadsRunning(); i++) {
            host.settle(100);
        }
        // Goes back to one simulated ms per chunk and to 4.12.1 on the app and on both aids.
        HaRegistry.defaultModel = 1;
        com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware =
                new AssetVersion(com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_4_12_1);
        HaRegistry.leftFirmware = new AssetVersion(com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_4_12_1);
        HaRegistry.rightFirmware = new AssetVersion(com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_4_12_1);
    }

    @Test
    public void updateRunsFromTheStartToSuccessOnBothSides() {
        openUpdater();
        assertDialog(FirmwareActionDialog.class, R.string.messages_fwupdate_title);

        tapDialogButton();
        waitUntilBothSucceeded();

        assertDialog(FirmwareSuccessDialog.class, R.string.messages_fwupdate_done_title);
        // The progress dialog must have been shown, and before the success dialog. The whole shown
        // list is the failure message, so a failure prints the full sequence of dialogs.
        int progress = shown.indexOf("FirmwareProgressDialog: " + text(R.string.messages_fwupdating_title));
        assertTrue(shown.toString(), progress >= 0);
        assertTrue(shown.toString(), progress < shown.indexOf("FirmwareSuccessDialog: " + text(R.string.messages_fwupdate_done_title)));
        assertPartProgress(leftProgress);
        assertPartProgress(rightProgress);
        // Each side's updater is released and its version recorded as the current one.
        assertNull(FirmwareUpdater.leftUpdater);
        assertNull(FirmwareUpdater.rightUpdater);
        assertEquals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware,
                com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b());
        assertEquals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware,
                com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b());

        // Then, once the pair is back from its restart, the app goes on to home.
        goesOnToHome();
    }

    @Test
    public void lowBatteryWarnsAndWritesNothingUntilCharged() {
        openUpdater();
        // The developer menu's battery item drops the left battery (90 -> 9).
        devMenu(R.id.action_battery_left);
        host.settle(1000);

        tapDialogButton();
        host.settle(1000);

        // The low battery stops the start with an info dialog in place of the progress dialog.
        assertDialog(FirmwareInfoDialog.class, R.string.messages_fwupdate_battery_title);
        // The title names the side too: the battery title, then " - ", then the left battery
        // label.
        assertEquals(text(R.string.messages_fwupdate_battery_title) + " - " + text(R.string.batterystatus_left),
                ((TextView) dialog().getView().findViewById(R.id.txt_title)).getText().toString());
        // Nothing was written: neither updater exists and both sides stay IDLE.
        assertNull(FirmwareUpdater.leftUpdater);
        assertNull(FirmwareUpdater.rightUpdater);
        assertEquals(FirmwareUpdateState.IDLE, screen.getLeftUpdateState().b());
        assertEquals(FirmwareUpdateState.IDLE, screen.getRightUpdateState().b());

        // Charged again (9 -> 4 -> 90), the start prompt returns and the update runs.
        devMenu(R.id.action_battery_left);
        host.settle(500);
        devMenu(R.id.action_battery_left);
        host.settle(1000);
        // The start prompt comes back on its own after charging, with no tap.
        assertDialog(FirmwareActionDialog.class, R.string.messages_fwupdate_title);

        tapDialogButton();
        waitUntilBothSucceeded();
        assertDialog(FirmwareSuccessDialog.class, R.string.messages_fwupdate_done_title);
        goesOnToHome();
    }

    @Test
    public void aSingleFittedAidIsJudgedByItsOwnBattery() {
        // The left aid's fitting mode is static state, so the finally block sets it back to
        // Binaural even when an assertion fails.
        HaRegistry.leftDevice.setFittingMode(EarMode.Monaural);
        try {
            openUpdater();
            // The right aid taken away leaves the left one as the only fitted aid; its battery drops.
            devMenu(R.id.action_right);
            host.settle(1000);
            // With the right aid gone, the screen must see the left aid as the only one before its
            // battery drops.
            assertEquals(ConnectionState.LeftOfOne, screen.getConnectionState().b());
            devMenu(R.id.action_battery_left);
            host.settle(1000);

            tapDialogButton();
            host.settle(1000);
            assertDialog(FirmwareInfoDialog.class, R.string.messages_fwupdate_battery_title);
            // Only the left updater is checked, since the left aid is the only fitted one.
            assertNull(FirmwareUpdater.leftUpdater);
        } finally {
            HaRegistry.leftDevice.setFittingMode(EarMode.Binaural);
        }
    }

    @Test
    public void failedWriteOffersRetryAndTheRetryFinishesTheUpdate() {
        openUpdater();
        // The developer menu's fail item makes the pair reject the next chunk.
        devMenu(R.id.action_fail);

        tapDialogButton();
        // FirmwareActionDialog shows both the start prompt and the retry, so isRetry tells them
        // apart by title; this polls for up to about 10 seconds.
        for (int i = 0; i < 100 && !(dialog() instanceof FirmwareActionDialog && isRetry()); i++) {
            host.settle(100);
        }
        assertDialog(FirmwareActionDialog.class, R.string.messages_fwupdate_retry_title);
        // Either side may be the one hit by the rejected chunk.
        assertTrue(FirmwareUpdateState.WRITE_FAILED.equals(screen.getLeftUpdateState().b())
                || FirmwareUpdateState.WRITE_FAILED.equals(screen.getRightUpdateState().b()));
        // The failed side is not recorded as updated, and the retry dialog stays while the
        // other side's update is stopped.
        host.settle(2000);
        assertDialog(FirmwareActionDialog.class, R.string.messages_fwupdate_retry_title);
        assertFalse(FirmwareUpdateState.SUCCEEDED.equals(screen.getLeftUpdateState().b())
                && FirmwareUpdateState.SUCCEEDED.equals(screen.getRightUpdateState().b()));
        // Picks the record of the failed side: left if its state is WRITE_FAILED, otherwise right.
        assertNotEquals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware,
                FirmwareUpdateState.WRITE_FAILED.equals(screen.getLeftUpdateState().b())
                        ? com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b()
                        : com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b());

        // The retry tap runs the update again, and it must then finish on both sides.
        tapDialogButton();
        waitUntilBothSucceeded();
        assertDialog(FirmwareSuccessDialog.class, R.string.messages_fwupdate_done_title);
        assertNull(FirmwareUpdater.leftUpdater);
        assertNull(FirmwareUpdater.rightUpdater);
        goesOnToHome();
    }

    private static boolean pairThreadsRunning() {
        // Scans every live thread's stack for a frame whose class name starts with
        // DeviceSessionManager's, which also matches its nested classes.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(DeviceSessionManager.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the app and waits for the service's HaUpdateNeeded to open the updater. */
    private void openUpdater() {
        host = new AndroidHost();
        host.launch();
        // Polls up to 300 times at 100 ms, about 30 seconds, for the service to bring the updater
        // to the front.
        for (int i = 0; i < 300 && !(host.current() instanceof FirmwareUpdaterActivity); i++) {
            host.settle(100);
        }
        assertTrue("in front: " + host.current(), host.current() instanceof FirmwareUpdaterActivity);
        screen = (FirmwareUpdaterActivity) host.current();
        host.settle(1000);
        // Passing false limits the callbacks to this manager's own fragments, not their child
        // fragments; views without a txt_title are not logged.
        screen.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                TextView title = v.findViewById(R.id.txt_title);
                if (title != null) {
                    shown.add(f.getClass().getSimpleName() + ": " + title.getText());
                }
            }
        }, false);
        // Each time the left battery level calls back, the left bar's progress is recorded through
        // recordBar.
        screen.getLeftBatteryLevel().a(new g.a() {
            @Override
            public void a(g sender, int propertyId) {
                recordBar(R.id.sb_l, leftProgress);
            }
        });
        screen.getRightBatteryLevel().a(new g.a() {
            @Override
            public void a(g sender, int propertyId) {
                recordBar(R.id.sb_r, rightProgress);
            }
        });
    }

    /** Lets the app go on until home is in front; returns the screens it showed on the way. */
    private List<String> goesOnToHome() {
        List<String> screens = new ArrayList<>();
        Activity front = null;
        // Waits up to 200 times 500 ms. A screen is logged only when it differs from the last one
        // logged, so the sequence A, A, B is logged as A, B.
        for (int i = 0; i < 200 && !((front = host.current()) instanceof HomeActivity); i++) {
            if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(front.getClass().getSimpleName())) {
                screens.add(front.getClass().getSimpleName());
            }
            host.settle(500);
        }
        assertTrue(screens + " then " + front, front instanceof HomeActivity);
        screens.add(front.getClass().getSimpleName());
        return screens;
    }

    private void recordBar(int id, List<Integer> into) {
        // Callbacks made while no progress dialog with a view is shown record nothing, so the
        // lists hold only progress bar values.
        if (dialog() instanceof FirmwareProgressDialog && dialog().getView() != null) {
            into.add(((ProgressBar) dialog().getView().findViewById(id)).getProgress());
        }
    }

    private void waitUntilBothSucceeded() {
        // Polls up to 600 times 100 ms, about a minute, and does not fail on timeout, since
        // callers assert afterwards. Both states at SUCCEEDED are not enough on their own; the
        // success dialog must also be showing.
        for (int i = 0; i < 600 && !(FirmwareUpdateState.SUCCEEDED.equals(screen.getLeftUpdateState().b())
                && FirmwareUpdateState.SUCCEEDED.equals(screen.getRightUpdateState().b())
                && dialog() instanceof FirmwareSuccessDialog); i++) {
            host.settle(100);
        }
    }

    /** The progress bar of the side showed a part of the update. */
    private static void assertPartProgress(List<Integer> values) {
        boolean part = false;
        for (int value : values) {
            // Turns true once any value lies strictly between 0 and 100: 0, 100 fails, while 0,
            // 45, 100 passes.
            part |= value > 0 && value < 100;
        }
        assertTrue(values.toString(), part);
    }

    private Fragment dialog() {
        // All firmware dialogs the tests check are found under this one tag, so this returns
        // whichever is current, or null when none is.
        return screen.getSupportFragmentManager().findFragmentByTag("firmware_update_fragment");
    }

    private boolean isRetry() {
        // False while the dialog has no view yet.
        return dialog().getView() != null && text(R.string.messages_fwupdate_retry_title).equals(
                ((TextView) dialog().getView().findViewById(R.id.txt_title)).getText().toString());
    }

    private void assertDialog(Class<?> type, int titleRes) {
        Fragment dialog = dialog();
        assertNotNull(dialog);
        assertEquals(shown.toString(), type, dialog.getClass());
        String title = ((TextView) dialog.getView().findViewById(R.id.txt_title)).getText().toString();
        // startsWith lets the battery title carry its side suffix.
        assertTrue(title, title.startsWith(text(titleRes)));
        assertTrue(dialog.getView().isShown());
    }

    private void tapDialogButton() {
        // performClick returns true only when the button has a click listener, so the assert also
        // checks that the button is wired.
        assertTrue(dialog().getView().findViewById(R.id.btn_action).performClick());
    }

    /** Taps an item of the screen's developer menu, as built by its onCreateOptionsMenu. */
    private void devMenu(int id) {
        // A PopupMenu gives a real Menu that onCreateOptionsMenu can fill without an action bar,
        // and performIdentifierAction then runs the item as if it had been chosen.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(id));
        menu.performIdentifierAction(id, 0);
    }

    private String text(int res) {
        return screen.getString(res);
    }
}
