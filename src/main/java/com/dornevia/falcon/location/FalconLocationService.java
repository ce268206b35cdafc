/*
 * Tracks the phone's location in a sticky background service and saves each improved fix together
 * with the device service's connection state. onStartCommand sets up the fused location client,
 * checks the location settings and binds HaDeviceService, but only when coarse location is granted
 * and updates are not yet requested. Each fix that isBetterLocation prefers replaces lastLocation
 * and asks the bound client for its connection flow state. HaConnectionListener then requests the
 * connection state and stores lastLocation with the current date and that state in the app
 * preferences. onCreate seeds lastLocation from the preferences, so new fixes are compared against
 * the stored one.
 */
package com.dornevia.falcon.location;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dornevia.falcon.AppSession;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.ServiceBinder;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.util.PermissionUtils;

import java.util.Date;

public class FalconLocationService extends Service {

    public static final String TAG = FalconLocationService.class.getSimpleName();
    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private LocationCallback locationCallback;
    /**
     * Set true only when the settings check passes, coarse location is granted and updates are
     * requested. It becomes false after a settings failure or once removal completes.
     * onStartCommand re-initialises only while it is false, so repeated starts after a successful
     * request leave the running updates alone.
     */
    private boolean locationRequested = false;
    /**
     * Non-null from the moment the bind starts until unbind. It guards against binding twice and
     * also receives the flow-state and connection-state replies.
     */
    private HaConnectionListener haConnection;
    /**
     * Set only in onServiceConnected, so it stays null until the bind completes, and location
     * callbacks skip the device query until then.
     */
    private ServiceClient deviceConnection;
    /**
     * Best fix so far. It is seeded from preferences in onCreate and replaced only by fixes that
     * isBetterLocation prefers.
     */
    private Location lastLocation;
    private NoOpSessionListener sessionListener = new NoOpSessionListener();


    /**
     * Starting an already-running service only delivers another onStartCommand, which skips
     * initialisation while updates are already requested.
     */
    public static ComponentName startService(Context context) {
        Logger.logVerbose(TAG, "startService()");
        return context.startService(new Intent(context, FalconLocationService.class));
    }

    /**
     * Checks the location settings for the device and starts the location updates
     * once they are satisfied.
     */
    private void checkLocationSettings() {
        // The settings check and the permission check inside it run asynchronously after
        // onStartCommand returns, so locationRequested stays false until the success listener
        // runs.
        settingsClient
            .checkLocationSettings(settingsRequest)
            .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // All location settings are satisfied. The client can initialize
                    // location requests here
                    if (ContextCompat.checkSelfPermission(FalconLocationService.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Permission is checked again here because it can be revoked between
                        // onStartCommand and this callback. Updates are delivered on the looper of
                        // the thread running this listener.
                        locationRequested = true;
                        // Async
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(final Exception e) {
                    // A failed settings check leaves updates unrequested, so the next
                    // onStartCommand runs the whole setup again.
                    locationRequested = false;
                    Logger.logError(TAG, "Failed to get API permissions", e);
                }
            });
    }

    /**
     * Two nulls count as equal and a single null as different, so two fixes that both lack a
     * provider count as the same provider.
     */
    private static boolean equalsNullSafe(String str1, String str2) {
        return (str1 == null) ? (str2 == null) : str1.equals(str2);
    }

