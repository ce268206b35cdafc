/*
 * Drives the firmware-update screen of a host activity that also serves as a FirmwareUpdaterView,
 * showing one dialog at a time in the firmware dialog container. While the screen is started, four
 * listeners watch the activity's update-state, battery, progress and connection holders;
 * onStopScreen hands the same listeners to b(...), so the two methods must stay paired.
 * Update-state changes flow through dispatchState into showState for one-device connections or
 * handleState for two. The blocked flag, the cached side and the finished flag are shared by all
 * listeners, and every dialog goes through attachFragment.
 */
package com.dornevia.falcon.firmwareupdater;

import android.a.g;
import android.a.h;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.SignalLevel;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.dialog.FirmwareActionDialog;
import com.dornevia.falcon.dialog.FirmwareInfoDialog;
import com.dornevia.falcon.dialog.FirmwareProgressDialog;
import com.dornevia.falcon.dialog.FirmwareSuccessDialog;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.logging.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class FirmwareUpdaterFragment2 extends BaseScreen {

    private final String tag = getClass().getSimpleName();
    /**
     * The constructor's BaseActivity cast to FirmwareUpdaterView; onStartScreen also casts this
     * same object to AppCompatActivity, so the host must be both.
     */
    private final FirmwareUpdaterView activity;
    private FirmwareProgressDialog progressDialog;
    private FirmwareUpdateState state;
    /**
     * Last ConnectionState delivered to sideListener, null until it first fires; progressListener,
     * handleState and the retry button all read it.
     */
    private ConnectionState side;
    /**
     * Set once a success dialog is attached; from then on batteryListener does nothing, so battery
     * changes can no longer replace the success dialog.
     */
    private boolean           finished = false;
    private FirmwareActionDialog retryDialog;
    /**
     * Raised by showRetryDialog and lowered only by the update-start buttons. While raised, state
     * and progress updates are dropped and batteryListener neither opens the progress dialog nor
     * falls back to the IDLE prompt.
     */
    private AtomicBoolean blocked  = new AtomicBoolean(false);

    @Override
    public void onStartScreen() {
        reblurBackground();
        // Each listener handed to a(...) here is handed to b(...) in onStopScreen; a listener
        // added here without its match there stays attached after the screen stops.
        activity.getLeftUpdateState().a(stateListener);
        activity.getRightUpdateState().a(stateListener);
        activity.getBatteryLevels().a(batteryListener);
        activity.getLeftBatteryLevel().a(progressListener);
        activity.getRightBatteryLevel().a(progressListener);
        activity.getConnectionState().a(sideListener);

        boolean shouldMoveToConnection = false;

        // With no updater on either side, the decision rests on the reported versions. A side
        // whose version is null counts as current. Otherwise a side is outdated when compareTo
        // against currentFirmware is non-zero, in either direction.
        if (FirmwareUpdater.leftUpdater == null && FirmwareUpdater.rightUpdater == null) {
            AssetVersion leftVersion = com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b();
            AssetVersion rightVersion = com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b();

            boolean isLeftOutdated = leftVersion != null && leftVersion.compareTo(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware) != 0;
            boolean isRightOutdated = rightVersion != null && rightVersion.compareTo(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware) != 0;

            // Example: left reports currentFirmware and right reports null, so neither side is
            // outdated and the screen moves on to Connection.
            shouldMoveToConnection = !isLeftOutdated && !isRightOutdated;
        } else {
            // Otherwise each existing updater must report SUCCEEDED. The right-side check is ANDed
            // onto the left result, which starts false.
            if (FirmwareUpdater.leftUpdater != null) {
                shouldMoveToConnection = FirmwareUpdater.leftUpdater.getState().equals(FirmwareUpdateState.SUCCEEDED);
            }

            if (FirmwareUpdater.rightUpdater != null) {
                shouldMoveToConnection = shouldMoveToConnection && FirmwareUpdater.rightUpdater.getState().equals(FirmwareUpdateState.SUCCEEDED);
            }
        }

        if (shouldMoveToConnection) {
            // Finishes the host before navigating, so the update screen is not left behind the
            // Connection screen.
            android.support.v7.app.AppCompatActivity host = (android.support.v7.app.AppCompatActivity) this.activity;
            host.finish();
            ScreenNavigator.navigateTo(host, ScreenNavigator.Screen.Connection);
        }
    }

    @Override
    public void onStopScreen() {
        activity.getLeftUpdateState().b(stateListener);
        activity.getRightUpdateState().b(stateListener);
        activity.getBatteryLevels().b(batteryListener);
        activity.getLeftBatteryLevel().b(progressListener);
        activity.getRightBatteryLevel().b(progressListener);
        activity.getConnectionState().b(sideListener);
    }

    /**
     * Stores the new update state and routes it by the cached side. Updates are dropped entirely
     * while a retry dialog holds blocked, so failures are not re-announced until the user retries.
     */
    g.a stateListener = new g.a(){
        @Override
        public void a(g observable, int i) {
            if (blocked.get()) {
                Logger.logVerbose(tag, "onFirmwareUpdateStateChange() BLOCKED!");
                return;
            }

            state = (FirmwareUpdateState) ((h) observable).b();
            if (state != null) {
                Logger.logVerbose(tag, "onFirmwareUpdateStateChange() " + state.name());
                dispatchState(side, state);
            }
        }
    };

    /**
     * Gates the update on battery. In two-device states, low-battery warnings take priority over
     * opening the progress dialog, and when both sides are full but isBatteryFull is false, it
     * falls back to the IDLE prompt through handleState.
     */
    g.a batteryListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            if(!finished){
                ConnectionState state = activity.getConnectionState().b();
                switch (state) {
                    case LeftOfOne:
                    case RightOfOne:
                        // In a one-device connection only the connected device's level is checked.
                        if((state == ConnectionState.LeftOfOne ? activity.getBatteryLevels().b().leftLevel : activity.getBatteryLevels().b().rightLevel) < SignalLevel.FULL.getValue()){
                            attachFragment(FirmwareInfoDialog.newInstance(
                                activity.getBaseContext().getString(R.string.messages_fwupdate_battery_title),
                                activity.getBaseContext().getString(R.string.messages_fwupdate_battery_text)));
                        } else  if(activity.isBatteryFull()){
                            progressDialog = FirmwareProgressDialog.newInstance(
                                activity.getBaseContext().getString(R.string.messages_fwupdating_title),
                                activity.getBaseContext().getString(R.string.messages_fwupdating_text),
                                activity.getConnectionState().b());
                            attachFragment(progressDialog);
                        }
                        break;
                    default:
                        int right = activity.getBatteryLevels().b().rightLevel;
                        int left = activity.getBatteryLevels().b().leftLevel;

                        // Both sides are tested first, so the single-side titles appear only when
                        // exactly one side is low. Example: right below FULL and left at FULL
                        // gives the "right" title.
                        if(right < SignalLevel.FULL.getValue() && left < SignalLevel.FULL.getValue()){
                            attachFragment(FirmwareInfoDialog.newInstance(
                                    activity.getBaseContext().getString(R.string.messages_fwupdate_battery_title)+ " - "
                                            +  activity.getBaseContext().getString(R.string.messages_fwupdate_battery_title_both),
                                    activity.getBaseContext().getString(R.string.messages_fwupdate_battery_text)));
                        } else if(right < SignalLevel.FULL.getValue()){
                            attachFragment(FirmwareInfoDialog.newInstance(
                                activity.getBaseContext().getString(R.string.messages_fwupdate_battery_title) + " - "
                                    + activity.getBaseContext().getString(R.string.batterystatus_right),
                                activity.getBaseContext().getString(R.string.messages_fwupdate_battery_text)));
                        } else if(left < SignalLevel.FULL.getValue()){
                            attachFragment(FirmwareInfoDialog.newInstance(
                                activity.getBaseContext().getString(R.string.messages_fwupdate_battery_title) + " - "
                                + activity.getBaseContext().getString(R.string.batterystatus_left),
                                activity.getBaseContext().getString(R.string.messages_fwupdate_battery_text)));
                        } else if (!blocked.get() && activity.isBatteryFull()) {
                            progressDialog = FirmwareProgressDialog.newInstance(
                                activity.getBaseContext().getString(R.string.messages_fwupdating_title),
                                activity.getBaseContext().getString(R.string.messages_fwupdating_text),
                                activity.getConnectionState().b());
                            attachFragment(progressDialog);

                            // markProgressComplete runs before the reads below, so a side already
                            // on currentFirmware shows whatever value it passed to that side's
                            // holder.
                            if(state.equals(ConnectionState.TwoOfTwo)) {
                                markProgressComplete();
                                progressDialog.setLeftProgress((int) activity.getLeftBatteryLevel().b());
                                progressDialog.setRightProgress((int) activity.getRightBatteryLevel().b());
                            }else if(state.equals(ConnectionState.LeftOfTwo)) {
                                progressDialog.setLeftProgress((int) activity.getLeftBatteryLevel().b());
                            } else if(state.equals(ConnectionState.RightOfTwo)) {
                                progressDialog.setRightProgress((int) activity.getRightBatteryLevel().b());
                            }
                        } else if (!blocked.get()) {
                            // Falling through to IDLE shows the start-update prompt when
                            // handleState also reads IDLE for the other device.
                            handleState(FirmwareUpdateState.IDLE);
                        }
                }
            }
        }
    };

    /**
     * Copies the per-side values from the left and right level holders into the open progress
     * dialog. Both arguments are ignored, which is why handleState and showState call it with null
     * and 0 to push the current values right away.
     */
    g.a progressListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            if(blocked.get() || progressDialog == null){
                return;
            }

            // Only the sides named below are updated; any other connection state leaves the dialog
            // unchanged.
            switch (side){
                case LeftOfOne:
                case LeftOfTwo:
                    Logger.logDebug(tag, "onUpdateProgressChanged LeftOfOne || LeftOfTwo");
                    progressDialog.setLeftProgress((int) activity.getLeftBatteryLevel().b());
                    break;
                case RightOfTwo:
                case RightOfOne:
                    Logger.logDebug(tag, "onUpdateProgressChanged RightOfTwo || RightOfOne");
                    progressDialog.setRightProgress((int) activity.getRightBatteryLevel().b());
                    break;
                case TwoOfTwo:
                    Logger.logDebug(tag, "onUpdateProgressChanged TwoOfTwo");
                    progressDialog.setLeftProgress((int) activity.getLeftBatteryLevel().b());
                    progressDialog.setRightProgress((int) activity.getRightBatteryLevel().b());
                    break;
            }
        }
    };

    g.a sideListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            // Cached before the dialog check so later state and progress handling uses the latest
            // side even if no dialog is open yet.
            ConnectionState state = (ConnectionState) ((h) observable).b();
            side = state;

            // Without an open progress dialog the new side is only cached. A dialog created later
            // takes its connection state from getConnectionState at creation time.
            if (progressDialog != null) {
                progressDialog.setConnectionState(state);
                switch (state) {
                    case LeftOfOne:
                    case LeftOfTwo:
                        progressDialog.setSideVisibility(Side.Left, true);
                        progressDialog.setSideVisibility(Side.Right, false);
                        break;
                    case RightOfTwo:
                    case RightOfOne:
                        progressDialog.setSideVisibility(Side.Left, false);
                        progressDialog.setSideVisibility(Side.Right, true);
                        break;
                    case TwoOfTwo:
                        progressDialog.setSideVisibility(Side.Left, true);
                        progressDialog.setSideVisibility(Side.Right, true);
                        break;
                }
            }
        }
    };

    /**
     * install is the path shown that builds this screen and hands it to the hosting fragment.
     */
    public FirmwareUpdaterFragment2(BaseActivity activity, int backgroundButtonResource, ScreenFragment hostingFragment) {
        super(activity, backgroundButtonResource, hostingFragment);
        this.activity = (FirmwareUpdaterView)activity;
    }

    /**
     * Two-device handler: it pairs the new state with the other device's state and picks a dialog
     * by the pair. A pair that matches no branch, such as SUCCEEDED with WRITE_PROGRESS, leaves
     * the current dialog in place.
     */
    public void handleState(FirmwareUpdateState newState) {
        FirmwareUpdateState leftState = activity.getLeftUpdateState().b();
        FirmwareUpdateState rightState = activity.getRightUpdateState().b();

        // compare against the device whose state differs from the new one
        if (!leftState.equals(newState)) {
            // Example: newState SUCCEEDED, left SUCCEEDED, right WRITE_PROGRESS; left equals
            // newState, so right stays as the partner and no success dialog appears yet. With left
            // WRITE_PROGRESS instead, left becomes the partner.
            rightState = leftState;
        }

        // The partner is null only when left equals newState and the right device has no state;
        // then nothing is shown.
        if (rightState != null) {
            // { IDLE, IDLE }
            if (newState.equals(FirmwareUpdateState.IDLE) && rightState.equals(FirmwareUpdateState.IDLE)) {
                FirmwareActionDialog dialog = FirmwareActionDialog.newInstance(
                    activity.getBaseContext().getString(R.string.messages_fwupdate_title),
                    activity.getBaseContext().getString(R.string.messages_fwupdate_text),
                    activity.getBaseContext().getString(R.string.messages_fwupdate_button));
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        blocked.set(false);
                        activity.startFirmwareUpdate();
                    }
                });
                attachFragment(dialog);
            }
            // { WRITE_PROGRESS, WRITE_PROGRESS | SUCCEEDED | IDLE }
            else if (newState.equals(FirmwareUpdateState.WRITE_PROGRESS) &&
                    (rightState.equals(FirmwareUpdateState.WRITE_PROGRESS) ||
                    rightState.equals(FirmwareUpdateState.SUCCEEDED) || rightState.equals(FirmwareUpdateState.IDLE))) {

                // The progress dialog instance is reused across transitions, so attachFragment can
                // see it is already shown and skip re-adding it.
                if(progressDialog == null){
                    progressDialog = FirmwareProgressDialog.newInstance(
                            activity.getBaseContext().getString(R.string.messages_fwupdating_title),
                            activity.getBaseContext().getString(R.string.messages_fwupdating_text),
                            activity.getConnectionState().b());
                }
                attachFragment(progressDialog);

                // Uses the cached side, not the holder, to decide whether both bars are filled.
                if (side.equals(ConnectionState.TwoOfTwo)) {
                    markProgressComplete();
                    progressDialog.setLeftProgress((int) activity.getLeftBatteryLevel().b());
                    progressDialog.setRightProgress((int) activity.getRightBatteryLevel().b());
                }
                progressListener.a(null, 0);
            }
            // { NOT_READY | WRITE_FAILED, any }
            else if (newState.equals(FirmwareUpdateState.NOT_READY) || newState.equals(FirmwareUpdateState.WRITE_FAILED)) {
               showRetryDialog();
            }
            // { SUCCEEDED, SUCCEEDED | IDLE }
            else if (newState.equals(FirmwareUpdateState.SUCCEEDED) && (rightState.equals(FirmwareUpdateState.SUCCEEDED) || rightState.equals(FirmwareUpdateState.IDLE))) {
                // Raised before attaching so battery events arriving during the attach cannot swap
                // in another dialog.
                finished = true;
                attachFragment(FirmwareSuccessDialog.newSuccessInstance(
                        activity.getBaseContext().getString(R.string.messages_fwupdate_done_title),
                        activity.getBaseContext().getString(R.string.messages_fwupdate_done_text)));
            }
        }
    }

    /**
     * One-device handler: each state maps directly to a dialog with no partner check. Unlike
     * handleState, WRITE_PROGRESS here neither calls markProgressComplete nor sets both bars.
     */
    public void showState(FirmwareUpdateState newState) {
        FirmwareActionDialog dialog;
        switch (newState){
            case IDLE:
                dialog = FirmwareActionDialog.newInstance(
                    activity.getBaseContext().getString(R.string.messages_fwupdate_title),
                    activity.getBaseContext().getString(R.string.messages_fwupdate_text),
                    activity.getBaseContext().getString(R.string.messages_fwupdate_button));
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        blocked.set(false);
                        activity.startFirmwareUpdate();
                    }
                });
                attachFragment(dialog);
                break;
            case WRITE_PROGRESS:
                if(progressDialog == null){
                    progressDialog = FirmwareProgressDialog.newInstance(
                            activity.getBaseContext().getString(R.string.messages_fwupdating_title),
                            activity.getBaseContext().getString(R.string.messages_fwupdating_text),
                                activity.getConnectionState().b());
                }
                attachFragment(progressDialog);
                progressListener.a(null, 0);
                break;
            case NOT_READY:
            case WRITE_FAILED:
                showRetryDialog();
                break;
            case SUCCEEDED:
                attachFragment(FirmwareSuccessDialog.newSuccessInstance(
                        activity.getBaseContext().getString(R.string.messages_fwupdate_done_title),
                        activity.getBaseContext().getString(R.string.messages_fwupdate_done_text)));
                finished = true;
                break;
        }
    }

    /**
     * Only LeftOfOne and RightOfOne use showState; every other side, including null before
     * sideListener has fired, goes to handleState.
     */
    private void dispatchState(ConnectionState side, FirmwareUpdateState newState) {
        if(ConnectionState.LeftOfOne.equals(side) || ConnectionState.RightOfOne.equals(side)){
            showState(newState);
        } else {
            handleState(newState);
        }
    }

    private void showRetryDialog() {
        // Raised before the dialog is shown so state updates arriving meanwhile are dropped
        // instead of replacing the retry dialog.
        blocked.set(true);
        retryDialog = FirmwareActionDialog.newInstance(
                activity.getBaseContext().getString(R.string.messages_fwupdate_retry_title),
                activity.getBaseContext().getString(R.string.messages_fwupdate_retry_text),
                activity.getBaseContext().getString(R.string.messages_fwupdate_retry_button));
        retryDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                blocked.set(false);
                activity.startFirmwareUpdate();
                // Shows the progress dialog right after restarting, without waiting for a state
                // update to arrive through stateListener.
                dispatchState(side, FirmwareUpdateState.WRITE_PROGRESS);
            }
        });
        attachFragment(retryDialog);
    }

    /**
     * For each side whose reported version equals currentFirmware, passes 100 to that side's
     * holder; callers then read the holders with b() for the dialog bars.
     */
    private void markProgressComplete() {
        if(com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b().equals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware)) {
            activity.getLeftBatteryLevel().a(100);
        }

        if(com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b().equals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware)) {
            activity.getRightBatteryLevel().a(100);
        }
    }


    /**
     * Keeps at most one dialog under the shared tag: the current one is removed and the new one
     * added in separate transactions.
     */
    private void attachFragment(Fragment dialog) {
        Logger.logVerbose(tag, "attachFragment " + dialog.getClass().getSimpleName());
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(fragmentManager.findFragmentByTag("firmware_update_fragment") != null) {
            Fragment current = fragmentManager.findFragmentByTag("firmware_update_fragment");
            // The dialog already shown stays as it is: removing and adding the same instance in
            // one run of transactions would clear its tag and container.
            if (current == dialog) {
                return;
            }
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost that the change may not survive a restore.
            ft.remove(current).commitAllowingStateLoss();
        }
        fragmentManager.beginTransaction().add(R.id.dialog_container_firwmareupdate, dialog, "firmware_update_fragment").commitAllowingStateLoss();
        // Runs the pending remove and add immediately, so the next call's findFragmentByTag
        // already sees this dialog and the same-instance check works.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Builds the screen, binds it to its hosting fragment, then adds that fragment to the
     * placeholder under the tag "vm_fragment".
     */
    public static void install(BaseActivity activity, int backgroundButtonResource, ScreenFragment screenFragment){
        FirmwareUpdaterFragment2 screen = new FirmwareUpdaterFragment2(activity, backgroundButtonResource, screenFragment);
        screenFragment.setScreen(screen);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, screenFragment, "vm_fragment").commitAllowingStateLoss();
    }
}
