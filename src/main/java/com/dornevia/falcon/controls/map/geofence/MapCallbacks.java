/*
 * Receives BaseMapFragment events: the map is ready, connectivity changed, or location permission
 * was denied, once or for good.
 */
package com.dornevia.falcon.controls.map.geofence;

import com.google.android.gms.maps.GoogleMap;

public interface MapCallbacks {

    void onGoogleMapReady(GoogleMap googleMap);

    void onConnectivityChanged(boolean isConnected);

    void onPermissionDenied();

    void onPermissionDeniedForever();

    interface StatusListener {
        void onStatusChanged(int status);
    }
}
