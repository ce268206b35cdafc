// Stand-in for play-services-location's GeofencingEvent: read from the extras that GeofencingClient puts on the fired intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_ERROR_CODE = "gms_error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";
    private static final String EXTRA_TRANSITION_TYPES = "com.google.android.location.intent.extra.geofence_transition_types";
    private static final String EXTRA_LATITUDES = "com.google.android.location.intent.extra.geofence_latitudes";
    private static final String EXTRA_LONGITUDES = "com.google.android.location.intent.extra.geofence_longitudes";
    private static final String EXTRA_RADII = "com.google.android.location.intent.extra.geofence_radii";
    private static final String EXTRA_EXPIRATIONS = "com.google.android.location.intent.extra.geofence_expirations";

    private final int errorCode;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.triggeringGeofences = triggeringGeofences;
    }

    static Intent toIntent(int transition, List<CircularGeofence> geofences) {
        int count = geofences.size();
        String[] ids = new String[count];
        int[] types = new int[count];
        double[] latitudes = new double[count];
        double[] longitudes = new double[count];
        float[] radii = new float[count];
        long[] expirations = new long[count];
        for (int n = 0; n < count; n++) {
            CircularGeofence geofence = geofences.get(n);
            ids[n] = geofence.requestId;
            types[n] = geofence.transitionTypes;
            latitudes[n] = geofence.latitude;
            longitudes[n] = geofence.longitude;
            radii[n] = geofence.radius;
            expirations[n] = geofence.expirationDuration;
        }
        // No triggering location is put on the intent, so an event read from it has none, unlike
        // the library's event, which also gives the fix that caused the transition.
        return new Intent()
                .putExtra(EXTRA_ERROR_CODE, -1)
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_TRANSITION_TYPES, types)
                .putExtra(EXTRA_LATITUDES, latitudes)
                .putExtra(EXTRA_LONGITUDES, longitudes)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_EXPIRATIONS, expirations);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_ERROR_CODE) || intent.hasExtra(EXTRA_TRANSITION))) {
            return null;
        }
        List<Geofence> geofences = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            int[] types = intent.getIntArrayExtra(EXTRA_TRANSITION_TYPES);
            double[] latitudes = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] longitudes = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            long[] expirations = intent.getLongArrayExtra(EXTRA_EXPIRATIONS);
            geofences = new ArrayList<>();
            for (int n = 0; n < ids.length; n++) {
                geofences.add(new CircularGeofence(ids[n], types[n], latitudes[n], longitudes[n], radii[n], expirations[n]));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
