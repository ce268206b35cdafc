// Stand-in for the obfuscated name of play-services-maps' CameraUpdateFactory (a = newLatLngZoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b {

    private b() {
    }

    public static a_2 a(LatLng latLng, float zoom) {
        return new a_2(latLng, zoom);
    }
}
