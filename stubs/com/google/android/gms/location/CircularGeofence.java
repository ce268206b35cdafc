// Stand-in for Play services' internal geofence record: a circle, the transitions it reports and how long it lives.
package com.google.android.gms.location;

final class CircularGeofence implements Geofence {

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;

    CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius,
                     long expirationDuration) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
