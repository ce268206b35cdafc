// Stand-in for the obfuscated name of play-services-location's LocationListener (a = onLocationChanged).
package com.google.android.gms.location;

import android.location.Location;

public interface i extends LocationListener {

    void a(Location location);

    @Override
    default void onLocationChanged(Location location) {
        a(location);
    }
}
