// Stand-in for the obfuscated name of play-services-maps' BitmapDescriptorFactory (a(float) = defaultMarker(hue)).
package com.google.android.gms.maps.model;

public final class b {

    private b() {
    }

    public static BitmapDescriptor a(float hue) {
        return new BitmapDescriptor(hue);
    }
}
