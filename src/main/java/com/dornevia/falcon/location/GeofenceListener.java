/*
 * Callbacks GeofenceManager uses to report added fences, errors, finished registration and nearby
 * positions.
 */
package com.dornevia.falcon.location;

import com.google.android.gms.maps.model.LatLng;

public interface GeofenceListener {

    void onGeofenceAdded(LatLng geofenceAdded);

    void onError(String error);

    void onRegistrationSuccess();

    void onNearby();
}
