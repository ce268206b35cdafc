// Stand-in for the obfuscated name of play-services-maps' Marker (a() = getId, a(BitmapDescriptor) = setIcon, b/c = show/hideInfoWindow, d = isInfoWindowShown).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class g {

    private final GoogleMap map;
    private final String id;
    private final LatLng position;
    private final float rotation;
    private BitmapDescriptor icon;

    g(GoogleMap map, String id, h options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
        this.rotation = options.rotation;
    }

    public String a() {
        return id;
    }

    /**
     * Only stores the icon, while the real setIcon changes the marker's image on the map.
     */
    public void a(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void b() {
        map.showInfoWindow((Marker) this);
    }

    public void c() {
        map.hideInfoWindow((Marker) this);
    }

    public boolean d() {
        return map.isInfoWindowShown((Marker) this);
    }
}
