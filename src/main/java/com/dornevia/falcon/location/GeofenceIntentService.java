/*
 * Handles geofence transition intents by selecting the program tied to the triggered fence on the
 * device service and tracking an analytics event for it. onStartCommand runs on the main thread
 * and binds HaDeviceService when fine location is granted. It then hands the intent to the worker
 * thread, where onHandleIntent waits up to 10 s for the bind to supply deviceConnection. The first
 * triggering fence's request id is parsed as a program id and selected. It is also kept in
 * pendingProgramId and selected again once the connection reports ConnectedAndInitialized. The
 * requested program info arrives in onProgramChanged, which sends the event.
 */
package com.dornevia.falcon.location;

import android.Manifest;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.ServiceBinder;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.util.PermissionUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeofenceIntentService extends IntentService
        implements ServiceClient.ConnectionFlowListener, ServiceClient.ConnectionStateListener, ServiceClient.ProgramListener {

    protected static final String TAG = GeofenceIntentService.class.getSimpleName();
    private ServiceClient deviceConnection;
    /**
     * Program id still awaiting confirmation. It is cleared when onProgramSelected confirms it,
     * after it is re-sent on initialisation, or on unbind.
     */
    private Integer pendingProgramId;
    private DeviceServiceConnection serviceConnection;
    /**
     * Released once, on the first service connection. It is never reset, so later intents pass
     * await immediately.
     */
    private final CountDownLatch serviceReady = new CountDownLatch(1);

    /**
     * IntentService needs a public no-argument constructor for the system to create it; TAG
     * becomes the worker thread's name.
     */
    @SuppressWarnings("unused")
    public GeofenceIntentService() {
        super(TAG);
    }

    private void bindDeviceService() {
        // Binds at most once per service instance; serviceConnection stays set until onDestroy
        // unbinds.
        if (serviceConnection == null) {
            serviceConnection = new DeviceServiceConnection();
            ServiceBinder.bind(this, serviceConnection, HaDeviceService.class);
        }
    }

    /**
     * Asks the device client about the given program, passing this service as the ProgramListener
     * for the answer.
     */
    private void requestProgramInfo(int id) {
        Logger.logDebug(TAG, "requestProgramInfoForTrackingEvent() | programId = " + id);
        deviceConnection.getSelectedProgram2(this, id);
    }

    private void sendGeofenceTrackingEvent(ProgramSettings program) {
        // A null program sends nothing. Otherwise the event name records whether the program is
        // personal, and the label comes from ProgramResources.
        if (program != null) {
            String eventName = "personal_program_used_geotagging";
            if (!program.isPersonal()) {
                eventName = "non_personal_program_used_geotagging";
            }
            String friendlyProgramName = ProgramResources.getProgramDescription(DorneviaBeyondApp.getInstance(), program);
            FalconEvent.customProgramEventAlt(eventName, friendlyProgramName).track();
            Logger.logDebug(TAG, "sendGeofencedProgramActivatedTrackingEvent() | programType = " + eventName + "; programName = " + friendlyProgramName );
        }
    }

    private void unbindDeviceService() {
        if (serviceConnection != null) {
            ServiceBinder.unbind(this, serviceConnection);
            serviceConnection = null;
            // A selection still pending when the service unbinds is dropped.
            pendingProgramId = null;
        }
    }

    // ================================================================================================================
    // ServiceClient.ConnectionFlowListener implementation
    // ================================================================================================================

    @Override
    public void onConnectionFlowState(ConnectionFlowState state) {
        // Re-sends the pending selection once the connection is fully initialised, which covers a
        // selection sent in onHandleIntent before the device was ready. Clearing it afterwards
        // keeps it from being sent a third time.
        if (state == ConnectionFlowState.ConnectedAndInitialized && pendingProgramId != null) {
            deviceConnection.selectProgram2(pendingProgramId);
            pendingProgramId = null;
        }
    }

    // ================================================================================================================
    // ServiceClient.ConnectionStateListener implementation
    // ================================================================================================================

    @Override
    public void onConnectionState(ConnectionState state) {
        Logger.logDebug(TAG, "onConnectionStateReady() " + state);
        // Only a Disconnected state triggers a connect; other states leave the connection as it
        // is.
        if (state == ConnectionState.Disconnected) {
            deviceConnection.connect();
        }
    }

    // ================================================================================================================
    // ServiceClient.ProgramListener implementation
    // ================================================================================================================

    @Override
    public void onProgramsReceived(List<ProgramSettings> programs) {
    }

    @Override
    public void onVolumeChanged(Side side, int start, int end) {
        // Do nothing
    }

    @Override
    public void onMuteChanged(Side side, boolean mute) {
        // Do nothing
    }

    @Override
    public void onProgramSelected(ProgramSettings program) {
        // A confirmed selection ends the retry, so onConnectionFlowState will not send it again.
        pendingProgramId = null;
    }

    @Override
    public void onLeftEqualizerChanged(int[] equalization) {
        // Do nothing
    }

    @Override
    public void onVolumeReceived(Side side, int start, int end) {
        // Do nothing
    }

    @Override
    public void onMuteReceived(Side side, boolean mute) {
        // Do nothing
    }

    @Override
    public void onProgramChanged(ProgramSettings program) {
        // Program replies drive the tracking event.
        Logger.logDebug(TAG, "onProgramReturned() | programName = " + ProgramResources.getProgramDescription(this, program));
        sendGeofenceTrackingEvent(program);
    }

    @Override
    public void onProgramIdChanged(int programId) {

    }

    // ================================================================================================================
    // GeofenceIntentService
    // ================================================================================================================

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue of intents is empty; the device bind is
        // released here.
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy() | I'm going to destroy GeofenceIntentService");
        unbindDeviceService();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logDebug(TAG, "onHandleIntent() | I'm in GeofenceIntentService");
        final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A null event or an event with an error ends handling without touching the device.
        if (event == null) {
            return;
        }
        if (event.hasError()) {
            Logger.logVerbose(TAG, "GeofencingEvent Error: " + event.toString());
            return;
        }
        List<Geofence> triggered = event.getTriggeringGeofences();
        // deviceConnection is only set once the bind started in onStartCommand completes on the
        // main thread, so this worker waits for it rather than drop the intent.
        try {
            // The result of await is ignored. After 10 s without a connection deviceConnection is
            // still null, and the check below drops the intent. An interrupt restores the thread's
            // flag and falls through the same way.
            serviceReady.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Only the first triggering fence is used when several fire together.
        if ((null != deviceConnection) && (null != triggered) && (0 < triggered.size()) && (null != triggered.get(0))) {
            // GeofenceManager sets the request id to the program's legacy level as text, so
            // parsing it gives that level back.
            pendingProgramId = Integer.parseInt(triggered.get(0).getRequestId());
            // The selection is sent right away, and pendingProgramId keeps it for the retry in
            // onConnectionFlowState.
            deviceConnection.selectProgram2(pendingProgramId);
            requestProgramInfo(pendingProgramId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without fine location nothing is bound. Unless an earlier start already connected,
        // onHandleIntent then waits the full 10 s and drops the intent.
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.logDebug(TAG, "onStartCommand() | I'm going to bind the service");
            bindDeviceService();
        }
        // super queues the intent for onHandleIntent on the worker thread after the bind has been
        // started here.
        return super.onStartCommand(intent, flags, startId);
    }

    private class DeviceServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On the main thread, stores the client and asks for the connection state, which is
            // answered in onConnectionState. It then opens the latch so the waiting worker
            // proceeds.
            deviceConnection = new MessengerServiceClient(GeofenceIntentService.this, service);
            deviceConnection.getConnectionState(GeofenceIntentService.this);
            serviceReady.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceConnection.unsubscribeFromConnectionFlow();
        }
    }
}
