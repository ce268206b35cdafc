// Stand-in for play-services-location's LocationRequest (a, b are its obfuscated setters).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        // Negative values are kept here; the library's setters throw IllegalArgumentException for
        // them.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest a(long millis) {
        return setInterval(millis);
    }

    public LocationRequest b(long millis) {
        return setFastestInterval(millis);
    }

    public LocationRequest a(int priority) {
        return setPriority(priority);
    }
}
