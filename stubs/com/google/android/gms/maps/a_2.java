// Stand-in for the obfuscated name of play-services-maps' CameraUpdate (the _2 is a decompiler rename).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class a_2 extends CameraUpdate {

    a_2(LatLng target, float zoom) {
        super(target, zoom);
    }
}
