// Stand-in for play-services-location's SettingsClient: the settings are met when the platform has location turned on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (request.requests.isEmpty() || locationManager.isLocationEnabled()) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // This fails with a plain Exception here, where the library fails with a
        // ResolvableApiException that carries a resolution for the user.
        return Tasks.forException(new Exception("Location settings are not satisfied: location is turned off"));
    }
}
