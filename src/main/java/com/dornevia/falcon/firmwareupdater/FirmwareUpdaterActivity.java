/*
 * Runs the firmware-update screen for a left and a right device. It hands serviceConnection to
 * ScreenNavigator and turns service callbacks and "ActionConnected" broadcasts into calls on its h
 * fields, which the FirmwareUpdaterView getters expose. It also stops, resumes, starts or kills
 * the shared FirmwareUpdater.leftUpdater and rightUpdater. Battery readings are ignored until
 * startFirmwareUpdate clears isInitialPhase and registers a filtering battery listener, and a full
 * reading through that listener sets batteryFull, which gates resuming and starting updates. The
 * receiver lives from onResume to onPause, FirmwareUpdateListener is attached from onStart to
 * onStop, and updateController exists only after onServiceConnected.
 */
package com.dornevia.falcon.firmwareupdater;

import android.a.g;
import android.a.h;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;

import com.dornevia.falcon.BaseActivity2;
import com.dornevia.falcon.R;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.SignalLevel;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.menu.DeveloperMenu;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.logging.Logger;

import java.util.Arrays;

/**
 * The activity is itself the battery, connection-state and hearing-aid listener, so the service
 * client can call it directly; only registerBatteryListener puts a filter in front of the battery
 * callbacks.
 */
public class FirmwareUpdaterActivity extends BaseActivity2 implements FirmwareUpdaterView, ServiceClient.BatteryListener, ServiceClient.ConnectionStateListener, ServiceClient.HearingAidsListener {
    private static final String TAG = FirmwareUpdaterActivity.class.getSimpleName();
    /**
     * Null until onServiceConnected creates a MessengerServiceClient; onPause and onResume guard
     * it with serviceBound, and onDestroy with a null check.
     */
    private ServiceClient updateController = null;
    private boolean serviceBound = false;
    private ScreenNavigator.Binding screenHandle;
    public FirmwareUpdateListener updateListener;
    private ConnectionStateReceiver connectionReceiver;
    /**
     * True until startFirmwareUpdate; while true, both battery handlers drop every reading and
     * reconnectSide does not register a battery listener.
     */
    private boolean isInitialPhase = true;
    /**
     * Set only by the registerBatteryListener filter and never cleared here; it decides whether a
     * drop stops updates and whether a reconnect resumes them.
     */
    private boolean batteryFull = false;

    private final h<FirmwareUpdateState> leftUpdateState = new h<>();
    private final h<FirmwareUpdateState> rightUpdateState = new h<>();
    /**
     * Start at 0 and are written only by onHearingAidChanged and by the ConnectedAndInitialized
     * branch of the receiver, which writes 100.
     */
    private final h<Integer> leftBatteryLevel = new h<>(0);
    private final h<Integer> rightBatteryLevel = new h<>(0);
    private final h<ConnectionState> connectionState = new h<>();
    /**
     * batteryLevels.b() can be null before the first write, so each reader checks it and falls
     * back to 90 for the other side.
     */
    private final h<BatteryLevels> batteryLevels = new h<>();

    /**
     * A reading at or above SignalLevel.FULL calls getHearingAids with the activity and sets
     * batteryFull instead of being forwarded, while lower readings go to the activity's own
     * handlers. For example, with left at FULL and right below it, the two-side callback forwards
     * both values to onBatteryLevelChanged.
     */
    private void registerBatteryListener() {
        updateController.getBatteryLevel2(new ServiceClient.BatteryListener() {
            @Override
            public void onBatteryLevelChanged(int leftLevel, int rightLevel) {
                if (leftLevel >= SignalLevel.FULL.getValue() && rightLevel >= SignalLevel.FULL.getValue()) {
                    updateController.getHearingAids(FirmwareUpdaterActivity.this);
                    batteryFull = true;
                } else {
                    FirmwareUpdaterActivity.this.onBatteryLevelChanged(leftLevel, rightLevel);
                }
            }

            @Override
            public void onDeviceBatteryChanged(Side side, int level) {
                if (level >= SignalLevel.FULL.getValue()) {
                    updateController.getHearingAids(FirmwareUpdaterActivity.this);
                    batteryFull = true;
                } else {
                    FirmwareUpdaterActivity.this.onDeviceBatteryChanged(side, level);
                }
            }
        });
    }

