// Stand-in for play-services-maps' Marker: a marker kept by the map (its members are on g, its obfuscated name).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker extends g {

    public Marker(GoogleMap map, String id, h options) {
        super(map, id, options);
    }
}
