// Stand-in for the obfuscated name of play-services-maps' VisibleRegion (e = latLngBounds).
package com.google.android.gms.maps.model;

public final class k {

    public final LatLngBounds e;

    public k(LatLngBounds bounds) {
        this.e = bounds;
    }
}
