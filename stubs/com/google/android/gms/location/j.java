// Stand-in for the obfuscated name of play-services-location's LocationServices (a = API, b = FusedLocationApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class j {

    public static final Api a = new Api("LocationServices.API");

    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();

    private j() {
    }
}
