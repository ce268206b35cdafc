// Stand-in for play-services-maps' MapView: a plain view that holds a GoogleMap stand-in and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    /** The map is handed over on the main thread, as the real view does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    if (map == null) {
                        map = new GoogleMap(MapView.this);
                    }
                    callback.onMapReady(map);
                }
            }
        });
    }
}
