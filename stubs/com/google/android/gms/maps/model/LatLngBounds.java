// Stand-in for play-services-maps' LatLngBounds (a = southwest, b = northeast, obfuscated field names).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng a;
    public final LatLng b;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.a = southwest;
        this.b = northeast;
    }
}