    @Override
    public void onBatteryLevelChanged(int leftLevel, int rightLevel) {
        Logger.logDebug(TAG, "onBatteryLevelsRead(" + leftLevel + "," + rightLevel + ")");
        // Each side goes to onDeviceBatteryChanged separately, left before right.
        if (!isInitialPhase) {
            BatteryLevels levels = new BatteryLevels();
            levels.leftLevel = leftLevel;
            levels.rightLevel = rightLevel;
            onDeviceBatteryChanged(Side.Left, leftLevel);
            onDeviceBatteryChanged(Side.Right, rightLevel);
        }
    }

    @Override
    public void onConnectionState(ConnectionState state) {
        Logger.logDebug(TAG, "onConnectionStateReady(" + state.name() + ")");
        // Battery levels are requested with the activity as the direct listener, so these readings
        // skip the registerBatteryListener filter and never set batteryFull.
        connectionState.a(state);
        this.updateController.getBatteryLevel2(this);
    }

    // Stops both updates when a side drops below full charge and resumes paused ones once both sides are full.
    @Override
    public void onDeviceBatteryChanged(Side side, int level) {
        // Each branch builds a fresh BatteryLevels from the reported level plus the stored level
        // of the other side (90 when none is stored), and the result is handed to batteryLevels.a
        // at the end.
        if (!isInitialPhase) {
            BatteryLevels levels = new BatteryLevels();
            switch (side) {
                case Left:
                    // Nothing is stopped or resumed before batteryFull is set; a left drop below
                    // FULL stops the left updater and then the right one if it exists.
                    if (batteryFull) {
                        if (level < SignalLevel.FULL.getValue() && FirmwareUpdater.leftUpdater != null) {
                            FirmwareUpdater.leftUpdater.stopUpdate();
                            if (FirmwareUpdater.rightUpdater != null) {
                                FirmwareUpdater.rightUpdater.stopUpdate();
                            }
                        } else if (batteryLevels.b() != null && batteryLevels.b().rightLevel >= SignalLevel.FULL.getValue()) {
                            if (FirmwareUpdater.leftUpdater != null && FirmwareUpdater.leftUpdater.isPaused()) {
                                FirmwareUpdater.leftUpdater.continueUpdate();
                            }
                            if (FirmwareUpdater.rightUpdater != null && FirmwareUpdater.rightUpdater.isPaused() && batteryLevels.b().rightLevel >= SignalLevel.FULL.getValue()) {
                                FirmwareUpdater.rightUpdater.continueUpdate();
                            }
                        }
                    }
                    levels.leftLevel = level;
                    levels.rightLevel = batteryLevels.b() != null ? batteryLevels.b().rightLevel : 90;
                    break;
                case Right:
                    if (batteryFull) {
                        if (level < SignalLevel.FULL.getValue() && FirmwareUpdater.rightUpdater != null) {
                            FirmwareUpdater.rightUpdater.stopUpdate();
                            if (FirmwareUpdater.leftUpdater != null) {
                                FirmwareUpdater.leftUpdater.stopUpdate();
                            }
                        } else if (batteryLevels.b() != null && batteryLevels.b().leftLevel >= SignalLevel.FULL.getValue()) {
                            if (FirmwareUpdater.rightUpdater != null && FirmwareUpdater.rightUpdater.isPaused()) {
                                FirmwareUpdater.rightUpdater.continueUpdate();
                            }
                            if (FirmwareUpdater.leftUpdater != null && FirmwareUpdater.leftUpdater.isPaused() && batteryLevels.b().leftLevel >= SignalLevel.FULL.getValue()) {
                                FirmwareUpdater.leftUpdater.continueUpdate();
                            }
                        }
                    }
                    levels.rightLevel = level;
                    levels.leftLevel = batteryLevels.b() != null ? batteryLevels.b().leftLevel : 90;
                    break;
                case Both:
                    // Both stops only when both updaters exist and never resumes anything.
                    if (batteryFull && level < SignalLevel.FULL.getValue() && FirmwareUpdater.leftUpdater != null
                            && FirmwareUpdater.rightUpdater != null) {
                        FirmwareUpdater.leftUpdater.stopUpdate();
                        FirmwareUpdater.rightUpdater.stopUpdate();
                    }
                    levels.leftLevel = level;
                    levels.rightLevel = level;
                    break;
                default:
                    break;
            }

            batteryLevels.a(levels);
        }
    }