    /**
     * locationRequested is cleared only when the removal task completes, whether it succeeded or
     * failed.
     */
    private void removeLocationUpdates() {
        locationClient
            .removeLocationUpdates(locationCallback)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    locationRequested = false;
                }
            });
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     */
    private static boolean isBetterLocation(Location currentBestLocation, Location location) {
        // With no current best, any fix wins. Otherwise a fix more than two minutes older always
        // loses and one more than two minutes newer always wins. In between, a fix wins if it is
        // more accurate, if it is newer and not less accurate, or if it is newer, at most 200 m
        // less accurate and from the same provider. Example: 90 s newer, 30 m against 20 m gives a
        // delta of 10, so it wins only when the providers match.
        if (currentBestLocation != null) {

            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean muchNewer = (120_000L < timeDelta);  // More than two minutes newer
            boolean muchOlder = (timeDelta < -120_000L); // More than two minutes older
            boolean newer = 0 < timeDelta;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (muchOlder) {
                return false;
            } else if (muchNewer) {
                return true;
            }

            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            // The int cast truncates the accuracy difference toward zero, so a difference under
            // one metre counts as neither more nor less accurate.
            boolean moreAccurate = (accuracyDelta < 0);
            boolean lessAccurate = (0 < accuracyDelta);
            boolean muchLessAccurate = (200 < accuracyDelta);

            // Check if the old and new location are from the same provider
            boolean sameProvider = equalsNullSafe(location.getProvider(),
                currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            return moreAccurate
                || (newer && !lessAccurate)
                || (newer && !muchLessAccurate && sameProvider);
        }
        // This is the first location, so it must be the better one
        return true;
    }

    /**
     * Must run before checkLocationSettings, which uses settingsRequest, locationRequest and
     * locationCallback. Each run replaces both clients and the callback.
     */
    private void initLocationServices() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        // createLocationRequest must come first, because buildSettingsRequest adds locationRequest
        // to the settings request.
        createLocationRequest();
        buildSettingsRequest();
        // Callback for the location updates
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // Most recent location of the result
                Location current = result.getLastLocation();
                // A fix is only persisted later, by HaConnectionListener, once the device service
                // is connected and answers the query below.
                if (isBetterLocation(lastLocation, current)) {
                    lastLocation = current;
                    // Get the connection state from the device, which will provide additional
                    // callbacks via the HaConnectionListener.
                    if (deviceConnection != null) {
                        // haConnection receives the flow-state reply. deviceConnection is set only
                        // after the bind started by bindHaDevice connects, so the null check
                        // covers the time before that.
                        deviceConnection.getConnectionFlowState2(haConnection);
                    }
                }
            }
        };
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates about every 10 s, never faster than every 5 s.
        locationRequest.setInterval(10_000L);
        locationRequest.setFastestInterval(5_000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Binds once per service instance; the listener created here receives onServiceConnected and
     * the later state replies.
     */
    private void bindHaDevice() {
        if (haConnection == null) {
            haConnection = new HaConnectionListener();
            ServiceBinder.bind(this, haConnection, HaDeviceService.class);
        }
    }

    /**
     * Clearing haConnection lets a later bindHaDevice bind again.
     */
    private void unbindHaDevice() {
        if (haConnection != null) {
            ServiceBinder.unbind(this, haConnection);
            haConnection = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.logVerbose(TAG, "onCreate()");
        super.onCreate();

        // Uses the stored start location first and falls back to the end location when the start
        // is missing or has a zero timestamp, so isBetterLocation has a time to compare against.
        if (DorneviaBeyondApp.getInstance().getPreferences().getLastKnownLocation() != null) {
            lastLocation = DorneviaBeyondApp.getInstance().getPreferences().getLastKnownLocation().getStartLocation();
            if (lastLocation == null || lastLocation.getTime() == 0) {
                lastLocation = DorneviaBeyondApp.getInstance().getPreferences().getLastKnownLocation().getEndLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unbindHaDevice();
        // The location client exists only if onStartCommand had the permission to create it.
        if (locationClient != null) {
            removeLocationUpdates();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logVerbose(TAG, "onStartCommand()");

        // Ensure the service is running
        if (!locationRequested && PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Reached only while updates are not requested and coarse location is granted;
            // otherwise the start changes nothing.
            Logger.logVerbose(TAG, "Initializing the services");
            initLocationServices();
            checkLocationSettings();
            bindHaDevice();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    private class HaConnectionListener
        implements ServiceConnection, ServiceClient.ConnectionFlowListener, ServiceClient.ConnectionStateListener {
        @Override
        public void onConnectionFlowState(ConnectionFlowState state) {
            // Any flow state declared after AttemptingToConnect is enough to ask for the
            // connection state, so this depends on the enum's declaration order.
            if (state.ordinal() > ConnectionFlowState.AttemptingToConnect.ordinal()) {
                // Update the last known location in the app
                deviceConnection.getConnectionState(HaConnectionListener.this);
            }
        }

        @Override
        public void onConnectionState(ConnectionState state) {
            // Saves the best fix so far with the save time and the reported state, then broadcasts
            // that a location was saved.
            DorneviaBeyondApp.getInstance().getPreferences()
                .saveLastKnownLocation(lastLocation, new Date(), state);
            // Tells the screens that listen for it that a location was saved.
            deviceConnection.sendLocationSavedBroadcast(FalconLocationService.this);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Creates the client once connected and registers this listener, which may then
            // receive flow-state changes as well as the replies the location callback asks for.
            deviceConnection = new MessengerServiceClient(FalconLocationService.this, service);
            deviceConnection.registerConnectionListener(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceConnection.unsubscribeFromConnectionFlow();
        }
    }

    /**
     * Implements the session callbacks with empty bodies; sessionListener holds an instance.
     */
    private class NoOpSessionListener implements AppSession.SessionListener {
        @Override
        public void onBecameActive() {
        }

        @Override
        public void onBecameInactive() {
        }
    }
}
