// Stand-in for the obfuscated name of play-services-maps' CircleOptions (a = center, radius, strokeColor; b = fillColor).
package com.google.android.gms.maps.model;

public class d extends CircleOptions {

    public d a(LatLng center) {
        center(center);
        return this;
    }

    public d a(double radius) {
        radius(radius);
        return this;
    }

    public d a(int color) {
        strokeColor(color);
        return this;
    }

    public d b(int color) {
        fillColor(color);
        return this;
    }
}
