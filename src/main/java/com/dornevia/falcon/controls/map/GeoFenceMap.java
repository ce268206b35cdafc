/*
 * A BaseMapFragment that, once listenToCameraChanges registers it, records whether the camera zoom
 * has changed, and offers helpers to center on a point and to clear overlays. Each helper does
 * nothing until the map is ready and getGoogleMap returns non-null.
 */
package com.dornevia.falcon.controls.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dornevia.falcon.service.logging.Logger;

public class GeoFenceMap extends BaseMapFragment implements GoogleMap.OnCameraChangeListener {

    private static final String logTag = GeoFenceMap.class.getSimpleName();
    /**
     * Set on the first zoom change and never reset here.
     */
    private boolean cameraMoved = false;
    /**
     * Starts at -1 so the first camera change reported after registration differs and counts as a
     * move.
     */
    private float lastZoom = -1;

    @Override
    public void onCameraChange(CameraPosition camPos) {
        Logger.logDebug(logTag, "onCameraChange() | user interacted");
        // A pan at the same zoom leaves the flag unchanged.
        if (camPos.zoom != lastZoom) {
            lastZoom = camPos.zoom;
            cameraMoved = true;
        }
    }

    public void moveToLocation(LatLng latLng) {
        if (getGoogleMap() != null) {
            Logger.logDebug(logTag, "setCameraToLocation() | latitude = " + latLng.latitude + "; latLng.longitude = " + latLng.longitude + ";");
            // Centers on the point at the fixed zoom level 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            getGoogleMap().a(cameraUpdate);
        }
    }

    public void listenToCameraChanges() {
        if (getGoogleMap() != null) {
            getGoogleMap().setOnCameraChangeListener(this);
        }
    }

    public void clearMap() {
        if (getGoogleMap() != null) {
            getGoogleMap().clear();
            Logger.logDebug(logTag, "clearMap() | map cleared!");
        }
    }

    public boolean isCameraMoved() {
        return cameraMoved;
    }

    public float getLastZoom() {
        return lastZoom;
    }
}
