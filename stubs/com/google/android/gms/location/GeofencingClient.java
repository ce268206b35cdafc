// Stand-in for play-services-location's GeofencingClient: watches the platform LocationManager and fires a fence's PendingIntent when a fix enters its circle.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    // Fences live as long as the process, as they outlive the app's components in Play services.
    private static final List<Fence> fences = new ArrayList<>();
    private static android.location.LocationListener monitor;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new SecurityException("Geofencing needs ACCESS_FINE_LOCATION"));
        }
        long now = SystemClock.elapsedRealtime();
        synchronized (fences) {
            // Any number of fences is kept here, where Play services refuses more than 100 active
            // fences per app. Because the list is static, the fences are also lost when the
            // process ends, while Play services keeps them after that.
            for (Geofence geofence : request.geofences) {
                CircularGeofence circle = (CircularGeofence) geofence;
                removeFence(circle.requestId);
                long expiresAt = circle.expirationDuration < 0 ? Long.MAX_VALUE : now + circle.expirationDuration;
                fences.add(new Fence(circle, pendingIntent, expiresAt));
            }
            startMonitor(context);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            for (String requestId : requestIds) {
                removeFence(requestId);
            }
            if (fences.isEmpty()) {
                stopMonitor(context);
            }
        }
        return Tasks.forResult(null);
    }

    private static void removeFence(String requestId) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            if (it.next().geofence.requestId.equals(requestId)) {
                it.remove();
            }
        }
    }

    private static void startMonitor(final Context context) {
        if (monitor != null) {
            return;
        }
        monitor = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                checkFences(context, location);
            }
        };
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Each non-passive provider reports as often as it can, and only ENTER is ever
                // sent; Play services also reports EXIT and DWELL transitions, which never occur
                // here.
                locationManager.requestLocationUpdates(provider, 0L, 0f, monitor, Looper.getMainLooper());
            }
        }
    }

    private static void stopMonitor(Context context) {
        if (monitor != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(monitor);
            monitor = null;
        }
    }

    private static void checkFences(Context context, Location location) {
        Map<PendingIntent, List<CircularGeofence>> entered = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        synchronized (fences) {
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                // A fence is dropped only when a fix arrives after its deadline, while Play
                // services removes expired fences on its own.
                if (now >= fence.expiresAt) {
                    it.remove();
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.geofence.latitude, fence.geofence.longitude, distance);
                boolean inside = distance[0] <= fence.geofence.radius;
                if (inside && !fence.inside && (fence.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    if (!entered.containsKey(fence.pendingIntent)) {
                        entered.put(fence.pendingIntent, new ArrayList<CircularGeofence>());
                    }
                    entered.get(fence.pendingIntent).add(fence.geofence);
                }
                fence.inside = inside;
            }
        }
        for (Map.Entry<PendingIntent, List<CircularGeofence>> entry : entered.entrySet()) {
            try {
                entry.getKey().send(context, 0, GeofencingEvent.toIntent(Geofence.GEOFENCE_TRANSITION_ENTER, entry.getValue()));
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent takes its fences with it.
                synchronized (fences) {
                    for (CircularGeofence geofence : entry.getValue()) {
                        removeFence(geofence.requestId);
                    }
                }
            }
        }
        synchronized (fences) {
            if (fences.isEmpty()) {
                stopMonitor(context);
            }
        }
    }

    private static final class Fence {

        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Fence(CircularGeofence geofence, PendingIntent pendingIntent, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }
}
