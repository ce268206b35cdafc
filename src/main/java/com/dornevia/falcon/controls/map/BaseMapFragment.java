/*
 * Hosts a MapView in a support Fragment, forwards the fragment lifecycle to it, and reports map
 * readiness, connectivity and location-permission denial to the MapCallbacks given through
 * setMapCallbacks. onStart runs checkLocationPermission, which either starts loading through
 * getMapAsync or records that permission was asked; the permission result then loads the map or
 * calls a denial callback. onMapReady stores the GoogleMap, switches it to satellite type, reports
 * the current connectivity and hands the map to the callbacks. While the fragment is resumed a
 * broadcast receiver reports network changes, and onDestroy releases the callbacks, the map and
 * the view.
 */
package com.dornevia.falcon.controls.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.controls.map.geofence.MapCallbacks;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.util.PermissionUtils;

public class BaseMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String logTag = BaseMapFragment.class.getSimpleName();

    /**
     * Created in onCreateView and set to null in releaseMap; every later use checks for null, so
     * calls after onDestroy do nothing.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs, so the location setters and getGoogleMap have no effect or
     * return null before the map is ready.
     */
    private GoogleMap googleMap;
    /**
     * The denial paths and onMapReady call this without a null check, so it must be set before the
     * map becomes ready or a permission is denied.
     */
    private MapCallbacks beyondCallbacks;

    /**
     * Built once and reused, so each onResume registers the same receiver object again.
     */
    private BroadcastReceiver mConnectivityReceiver;

    /**
     * Subclasses can set this before calling super.onStart; when false the map loads without
     * asking, and a denial still loads it.
     */
    protected boolean permissionRequired = true;
    private boolean permissionAsked = false;
    private boolean mapLoaded = false;

    /**
     * Called from onDestroy, so callbacks are dropped and the map view is destroyed when the
     * fragment is destroyed.
     */
    private void releaseMap() {
        // Dropping the callbacks first means any later connectivity check finds null and reports
        // nothing.
        if (beyondCallbacks != null) {
            beyondCallbacks = null;
            Logger.logDebug(logTag, "handleMapMemoryWoes() | mBeyondMapCallbacks = null");
        }

        if (googleMap != null) {
            // Turns off the my-location layer and its button and removes every overlay, but the
            // googleMap field itself is kept.
            googleMap.setMyLocationEnabled(false);
            Logger.logDebug(logTag, "handleMapMemoryWoes() |setMyLocationEnabled(false)");
            if (googleMap.getUiSettings() != null) {
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                Logger.logDebug(logTag, "handleMapMemoryWoes() | setMyLocationButtonEnabled(false)");
            }
            googleMap.clear();
        }

        if (mapView != null) {
            mapView.onDestroy();
            Logger.logDebug(logTag, "handleMapMemoryWoes() | mMapView.onDestroy()");
            // Clearing the field turns loadMap and the lifecycle forwards into no-ops from here
            // on.
            mapView = null;
        }
    }

    private void registerConnectivityReceiver() {
        //Register connectivity change listener
        if (mConnectivityReceiver == null) {
            mConnectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    checkInternetConnection(context);
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers on the hosting activity, so the fragment must be attached when onResume runs.
        getActivity().registerReceiver(mConnectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        // The receiver stays non-null after unregistering, so this only skips when it was never
        // created.
        if (mConnectivityReceiver != null) {
            getActivity().unregisterReceiver(mConnectivityReceiver);
        }
    }

    /**
     * Turns the active network into one boolean: no active network reports false, otherwise
     * isConnected() is passed on; nothing is reported when no callbacks are set.
     */
    private void checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            Logger.logDebug(logTag, "checkForInternetConnection() | activeNetwork.isConnected() == " + activeNetwork.isConnected());
            if (beyondCallbacks != null) {
                beyondCallbacks.onConnectivityChanged(activeNetwork.isConnected());
            }
        } else {
            Logger.logDebug(logTag, "checkForInternetConnection() | No active network");

            if (beyondCallbacks != null) {
                beyondCallbacks.onConnectivityChanged(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.beyound_map_layout, container, false);

        mapView = (MapView) v.findViewById(R.id.mapview);
        // The saved state must reach the MapView before it gets any other lifecycle call.
        mapView.onCreate(savedInstanceState);

        Logger.logDebug(logTag, "PERMISSION | onCreateView()");

        return v;
    }

    /**
     * If the request returns true on a first attempt, the map loads and permissionAsked stays
     * false; if it returns false, permissionAsked becomes true and later calls only check whether
     * coarse location is now granted.
     */
    public void checkLocationPermission() {
        if (permissionRequired){
            // The permission request is attempted only once per fragment instance; after that the
            // map loads only once the permission has been granted.
            if (!permissionAsked && PermissionUtils.requestLocationPermission(this)) {
                loadMap();
            } else if (permissionAsked && ContextCompat.checkSelfPermission(DorneviaBeyondApp.getInstance(),
                    "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                loadMap();
            } else {
                permissionAsked = true;
            }
        } else {
            loadMap();
        }
    }

    /**
     * Request permission callback. If permission granted, the map is loaded, otherwise the
     * according callback methods are called
     *
     * @param requestCode  The request code passed in
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link  PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results that PermissionUtils recognises as location requests are handled.
        if (PermissionUtils.isLocationResult(requestCode)) {
            // Only the first grant result is read; an empty array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.logDebug(logTag, "onRequestPermissionsResult() PERMISSION | PERMISSION_GRANTED");
                loadMap();
            } else {
                Logger.logDebug(logTag, "onRequestPermissionsResult() PERMISSION | PERMISSION_DENIED");

                if (permissionRequired) {
                    // A denial with no rationale to show is reported as permanent, otherwise as an
                    // ordinary denial.
                    if (!shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                        Logger.logDebug(logTag, "onRequestPermissionsResult() PERMISSION | PermissionDeniedNeverAskAgain");
                        beyondCallbacks.onPermissionDeniedForever();
                    } else {
                        Logger.logDebug(logTag, "onRequestPermissionsResult() PERMISSION | PermissionDenied");
                        beyondCallbacks.onPermissionDenied();
                    }
                } else {
                    loadMap();
                }
            }
        }
    }

    /**
     * Manipulates the map when it's available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null) {
            // Connectivity is reported before the map is stored and handed over, so callbacks see
            // it first.
            checkInternetConnection(DorneviaBeyondApp.getInstance());
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            googleMap = map;
            beyondCallbacks.onGoogleMapReady(googleMap);
        }
    }

    /**
     * Replaces any earlier callbacks; releaseMap clears them again.
     */
    public void setMapCallbacks(MapCallbacks callbacks) {
        beyondCallbacks = callbacks;
    }

    public void setMyLocationButtonEnabled(boolean isEnabled) {
        if (googleMap != null && googleMap.getUiSettings() != null) {
            Logger.logDebug(logTag, "setMyLocationButtonEnabled() | isEnabled = " + isEnabled);
            googleMap.getUiSettings().setMyLocationButtonEnabled(isEnabled);
        }
    }

    /**
     * The map arrives later through onMapReady; onStart may call this again on each start.
     */
    public void loadMap() {
        if (mapView != null) {
            // Does nothing when the map view was already released in onDestroy.
            mapView.getMapAsync(this);
        }
    }

    /**
     * The lint check is suppressed, so the caller must make sure location permission is granted
     * before enabling.
     */
    @SuppressWarnings({"MissingPermission"})
    public void setMyLocationEnabled(boolean isEnabled) {
        if (googleMap != null) {
            Logger.logDebug(logTag, "setMyLocationEnabled() | isEnabled = " + isEnabled);
            googleMap.setMyLocationEnabled(isEnabled);
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug(logTag, "PERMISSION | onStart()");

        // Runs on every start, so returning to the fragment can request permission again or reload
        // the map.
        checkLocationPermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.logDebug(logTag, "PERMISSION onSaveInstanceState()");
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            Logger.logDebug(logTag, "onDestroyView() | + mMapView != null");
            // Only detaches the MapView from its parent; the view itself is destroyed later in
            // onDestroy.
            ViewParent viewParent = mapView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mapView);
                Logger.logDebug(logTag, "onDestroyView() | remove mMapView");
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
            Logger.logDebug(logTag, "onLowMemory() | mMapView.onLowMemory()");
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            // The MapView is resumed before super.onResume, and the receiver registration here is
            // balanced by the unregister in onPause.
            mapView.onResume();
            Logger.logDebug(logTag, "onResume() | mMapView.onResume()");
        }

        //Register connectivity change listener
        registerConnectivityReceiver();
        super.onResume();
    }

    @Override
    public void onPause() {
        //Unregister connectivity change listener
        unregisterConnectivityReceiver();
        // The receiver is unregistered before super.onPause, while the MapView is paused after it.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The map is released before super.onDestroy so the MapView is destroyed while the
        // fragment still holds it.
        releaseMap();
        super.onDestroy();
    }
}