    @Override
    public void onHearingAidsUpdated(Side side, FirmwareUpdateState state) {
        // Once leftUpdateState.b() or rightUpdateState.b() equals SUCCEEDED, later states for that
        // side are not passed to a.
        if (side.equals(Side.Left) && !leftUpdateState.b().equals(FirmwareUpdateState.SUCCEEDED)) {
            leftUpdateState.a(state);
        } else if (side.equals(Side.Right) && !rightUpdateState.b().equals(FirmwareUpdateState.SUCCEEDED)) {
            rightUpdateState.a(state);
        }
        // WRITE_FAILED or NOT_READY from either side kills both updaters, even when the state
        // itself was not stored because that side had already succeeded.
        if (FirmwareUpdateState.WRITE_FAILED.equals(state) || FirmwareUpdateState.NOT_READY.equals(state)) {
            if (FirmwareUpdater.leftUpdater != null) {
                FirmwareUpdater.leftUpdater.killUpdate();
            }
            if (FirmwareUpdater.rightUpdater != null) {
                FirmwareUpdater.rightUpdater.killUpdate();
            }
        }
    }

    @Override
    public void onScreenSelected(ScreenNavigator.Screen screen) {
        // getIntent returns the same Intent object on each call, so later reads of ScreenExtra see
        // this screen name.
        getIntent().putExtra("ScreenExtra", screen.name());
    }

    @Override
    public void onHearingAidChanged(Side side, int level) {
        // Side.Both or any other side changes nothing.
        if (Side.Left.equals(side)) {
            leftBatteryLevel.a(level);
            leftBatteryLevel.a();
        } else if (Side.Right.equals(side)) {
            rightBatteryLevel.a(level);
            rightBatteryLevel.a();
        }
    }

    @Override
    public boolean isBatteryFull() {
        return batteryFull;
    }

    @Override
    public void startFirmwareUpdate() {
        // isInitialPhase must be cleared before the listener is registered, or readings arriving
        // from it would be dropped by the handlers.
        isInitialPhase = false;
        registerBatteryListener();
    }

    @Override
    public h<FirmwareUpdateState> getLeftUpdateState() {
        return leftUpdateState;
    }

    @Override
    public h<FirmwareUpdateState> getRightUpdateState() {
        return rightUpdateState;
    }

    @Override
    public h<BatteryLevels> getBatteryLevels() {
        return batteryLevels;
    }

