// Stand-in for play-services-maps' Projection (a = getVisibleRegion): the region that the map view's size shows at the camera, in Web Mercator with 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.k;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /**
     * Unlike the real class, which gets the region from the map renderer, this stub works it out
     * from target and zoom alone, with no tilt, bearing or padding.
     */
    public k a() {
        double worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double x = (camera.target.longitude + 180.0) / 360.0 * worldSize;
        double y = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * worldSize;
        LatLng southwest = fromPoint(x - width / 2.0, y + height / 2.0, worldSize);
        LatLng northeast = fromPoint(x + width / 2.0, y - height / 2.0, worldSize);
        return new k(new LatLngBounds(southwest, northeast));
    }

    private static LatLng fromPoint(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
