// Stand-in for play-services-location's GeofencingRequest and its Builder.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public static final class Builder {

        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            // This builds even with no geofence, where the library's build throws
            // IllegalArgumentException.
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