    @Override
    public h<Integer> getLeftBatteryLevel() {
        return leftBatteryLevel;
    }


    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Logger.logDebug(TAG, "onServiceConnected()");
            // The activity is registered for connection state, battery and firmware-update
            // callbacks before serviceBound is set, and onPause and onResume check that flag.
            updateController = new MessengerServiceClient(FirmwareUpdaterActivity.this, service);
            updateController.getConnectionState(FirmwareUpdaterActivity.this);
            updateController.registerBatteryListener(FirmwareUpdaterActivity.this);
            updateController.registerFwUpdateListener(FirmwareUpdaterActivity.this);
            serviceBound = true;
            // Each side starts at SUCCEEDED when currentFirmware equals that side's listeners b(),
            // otherwise at IDLE; onHearingAidsUpdated and FirmwareUpdateListener read these
            // states.
            if(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware.equals(com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b())){
                leftUpdateState.a(FirmwareUpdateState.SUCCEEDED);
            }else{
                leftUpdateState.a(FirmwareUpdateState.IDLE);
            }
            if(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware.equals(com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b())){
                rightUpdateState.a(FirmwareUpdateState.SUCCEEDED);
            }else{
                rightUpdateState.a(FirmwareUpdateState.IDLE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.logDebug(TAG, "onServiceDisconnected()");
            updateController.unsubscribeFromBatteryLevelChange();
            updateController.unsubscribeFromFwUpdates();
            updateController.disconnect();
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme comes before setContentView so the theme applies to the inflated layout.
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_firmware_updater);
        // The listener is created here so that onStart can attach it. serviceConnection, handed to
        // bind, is the only place that creates updateController.
        this.updateListener = new FirmwareUpdateListener(this);
        this.screenHandle = ScreenNavigator.bind(this, ScreenNavigator.Screen.FirmwareUpdater, serviceConnection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            DeveloperMenu.setupDeveloperMenu(this, this.getMenuInflater(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only battery updates are unsubscribed here, because onPause already drops
        // firmware-update callbacks while the service is bound.
        if (updateController != null) {
            updateController.unsubscribeFromBatteryLevelChange();
            updateController.disconnect();
        }
        serviceBound = false;
        ScreenNavigator.unbind(screenHandle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenNavigator.stopListening(screenHandle);
        // A new connectionReceiver is created in each onResume, so this unregisters the instance
        // from the matching resume.
        unregisterReceiver(connectionReceiver);
        if (serviceBound) {
            updateController.unsubscribeFromFwUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigator.registerReceiver(screenHandle);
        connectionReceiver = new ConnectionStateReceiver(this);
        IntentFilter connectionReceiverFilter = new IntentFilter();
        connectionReceiverFilter.addAction("ActionConnected");
        // From Android 13 (TIRAMISU), a receiver registered in code must declare whether it is
        // exported; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, connectionReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectionReceiver, connectionReceiverFilter);
        }
        // This re-adds the firmware-update listener removed in onPause; before binding,
        // onServiceConnected registers it instead.
        if (serviceBound) {
            updateController.registerFwUpdateListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop removes the same updateListener object with b, and the listener may also remove
        // itself once both sides are done.
        com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.a(updateListener);
        com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.a(updateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b(updateListener);
        com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b(updateListener);
    }

    @Override
    public h<Integer> getRightBatteryLevel() {
        return rightBatteryLevel;
    }

    @Override
    public h<ConnectionState> getConnectionState() {
        return connectionState;
    }

    /**
     * Attached to leftListeners and rightListeners. Its a acts only when each side either matches
     * currentFirmware or has a SUCCEEDED update state in the activity.
     */
    public static class FirmwareUpdateListener extends g.a {
        private final FirmwareUpdaterActivity activity;

        public FirmwareUpdateListener(FirmwareUpdaterActivity activity) {
            this.activity = activity;
        }

        // Once both sides are up to date, go back to the connection screen after a short delay.
        @Override
        public void a(g sender, int propertyId) {
            // Either condition counts per side: left matching currentFirmware with right SUCCEEDED
            // passes, while a left side that is IDLE and does not match blocks it.
            if ((com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b().equals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware) || activity.leftUpdateState.b().equals(FirmwareUpdateState.SUCCEEDED))
                    && (com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b().equals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware) || activity.rightUpdateState.b().equals(FirmwareUpdateState.SUCCEEDED))) {
                try {
                    // The listener detaches from both sides before waiting, so later changes reach
                    // it only if onStart attaches it again.
                    com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b(this);
                    com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b(this);
                    // This blocks the calling thread for 5000 ms before navigating; an interrupt
                    // skips the navigation and is only logged.
                    Thread.sleep(5000);
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.Connection);
                } catch (InterruptedException e) {
                    Logger.logError(TAG, "onFwUpdateStateChanged()", e);
                }
            }
        }
    }

    /**
     * Written only by onDeviceBatteryChanged, which builds a new instance for each write instead
     * of changing the stored one.
     */
    static class BatteryLevels {
        int leftLevel;
        int rightLevel;
    }

    /**
     * Handles "ActionConnected" broadcasts from onResume to onPause. It stops updates for a lost
     * side, resumes or starts them on reconnect, and changes screen by flow state.
     */
    public static class ConnectionStateReceiver extends BroadcastReceiver {
        private final FirmwareUpdaterActivity activity;

        public ConnectionStateReceiver(FirmwareUpdaterActivity activity) {
            this.activity = activity;
        }

        public void onConnectionChanged(Side side, ConnectionState connectionState, ConnectionFlowState flowState) {
            activity.connectionState.a(connectionState);
            try {
                // Disconnected stops both updaters, LeftOfTwo stops only the right one and
                // RightOfTwo only the left one, and any other state goes through reconnectSide for
                // both sides. Exceptions here are logged so the flow-state handling below still
                // runs.
                if (Arrays.asList(ConnectionState.Disconnected, ConnectionState.LeftOfTwo, ConnectionState.RightOfTwo).contains(connectionState)) {
                    if (FirmwareUpdater.leftUpdater != null && (connectionState.equals(ConnectionState.Disconnected) || connectionState.equals(ConnectionState.RightOfTwo))) {
                        FirmwareUpdater.leftUpdater.stopUpdate();
                    }
                    if (FirmwareUpdater.rightUpdater != null && (connectionState.equals(ConnectionState.Disconnected) || connectionState.equals(ConnectionState.LeftOfTwo))) {
                        FirmwareUpdater.rightUpdater.stopUpdate();
                    }
                } else {
                    reconnectSide(Side.Left);
                    reconnectSide(Side.Right);
                }
            } catch (Exception ex) {
                Logger.logError(TAG, "ConnectionStateReceiver.onReceive()", ex);
            }

            // NotConnected ends the activity and opens Connection, and HaUpdateNeeded re-requests
            // battery levels with the activity as the direct listener. A null flowState skips
            // every branch.
            if (flowState != null && ConnectionFlowState.NotConnected.equals(flowState)) {
                activity.finish();
                ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.Connection);
            } else if (flowState != null && flowState.equals(ConnectionFlowState.HaUpdateNeeded)) {
                if (activity.updateController != null) {
                    activity.updateController.getBatteryLevel2(activity);
                }
            } else if (flowState != null && flowState.equals(ConnectionFlowState.ConnectedAndInitialized)) {
                if (side != null) {
                    if (Side.Left.equals(side)) {
                        // The connected side is written as 100; a null or other side writes
                        // nothing.
                        activity.leftBatteryLevel.a(100);
                    } else if (Side.Right.equals(side)) {
                        activity.rightBatteryLevel.a(100);
                    }
                }
                // With only one device connected, the activity ends and opens Home if that side's
                // listeners b() equals currentFirmware.
                if ((connectionState == ConnectionState.LeftOfTwo && com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b().equals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware))
                        || (connectionState == ConnectionState.RightOfTwo && com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b().equals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware))) {
                    activity.finish();
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.Home);
                }
            }
        }

