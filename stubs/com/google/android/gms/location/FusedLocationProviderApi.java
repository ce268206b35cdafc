// Stand-in for play-services-location's FusedLocationProviderApi (LocationServices.FusedLocationApi, obfuscated j.b): requests through a GoogleApiClient.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.e;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, LocationCallback> callbacks = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** requestLocationUpdates(client, request, listener), delivered on the calling thread's looper. */
    public void a(e client, LocationRequest request, final LocationListener listener) {
        // Nothing is returned here, where the library's requestLocationUpdates returns a
        // PendingResult; the Task from the client call below, which may hold a SecurityException,
        // is dropped.
        a(client, listener);
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                if (location != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        synchronized (callbacks) {
            callbacks.put(listener, callback);
        }
        new FusedLocationProviderClient(client.getContext()).requestLocationUpdates(request, callback, Looper.myLooper());
    }

    /** removeLocationUpdates(client, listener). */
    public void a(e client, LocationListener listener) {
        LocationCallback callback;
        synchronized (callbacks) {
            callback = callbacks.remove(listener);
        }
        if (callback != null) {
            new FusedLocationProviderClient(client.getContext()).removeLocationUpdates(callback);
        }
    }
}
