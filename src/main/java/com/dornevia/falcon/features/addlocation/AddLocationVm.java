/*
 * Lets the user put a geofence for one program on a map, or ask to remove the one it already has.
 * onStartScreen reads the program from the activity intent, builds the GeoFence, and calls
 * setMap2, which creates the GeofenceManager, connects apiClient, sets the toolbar edit button and
 * binds the map fragment. Once connected with both location permissions, each Location from
 * locationTracker's callback goes to updateLocation, which redraws a dashed circle for the user
 * and can recenter the map. The edit button adds a geofence at the current location or asks the
 * activity for the remove dialog. onStopScreen undoes the start by unregistering resultCallback,
 * clearing the map and dropping the client.
 */
package com.dornevia.falcon.features.addlocation;

import android.Manifest;
import android.a.g;
import android.a.h;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.e;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.i;
import com.google.android.gms.location.j;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.c;
import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.LocationUnavailableDialog;
import com.dornevia.falcon.controls.dialogs.helpoverlay.HelpOverlayTip;
import com.dornevia.falcon.controls.map.GeoFenceMap;
import com.dornevia.falcon.controls.map.geofence.GeofenceCircles;
import com.dornevia.falcon.controls.map.geofence.MapCallbacks;
import com.dornevia.falcon.controls.map.geofence.WeakLocationListener;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.location.GeofenceListener;
import com.dornevia.falcon.location.GeofenceManager;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AddLocationVm extends BaseScreen implements View.OnClickListener, e.b, e.c, MapCallbacks, MapCallbacks.StatusListener, GeofenceListener {

    private static final String TAG3 = AddLocationVm.class.getSimpleName();
    /**
     * Cast in the constructor, so a host that is not a FeatureActivity fails there with
     * ClassCastException.
     */
    private final FeatureActivity activity;

    // Google API objects
    private e apiClient;
    /**
     * Rebuilt in connectApiClient each time a new apiClient is built, with 500L passed to both a
     * and b and 102 passed to a.
     */
    private LocationRequest locationRequest;
    /**
     * Made in onStartScreen; this one instance is passed to j.b.a both in a(Bundle) and in
     * stopLocationUpdates.
     */
    private WeakLocationListener locationTracker;
    /**
     * Null until setMap2 finds the child map fragment; stopMapEvents2 checks for null, but other
     * callers assume it is set.
     */
    private GeoFenceMap map;
    /**
     * Built in setMap2 from the program and the activity's program list; drawGeoFences checks it
     * for null, but drawCurrentLocation and onClick do not.
     */
    private GeofenceManager geoFenceHelper;
    // User location (circles)
    private LatLng currentLocation;
    /**
     * Holds what map.a returned for the last dashed circle; a() is called on it before the next
     * circle is drawn.
     */
    private c currentMarker;
    // Geo fences
    boolean addMode = true;
    /**
     * Read from the intent extra under the key "EditProgramFragment_EXTRA_PROGRAM_KEY";
     * getParcelableExtra gives null when the extra is absent.
     */
    private ProgramSettings program;
    /**
     * A null getPosition() means add mode. That choice drives updateEditButton, a(Bundle) and
     * onGoogleMapReady.
     */
    private GeoFence geoFence;
    /**
     * Looked up lazily from the toolbar. Its text also serves as the state onClick checks.
     */
    private TextView editButton;
    private ImageView helpImage;

    private boolean pendingRetry = false;

    public AddLocationVm(BaseActivity act,int contentViewId, ScreenFragment fragment) {
        super(act, contentViewId,fragment);
        this.activity = (FeatureActivity) act;
        Logger.logDebug(TAG3, "AddLocationVm() | PERMISSION");
    }

    /**
     * Adds the fragment under tag "vm_fragment", which setMap2 uses to find the map's parent
     * fragment. setScreen runs first so the fragment's onDestroy has a screen to release.
     */
    public static void show(BaseActivity act, int placeHolderId, ScreenFragment fragment) {
        AddLocationVm moreVm = new AddLocationVm(act,placeHolderId,fragment);
        fragment.setScreen(moreVm);
        act.getSupportFragmentManager().beginTransaction().add(R.id.placeholder,fragment, "vm_fragment").commitAllowingStateLoss();
        Logger.logDebug(TAG3, "bind() | PERMISSION");
    }

    /**
     * program and geoFence must be set before setMap2: GeofenceManager takes the program, and
     * updateEditButton reads geoFence.getPosition(). The tracker is made before setMap2 connects
     * apiClient, because a(Bundle) passes it on.
     */
    @Override
    public void onStartScreen() {
        Logger.logDebug(TAG3, "bindModel() | PERMISSION");
        sendGeotaggingOpenedTrackingEvent2();
        showTitleFromResource(true, R.string.programs_add_geofence);
        locationTracker = new WeakLocationListener(new i() {
            @Override
            public void a(Location location) {
                updateLocation(location);
            }
        });
        program = (ProgramSettings) activity.getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");
        geoFence = GeoFence.load(program);
        setMap2();

        // Registered here and handed back through b in onStopScreen, so the two calls pair up
        // across a start/stop cycle.
        activity.getLocationRemovedState().a(resultCallback);
        // The overlay fragment at frag_overlay; the help click below needs it, so that fragment
        // must exist by now.
        dialogHolder = (DialogHolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);

        // Help button
        helpImage = (ImageView) activity.findViewById(R.id.help_image_view);
        // Each click builds a fresh list of two tips that share the add-geofence title but have
        // different bodies. Both are anchored to helpImage and set not visible before the list is
        // handed to dialogHolder.
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<HelpOverlayTip> tipsList = new ArrayList<>();

                // Tip1
                HelpOverlayTip OverlayTip1 = new HelpOverlayTip(getContentView().
                        getResources().getString(R.string.programs_add_geofence),
                        getContentView().getResources().getString(R.string.programs_geofence_help_functionality),
                        helpImage,
                        true);
                tipsList.add(OverlayTip1);
                OverlayTip1.setVisible(false);

                HelpOverlayTip OverlayTip3 = new HelpOverlayTip(getContentView().
                        getResources().getString(R.string.programs_add_geofence),
                        getContentView().getResources().getString(R.string.programs_geofence_help_adding1),
                        helpImage,
                        true);
                tipsList.add(OverlayTip3);
                OverlayTip3.setVisible(false);

                dialogHolder.showHelp(v, tipsList);
                dialogHolder.toggleVisibility();

            }
        });

    }

    /**
     * Empty override: nothing happens for any cause value.
     */
    @Override
    public void a(int cause) {

    }

    /**
     * Fires on changes to the activity's location-removed state. When the held Boolean is true it
     * calls registerGeofences, then writes false back. Because the value is unboxed, a null would
     * throw here.
     */
    private final g.a resultCallback = new g.a() {
        @Override
        public void a(g observable, int i) {
            Boolean temp = ((h<Boolean>) observable).b();
            if (temp) {
                geoFenceHelper.registerGeofences();
                activity.getLocationRemovedState().a(false);
            }
        }
    };

    /**
     * Both fine and coarse location must be granted. With no stored position the client, request
     * and tracker go to j.b.a; with one, the map just moves to it. Without both permissions the
     * client and map are torn down, leaving apiClient null.
     */
    @Override
    public void a(Bundle connectionHint) {
        if (PermissionUtils.hasPermission(DorneviaBeyondApp.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            && PermissionUtils.hasPermission(DorneviaBeyondApp.getInstance().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Permission has been granted for FINE/COARSE Location
            Logger.logDebug(TAG3, "onConnected() | permission(s) granted, proceed with requesting api updates");
            if (geoFence.getPosition() == null) {
                // Mark geo fence mode
                j.b.a(apiClient, locationRequest, locationTracker);
            } else {
                // Mark edit geo fence mode
                map.moveToLocation(geoFence.getPosition());
            }
        } else {
            // Permission has not been granted for FINE/COARSE Location yet
            Logger.logDebug(TAG3, "onConnected() | permissions(s) NOT granted");
            stopLocationUpdates();
            stopMapEvents2();
        }
    }

    /**
     * The result is deliberately ignored, so a failed connection leaves the screen without
     * location input.
     */
    @Override
    public void a(com.google.android.gms.common.a_2 result) {
        // ignore
    }

    /**
     * The parameter map shadows the field: this.map is the GeoFenceMap wrapper, while map is the
     * object passed to drawGeoFences. The my-location layer is only turned on in add mode, with
     * its button kept off.
     */
    @Override
    public void onGoogleMapReady(com.google.android.gms.maps.GoogleMap map) {
        if (geoFence.getPosition() == null) {
            this.map.setMyLocationButtonEnabled(false);
            this.map.setMyLocationEnabled(true);
        }


        if (PermissionUtils.isLocationEnabled(DorneviaBeyondApp.getInstance())) {
            Logger.logDebug(TAG3, "onMapReady() | Location ENABLED. show geofences");
            drawGeoFences(map);
        } else {
            Logger.logDebug(TAG3, "onMapReady() | Location DISABLED.");
            // With location services off, no circles are drawn; a dialog with code 0 and this
            // screen as its listener is shown instead.
            LocationUnavailableDialog locationDisabledDialog = LocationUnavailableDialog.newInstance(
                    activity.getBaseContext().getString(R.string.programs_addgeofence_locationerror_title),
                    activity.getBaseContext().getString(R.string.programs_addgeofence_locationerror),
                    0);
            locationDisabledDialog.setListener(this);
            activity.showDialog(locationDisabledDialog);
        }
    }

    /**
     * Runs after the helper adds a geofence. It sends the tracking event, marks the setting as
     * created, then lets the activity move on.
     */
    @Override
    public void onGeofenceAdded(LatLng geofenceCenter) {
        sendGeotaggingTrackingEvent2();

        DorneviaBeyondApp.getInstance().getSettings().setGeofenceCreated(true);
        activity.onAddLocationCreated();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Only a loss of connectivity is reported, and only while a content view exists to anchor
        // the Snackbar.
        if (!isConnected && getContentView() != null) {
            Snackbar.make(getContentView(), R.string.programs_nogooglemaps, -1).show();
        }
    }

    /**
     * Runs in the reverse order of onStartScreen. The map is cleared before the client is dropped,
     * and editButton is hidden only if updateEditButton ever created it.
     */
    @Override
    public void onStopScreen() {
        Logger.logDebug(TAG3, "unbindModel() | PERMISSION ");

        if (editButton != null) {
            editButton.setVisibility(View.GONE);
        }

        activity.getLocationRemovedState().b(resultCallback);
        // Remove location updates when exiting the activity
        stopMapEvents2();
        stopLocationUpdates();
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 0 and status 1 both navigate back, and only while the host fragment is still
        // attached to an activity; any other value is ignored.
        switch (status) {
            case 0:
                if ((getHostFragment() != null) && (getHostFragment().getActivity() != null)) {
                    getHostFragment().getActivity().onBackPressed();
                }
                break;
            case 1:
                if ((getHostFragment() != null) && (getHostFragment().getActivity() != null)) {
                    getHostFragment().getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onError(String error) {
        // Only logs; the error causes no change in the UI.
        Logger.logDebug(TAG3, "onError() | I shouldn't be here. error = " + error);
    }

    @Override
    public void onPermissionDenied() {
        Logger.logDebug(TAG3, "onLocationPermissionDenied() | go back");
        // Go back
        if ((getHostFragment() != null) && (getHostFragment().getActivity() != null)) {
            getHostFragment().getActivity().onBackPressed();
        }
    }

    @Override
    public void onPermissionDeniedForever() {
        Logger.logDebug(TAG3, "onLocationPermissionDeniedNeverAskAgain() | go back");

        // Unlike onGoogleMapReady, this dialog uses the edit-geofence title and code 1.
        final LocationUnavailableDialog locationDisabledDialog = LocationUnavailableDialog.newInstance(
                activity.getBaseContext().getString(R.string.programs_editgeofence_title),
                activity.getBaseContext().getString(R.string.programs_addgeofence_permissionerror),
                1);
        locationDisabledDialog.setListener(this);

        // On API 23 (M) and below, the dialog is posted through a Handler on the current thread's
        // looper. The call then runs after the current message rather than inside this callback.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    activity.showDialog(locationDisabledDialog);
                }
            });
        } else {
            activity.showDialog(locationDisabledDialog);
        }
    }

    /**
     * The helper is built before connectApiClient because the connection callbacks use geoFence
     * and the map. The map lookup chain throws if no fragment has tag "vm_fragment" or if it has
     * no child with id add_location_map.
     */
    public void setMap2() {
        // Geofence helper creation
        geoFenceHelper = new GeofenceManager(
                DorneviaBeyondApp.getInstance().getApplicationContext(),
                program,
                activity.getProgramList().b());
        geoFenceHelper.setListener(this);

        // Google Api client
        connectApiClient();

        // Edit button shows text as add/remove
        updateEditButton();
        editButton.setVisibility(View.VISIBLE);

        // add location map fragment
        map = (GeoFenceMap) activity.getSupportFragmentManager().findFragmentByTag("vm_fragment").getChildFragmentManager().findFragmentById(R.id.add_location_map);
        map.setMapCallbacks(this);
        Logger.logDebug(TAG3, "PERMISSION | setMap() Map and Clients SET!");
    }

    /**
     * Tells the activity with value 1 and records that a geofence exists.
     */
    @Override
    public void onRegistrationSuccess() {
        activity.onLocationRemoved(1);

        DorneviaBeyondApp.getInstance().getSettings().setGeofenceCreated(true);
    }

    /**
     * Called by the helper; the activity shows the dialog saying the location cannot be added.
     */
    @Override
    public void onNearby() {
        activity.showCantAddLocationDialog2();
    }

    /**
     * On the first fix, while getLastZoom() is -1, the map is moved to the fix and camera
     * listening starts. After that, the map follows each fix only while isCameraMoved() is false,
     * so a user who pans the map stops the recentering.
     */
    private void updateLocation(Location location) {
        Logger.logDebug(TAG3, "onLocationChangedWeakReference() | Latitude = " + location.getLatitude() +
                "; Longitude = " + location.getLongitude() + ";");
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        drawCurrentLocation(map.getGoogleMap());
        Logger.logDebug(TAG3, "onLocationChangedWeakReference() | userInteractedWithMap = " + map.isCameraMoved());
        if (map.getLastZoom() == -1) {
            map.moveToLocation(currentLocation);
            map.listenToCameraChanges();
        }
        // Center the map if the user has not intervened
        if (!map.isCameraMoved()) {
            map.moveToLocation(currentLocation);
        }
    }

    /**
     * In add mode a missing helper or a null location list draws nothing. In edit mode a missing
     * position shows the create-error dialog instead of a circle.
     */
    private void drawGeoFences(com.google.android.gms.maps.c map) {
        if ((addMode)) {
            if (geoFenceHelper != null && geoFenceHelper.getProgramLocations() != null) {
                for (LatLng latLng : geoFenceHelper.getProgramLocations()) {
                    map.a(GeofenceCircles.createGrayCircle(DorneviaBeyondApp.getInstance().getApplicationContext(), latLng));
                }
            }
        } else {
            if (geoFence != null && geoFence.getPosition() != null) {
                map.a(GeofenceCircles.createBlueCircle(DorneviaBeyondApp.getInstance().getApplicationContext(), geoFence.getPosition()));
            } else {
                activity.showDialog(LocationUnavailableDialog.newInstance(
                        activity.getBaseContext().getString(R.string.programs_addgeofence_createerror_title),
                        activity.getBaseContext().getString(R.string.programs_addgeofence_createerror)));
            }
        }
    }

    /**
     * The marker is dashed blue when isClearOf(currentLocation, programLocations, false) is true
     * and dashed red otherwise. onClick makes its own check with true as the third argument, so
     * the colour and the add check can differ.
     */
    private void drawCurrentLocation(com.google.android.gms.maps.c map) {
        if (currentMarker != null) {
            currentMarker.a();
        }
        if (geoFenceHelper.isClearOf(currentLocation, geoFenceHelper.getProgramLocations(), false)) {
            currentMarker = map.a(GeofenceCircles.createDashedBlueCircle(DorneviaBeyondApp.getInstance().getApplicationContext(), currentLocation));
        } else {
            currentMarker = map.a(GeofenceCircles.createDashedRedCircle(DorneviaBeyondApp.getInstance().getApplicationContext(), currentLocation));
        }
    }

    /**
     * Asks the map's GoogleMap for a Location through b(). Any exception, such as a null location,
     * is swallowed and gives null, which onClick treats as "no location".
     */
    private LatLng getCurrentLatLng() {
        LatLng currentLatLng = null;
        try {
            Location loc = this.map.getGoogleMap().b();
            currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        } catch (Exception e) {
        }
        return currentLatLng;
    }

    /**
     * The button is looked up and wired only once. Every call sets both addMode and the text from
     * geoFence, and onClick later branches by comparing that text with the remove string.
     */
    private void updateEditButton() {
        if (editButton == null) {
            editButton = (TextView) toolbar.findViewById(R.id.toolbar_edit);
            editButton.setOnClickListener(this);
        }

        editButton.setVisibility(View.VISIBLE);
        // Edit button shows add text if marker is not registered
        if (geoFence.getPosition() == null) {
            addMode = true;
            editButton.setText(R.string.programs_addgeofence_add);
        } else {
            addMode = false;
            editButton.setText(R.string.programs_editgeofence_remove);
        }
    }

    private void connectApiClient() {
        // When apiClient is null or e() is false, a new client is built with this screen as both
        // listener types and j.a, a new request is set up, and b() is called. Otherwise d() is
        // called only when f() is false.
        if (apiClient == null || !apiClient.e()) {
            Logger.logDebug(TAG3, "PERMISSION | setGoogleApiClient() not connected");
            if (apiClient == null) {
                Logger.logDebug(TAG3, "setGoogleApiClient() | CONNECT mGoogleApiClient is NULL");
            }
            if (apiClient != null && apiClient.e()) {
                Logger.logDebug(TAG3, "setGoogleApiClient() | CONNECT mGoogleApiClient.isConnected() = " + apiClient.e());
            }
            apiClient = new e.a(DorneviaBeyondApp.getInstance().getApplicationContext())
                    .a((e.c) this)
                    .a((e.b) this)
                    .a(j.a)
                    .b();

            locationRequest = new LocationRequest();
            locationRequest.a(500L);
            locationRequest.b(500L);
            locationRequest.a(102);

            apiClient.b();
        } else if (!apiClient.f()) {
            Logger.logDebug(TAG3, "setGoogleApiClient() | RECONNECT mGoogleApiClient.isConnecting() = " + apiClient.f());
            apiClient.d();
            Logger.logDebug(TAG3, "PERMISSION | setGoogleApiClient() !mGoogleApiClient.isConnecting()");
        }
    }

    /**
     * Turns off the my-location layer and button and clears the map. It does nothing if the map
     * has not been bound yet.
     */
    private void stopMapEvents2() {
        if (map != null) {
            Logger.logDebug(TAG3, "stopMapEvents() | disable my location, clear map");
            map.setMyLocationEnabled(false);
            map.setMyLocationButtonEnabled(false);
            map.clearMap();
            Logger.logDebug(TAG3, "PERMISSION | stopMapEvents()");
        } else {
            Logger.logDebug(TAG3, "PERMISSION | stopMapEvents() mGeoFenceMap is NULL");
        }
    }

    public void stopLocationUpdates() {
        // Acts only when e() or f() is true, and passes the tracker to j.b.a only when e() is
        // true. It then removes both listeners, calls c() and nulls the field, so the next
        // connectApiClient builds a fresh client.
        if (apiClient != null && (apiClient.e() || apiClient.f())) {
            Logger.logDebug(TAG3, "stopLocationChangeUpdates() | remove location updates, unregister and disconnect");
            if (apiClient.e()) {
                j.b.a(apiClient, locationTracker);
            }
            apiClient.a((e.b) AddLocationVm.this);
            apiClient.b(AddLocationVm.this);
            apiClient.c();
            apiClient = null;
            Logger.logDebug(TAG3, "PERMISSION | stopLocationChangeUpdates()");
        } else {
            Logger.logDebug(TAG3, "PERMISSION | stopLocationChangeUpdates() mGoogleApiClient is NULL or NOT connected");
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_edit:
                // The branch is chosen by the button's visible text, so the text set by
                // updateEditButton must match the remove string resource exactly.
                if (editButton.getText().toString().equals(activity.getBaseContext().getString(R.string.programs_editgeofence_remove))) {
                    activity.showRemoveLocationDialog2();
                } else {
                    // Add geofence
                    if (currentLocation == null)
                        currentLocation = getCurrentLatLng();

                    // A geofence is added only with a known location that isClearOf accepts.
                    // Otherwise the dialog explains the failure: location off, or a create error
                    // when location is on.
                    if (currentLocation != null && geoFenceHelper.isClearOf(currentLocation, geoFenceHelper.getProgramLocations(), true)) {
                        // There's no geofence around this location
                        geoFenceHelper.addGeofence(currentLocation);
                    } else {
                        if (!PermissionUtils.isLocationEnabled(DorneviaBeyondApp.getInstance())) {
                            activity.showDialog(LocationUnavailableDialog.newInstance(
                                    activity.getBaseContext().getString(R.string.programs_addgeofence_locationerror_title),
                                    activity.getBaseContext().getString(R.string.programs_addgeofence_locationerror)));
                        } else {
                            activity.showDialog(LocationUnavailableDialog.newInstance(
                                    activity.getBaseContext().getString(R.string.programs_addgeofence_createerror_title),
                                    activity.getBaseContext().getString(R.string.programs_addgeofence_createerror)));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Re-reads the program from the intent rather than using the program field, and throws if that
     * extra is missing. The event type becomes "personal_program_geo_tagging" for personal
     * programs.
     */
    private void sendGeotaggingTrackingEvent2() {
        ProgramSettings ps = (ProgramSettings) activity.getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");
        String programType = "program_geo_tagging";

        if (ps.isPersonal()) {
            programType = "personal_program_geo_tagging";
        }
        String programName = ProgramResources.getProgramDescription(DorneviaBeyondApp.getInstance(), ps);
        FalconEvent.customProgramEvent(programType, programName).track();
        Logger.logDebug(TAG3, "sendGeotaggingTrackingEvent() | programType = " + programType + "; programName = " + programName);
    }

    /**
     * Sent at the start of onStartScreen, so it fires each time the screen starts, not only when a
     * geofence is created.
     */
    private void sendGeotaggingOpenedTrackingEvent2() {
        ProgramSettings ps = (ProgramSettings) activity.getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");
        String programName = ProgramResources.getProgramDescription(DorneviaBeyondApp.getInstance(), ps);
        FalconEvent.programGeoTagging(programName).track();
        Logger.logDebug(TAG3, "sendGeotaggingOpenedTrackingEvent() | programName = " + programName);
    }
}
