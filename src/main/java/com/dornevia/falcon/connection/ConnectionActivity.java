/*
 * Hosts the connection screen: on create it stops any running firmware update on either side, sets
 * the state to NotConnected and binds a service through ScreenNavigator. Once bound, it wraps the
 * binder in a MessengerServiceClient, registers itself for flow-state and device-com-ready
 * callbacks, and sends a connect request. Flow states from the client are copied into
 * connectionState, which the screen's view model observes. Reaching ConnectedAndInitialized
 * cancels the 10-second timeout and sends an analytics event, while the timeout firing sets
 * NoHearingAids. Lifecycle methods pair each registration with a removal: onStart/onStop for
 * device-com-ready, onResume/onPause for the receiver, and onDestroy for the flow listener,
 * disconnect and unbind.
 */
package com.dornevia.falcon.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;

import com.dornevia.falcon.FalconActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.menu.DeveloperMenu;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.FirmwareUpdateState;
import com.dornevia.falcon.service.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;

public class ConnectionActivity extends FalconActivity implements ConnectionCallbacks,
        ServiceClient.ConnectionFlowListener, ServiceClient.DeviceComReadyListener {
    private static final String logTag = ConnectionActivity.class.getSimpleName();
    /**
     * Set only in onServiceConnected; lifecycle methods check it for null because they can run
     * before binding completes.
     */
    private ServiceClient connectionManager;

    /**
     * True from each connect request until ConnectedAndInitialized arrives; onResume reads it so
     * that returning to the screen does not restart a connect already under way.
     */
    private boolean connectPending = false;
    /**
     * Written by onCreate, the service callbacks and the timeout; read by the view model through
     * getConnectionState.
     */
    public ObservableField<ConnectionFlowState> connectionState = new ObservableField<>();
    /**
     * Main-looper handler, so the timeout runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires 10 seconds after a connect request; it is reposted on every startConnectionFlow
     * and removed once connected or in onDestroy.
     */
    private Runnable noHearingAidsTimeout = new Runnable() {
        @Override
        public void run() {
            // connectPending stays true here, so onResume will not start a new connect after the
            // timeout has fired.
            getConnectionState().set(ConnectionFlowState.NoHearingAids);
        }
    };

    /**
     * Stores the binding handle in serviceBinding, which onResume, onPause and onDestroy later
     * pass back to ScreenNavigator.
     */
    private void bindConnectionService() {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Each successful bind creates a new client around the binder, replacing any
                // earlier one.
                connectionManager = new MessengerServiceClient(ConnectionActivity.this, service);
                connectionManager.registerConnectionListener(ConnectionActivity.this);
                connectionManager.registerDeviceComReadyListener(ConnectionActivity.this);

                // The bound hook runs before the first connect request is sent.
                onConnectionServiceBound();
                startConnectionFlow();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Removes both listener registrations made on connect, then disconnects the
                // client.
                connectionManager.unsubscribeFromDeviceComReady();
                connectionManager.unsubscribeFromConnectionFlow();

                connectionManager.disconnect();
            }
        };

        serviceBinding = ScreenNavigator.bind(this, ScreenNavigator.Screen.Connection, serviceConnection);
    }

    private void startConnectionFlow() {
        connectPending = true;
        connectionManager.connect();

        // Report no hearing aids if nothing happens within 10 seconds
        mainHandler.removeCallbacks(noHearingAidsTimeout);
        mainHandler.postDelayed(noHearingAidsTimeout, 10000);
    }

    private void sendDemoModeEvent() {
        FalconEvent.demoModeEntered().track();

        Logger.logDebug(logTag, "sendEnterDemoModeTrakingEvent() |");
    }

    /**
     * Reports the connection with the higher of the two stored side versions; with neither side
     * known, the event carries 0.0.0.
     */
    private void sendHaConnectedEvent() {
        AssetVersion version = new AssetVersion(0, 0, 0);
        if (null != FirmwareUpdateState.leftListeners.get()) {
            version = FirmwareUpdateState.leftListeners.get();
        }
        if (null != FirmwareUpdateState.rightListeners.get()) {
            AssetVersion rightVersion = FirmwareUpdateState.rightListeners.get();
            // The right version replaces the current one only when compareTo returns exactly 1; on
            // a tie or any other result, the left or default version is kept.
            version = rightVersion.compareTo(version) == 1 ? rightVersion : version;
        }

        String formattedVersion = version.formatVersion();

        FalconEvent.haConnected(formattedVersion).track();

        Logger.logDebug(logTag, "sendHAconnectedTrackingEvent() | version = " + formattedVersion);
    }

    @Override
    public void onConnectionFlowState(ConnectionFlowState state) {
        Logger.logDebug(logTag, "onConnectionFlowStateChanged(" + state.name() + ")");

        getConnectionState().set(state);

        // Only the fully initialised state ends the pending connect; intermediate states leave the
        // timeout running.
        if (ConnectionFlowState.ConnectedAndInitialized == state) {
            mainHandler.removeCallbacks(noHearingAidsTimeout);
            connectPending = false;
            sendHaConnectedEvent();
        }
    }

    @Override
    public void onScreenChanged(ScreenNavigator.Screen screen) {
        // Stores the screen name in this activity's intent under "ScreenExtra", so later getIntent
        // reads see the latest screen.
        getIntent().putExtra("ScreenExtra", screen.name());
    }

    @Override
    public ObservableField<ConnectionFlowState> getConnectionState() {
        return connectionState;
    }

    @Override
    public void onDemoModeClicked() {
        // Demo preferences are cleared before the client is told to enter demo mode;
        // connectionManager is used directly, so the service must already be bound.
        DorneviaBeyondApp.getInstance().getFalconState().clearDemoPreferences();
        sendDemoModeEvent();
        connectionManager.enterDemoMode();
    }

    @Override
    public void onConnectionGuideClicked() {
        ScreenNavigator.navigateTo(this, ScreenNavigator.Screen.ConnectionGuideFromConnectionScreen);
    }

    @Override
    public void onFindMyHaClicked() {
        ScreenNavigator.navigateTo(this, ScreenNavigator.Screen.FindMyHaFromConnectionScreen);
    }

    @Override
    public void onDeviceComReady() {
        Logger.logDebug(logTag, "DeviceComReceiver | onDeviceComReady()");
        // Binds if no client exists yet; otherwise it restarts the connect on the existing client,
        // which also re-arms the timeout.
        if (connectionManager == null) {
            bindConnectionService();
        } else {
            startConnectionFlow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DorneviaBeyondApp.getInstance().setActive(true);
        BackgroundManager.getInstance().clear();

        // Only DEV builds switch to AppTheme; other builds keep the theme already applied.
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            setTheme(R.style.AppTheme);
        }

        // Kill any ongoing updates
        if (null != FirmwareUpdater.leftUpdater) {
            FirmwareUpdater.leftUpdater.killUpdate();
        }
        if (null != FirmwareUpdater.rightUpdater) {
            FirmwareUpdater.rightUpdater.killUpdate();
        }

        // Starts from NotConnected so observers see a defined state before the service binds.
        connectionState.set(ConnectionFlowState.NotConnected);
        bindConnectionService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The developer menu is added only in DEV builds; the super call still decides the return
        // value.
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            MenuInflater inflater = getMenuInflater();
            DeveloperMenu.setupDeveloperMenu(this, inflater, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The timeout is cancelled first so it cannot change the state once teardown has begun.
        mainHandler.removeCallbacks(noHearingAidsTimeout);

        super.onDestroy();

        // Only the flow listener is removed here; the device-com-ready registration is removed in
        // onStop.
        if (null != connectionManager) {
            connectionManager.unsubscribeFromConnectionFlow();
            connectionManager.disconnect();
        }
        ScreenNavigator.unbind(serviceBinding);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenNavigator.stopListening(serviceBinding);
    }

    @Override
    protected void onResume() {
        Logger.logDebug(logTag, "onResume");
        // The connect restarts only when a client exists and no connect is pending. For example,
        // after reaching ConnectedAndInitialized and coming back to the screen, a new connect
        // starts.
        if (connectionManager != null && !connectPending) {
            startConnectionFlow();
        }

        super.onResume();
        ScreenNavigator.registerReceiver(serviceBinding);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the client is still null, and onServiceConnected makes the
        // registration; later starts restore what onStop removed.
        if (null != connectionManager) {
            connectionManager.registerDeviceComReadyListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != connectionManager) {
            connectionManager.unsubscribeFromDeviceComReady();
        }
    }
}
