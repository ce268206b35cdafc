// Stand-in for play-services-maps' GoogleMap: a renderer that draws nothing; it keeps its camera, circles and markers and calls back as the real one does.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.h;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap extends c {

    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<com.google.android.gms.maps.model.c> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = 1;
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM);
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private OnCameraChangeListener cameraChangeListener;
    private c_2 cameraIdleListener;
    private d infoWindowClickListener;
    private e markerClickListener;
    private android.location.LocationListener myLocationListener;
    private Location myLocation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** The my-location layer follows the platform's location providers while it is on. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && myLocationListener == null) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            myLocationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };
            for (String provider : locationManager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                        myLocation = last;
                    }
                    locationManager.requestLocationUpdates(provider, 0L, 0f, myLocationListener, Looper.getMainLooper());
                }
            }
        } else if (!enabled && myLocationListener != null) {
            locationManager.removeUpdates(myLocationListener);
            myLocationListener = null;
            myLocation = null;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        circles.clear();
        markers.clear();
        infoWindowMarker = null;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    @Override
    public com.google.android.gms.maps.model.c a(CircleOptions options) {
        com.google.android.gms.maps.model.c circle = new com.google.android.gms.maps.model.c(options, circles);
        circles.add(circle);
        return circle;
    }

    @Override
    public Marker a(h options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /** Moves the camera at once; the camera listeners hear of it on the main thread. */
    @Override
    public void a(CameraUpdate update) {
        // The zoom is held to 2–21 here, while the library's limits vary with the map type and the
        // place.
        final CameraPosition position = new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.a();
                }
            }
        });
    }

    @Override
    public void a(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void a(d listener) {
        infoWindowClickListener = listener;
    }

    @Override
    public void a(c_2 listener) {
        cameraIdleListener = listener;
    }

    @Override
    public void a(e listener) {
        // These listeners are only stored: with no touch handling, neither the marker click
        // listener nor the info-window click listener is ever called here, unlike the library,
        // which calls them on taps.
        markerClickListener = listener;
    }

    @Override
    public void a() {
        clear();
    }

    /** The my-location layer's latest fix, null while the layer is off or has none. */
    @Override
    public Location b() {
        return myLocation;
    }

    @Override
    public Projection d() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    /** Marker's stand-in calls this: one info window at a time, built by the adapter. */
    public void showInfoWindow(Marker marker) {
        // Without an adapter, or when both adapter methods return null, no window counts as shown
        // here. The library instead falls back to its default window, which shows the marker's
        // title and snippet.
        if (markers.contains(marker) && infoWindowAdapter != null
                && (infoWindowAdapter.getInfoWindow(marker) != null || infoWindowAdapter.getInfoContents(marker) != null)) {
            infoWindowMarker = marker;
        }
    }

    /** Marker's stand-in calls this. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
    }

    /** Marker's stand-in calls this. */
    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
