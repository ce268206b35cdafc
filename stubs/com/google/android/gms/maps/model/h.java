// Stand-in for the obfuscated name of play-services-maps' MarkerOptions (a(LatLng) = position, a(float) = rotation).
package com.google.android.gms.maps.model;

public class h {

    LatLng position;
    float rotation;

    public h a(LatLng position) {
        this.position = position;
        return this;
    }

    public h a(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
