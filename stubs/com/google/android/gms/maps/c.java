// Stand-in for the obfuscated name of play-services-maps' GoogleMap; GoogleMap extends it with the real names.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;

public abstract class c {

    /** addCircle */
    public abstract com.google.android.gms.maps.model.c a(CircleOptions options);

    /** addMarker */
    public abstract g a(h options);

    /** moveCamera */
    public abstract void a(CameraUpdate update);

    /** setInfoWindowAdapter */
    public abstract void a(GoogleMap.InfoWindowAdapter adapter);

    /** setOnInfoWindowClickListener */
    public abstract void a(d listener);

    /** setOnCameraIdleListener */
    public abstract void a(c_2 listener);

    /** setOnMarkerClickListener */
    public abstract void a(e listener);

    /** clear */
    public abstract void a();

    /** getMyLocation */
    public abstract Location b();

    /** getProjection */
    public abstract Projection d();

    /** OnInfoWindowClickListener */
    public interface d {
        void a(g marker);
    }

    /** OnCameraIdleListener (the _2 is a decompiler rename) */
    public interface c_2 {
        void a();
    }

    /** OnMarkerClickListener */
    public interface e {
        boolean a(g marker);
    }
}