        /**
         * Any side other than Left maps to the right updater. With an updater present and
         * batteryFull set, a paused update continues, otherwise a new one starts. Without an
         * updater, after the initial phase, the battery listener is registered again, so two
         * missing updaters register it twice.
         */
        private void reconnectSide(Side side) {
            FirmwareUpdater updater;
            if (side.equals(Side.Left)) {
                updater = FirmwareUpdater.leftUpdater;
            } else {
                updater = FirmwareUpdater.rightUpdater;
            }
            if (updater != null) {
                if (activity.isBatteryFull()) {
                    if (updater.isPaused()) {
                        updater.continueUpdate();
                    } else {
                        updater.startUpdate();
                    }
                }
            } else if (!activity.isInitialPhase) {
                activity.registerBatteryListener();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without ExtraConnectionState are ignored; onConnectionChanged handles a
            // null side or flowState.
            if ("ActionConnected".equals(intent.getAction()) && intent.hasExtra("ExtraConnectionState")) {
                ConnectionFlowState flowState = ConnectionFlowState.fromName(intent.getStringExtra("ExtraConnectionFlowState"));
                ConnectionState connectionState = ConnectionState.fromName(intent.getStringExtra("ExtraConnectionState"));
                Side side = Side.fromName(intent.getStringExtra("ExtraDeviceSide"));
                onConnectionChanged(side, connectionState, flowState);
            }
        }
    }
}
