package com.dornevia.falcon.controls.map.geofence;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import java.lang.ref.WeakReference;

/**
 * Holds its delegate weakly so a registered location request does not keep the real listener
 * alive.
 */
public class WeakLocationListener implements LocationListener {

    private final WeakReference<LocationListener> listener;

    public WeakLocationListener(LocationListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The reference is read once, so the delegate cannot be collected between the check and the
        // call.
        final LocationListener delegate = listener.get();
        if (delegate != null) {
            // the listener is still alive
            delegate.onLocationChanged(location);
        }
    }
}
