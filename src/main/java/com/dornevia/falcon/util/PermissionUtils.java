/*
 * Static helpers that check Android runtime permissions and location providers and start
 * permission requests from a support Fragment. Each request uses its own request code, so the
 * Fragment's result callback can tell location and storage answers apart through isLocationResult
 * and isStorageResult.
 */
package com.dornevia.falcon.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dornevia.falcon.service.logging.Logger;

public class PermissionUtils {
    public static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * The two request codes must stay distinct, or isLocationResult and isStorageResult could not
     * tell the answers apart.
     */
    public static final int LOCATION_PERMISSIONS_REQUEST_CODE = 4321;
    public static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4320;

    private PermissionUtils() {
    }

    public static boolean isLocationResult(int requestCode) {
        return LOCATION_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    /**
     * Each provider check has its own try, so an exception from one still lets the other count.
     * Returns true when either GPS or network location is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Logger.logError("IsLocationEnabled", ex.getLocalizedMessage(), ex);
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Logger.logError("IsLocationEnabled", ex.getLocalizedMessage(), ex);
        }

        return gpsEnabled || networkEnabled;

    }

    /**
     * Any result other than PERMISSION_GRANTED gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always returns false. When read storage is not granted it starts the request, and the answer
     * arrives later under STORAGE_PERMISSIONS_REQUEST_CODE; when it is already granted nothing
     * happens.
     */
    public static boolean requestStoragePermission(Fragment activity) {
        if (!hasPermission(activity.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Request permission
            activity.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
        }

        return false;
    }

    public static boolean isStorageResult(int requestCode) {
        return STORAGE_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    /**
     * Returns true only when coarse location is already granted. Otherwise it asks for coarse and
     * fine location and returns false, and the answer arrives later under LOCATION_PERMISSIONS_REQUEST_CODE.
     */
    public static boolean requestLocationPermission(Fragment activity) {
        // Only coarse location is tested, but fine location is requested alongside it.
        if (!hasPermission(activity.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Request permission
            activity.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST_CODE);
            Logger.logDebug(TAG,"PERMISSION | checkAndRequestLocationPermissions() PERMISSION REQUESTED!");
        } else {
            return true;
        }

        return false;
    }
}
