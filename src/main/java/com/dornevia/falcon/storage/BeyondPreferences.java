/*
 * Stores app settings in a private SharedPreferences file chosen by app mode and named mode +
 * "_beyond_preferences"; AppConfig.serverMode picks the file for every typed read and write.
 * Primitives go through typed get and put helpers, objects are saved as Gson JSON with a Location
 * adapter, and writes use apply. Construction compares the stored storage version with
 * defaultVersion, runs migrate on a mismatch and then records defaultVersion.
 * saveLastKnownLocation reads the stored LocationInfo, updates its start or end point according to
 * the connection state, and writes it back under one key.
 */
package com.dornevia.falcon.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.service.Logging;
import com.dornevia.falcon.location.json.LocationJsonAdapter;
import com.dornevia.falcon.location.model.LocationInfo;

import java.util.Date;

public class BeyondPreferences {
    /**
     * This is the current storage layout version, written to the default file on each
     * construction.
     */
    public static int defaultVersion = 0;

    private static final String logTag = BeyondPreferences.class.getSimpleName();

    private Context context;

    public BeyondPreferences(Context context) {
        this.context = context;

        // When the key is absent the default comes back, so a fresh install counts as current and
        // skips migrate; for example, stored 0 with defaultVersion 0 migrates nothing.
        int savedVersion = getInt2("beyond_storage_version", defaultVersion);

        if (savedVersion != defaultVersion) {
            migrate(savedVersion, defaultVersion);
        }

        // The version is written on every construction, even when unchanged, after any migration
        // has run.
        putInt2("beyond_storage_version", defaultVersion);
    }

    /**
     * A new Gson is built on each call, with LocationJsonAdapter handling Location fields in every
     * object read and write.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Location.class, new LocationJsonAdapter())
                .create();
    }

    private SharedPreferences getPreferences(AppConfig.AppMode prefMode) {
        // For example, AppMode.DEMO maps to the file "DEMO_beyond_preferences".
        String preferenceName = prefMode.name() + "_beyond_preferences";
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private SharedPreferences getDefaultPreferences() {
        return getPreferences(AppConfig.serverMode);
    }

    private void migrate(int savedVersion, int newVersion) {
        // No migration steps are defined yet
    }

    public Boolean getBoolean2(String key, boolean defaultValue) {
        return getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public <T> T getObject3(String key, Class<T> clazz) {
        return getObject2(key, clazz, null);
    }

    /**
     * A missing key yields a null string, which Gson turns into null, so the default is returned;
     * a stored JSON null does the same. Malformed JSON is logged at debug level and also falls
     * back to the default, while other exceptions propagate.
     */
    public <T> T getObject2(String key, Class<T> clazz, T defaultValue) {
        T result = null;
        try {
            String savedState;
            savedState = getDefaultPreferences().getString(key, null);
            result = getGson().fromJson(savedState, clazz);
        } catch (JsonSyntaxException e) {
            String exceptionMessage = "getObject() exception = " + e.getMessage();
            Logging.logDebug(logTag, exceptionMessage);
        }

        return result != null ? result : defaultValue;
    }

    /**
     * Clears the DEMO file whatever the current server mode is; apply writes in the background.
     */
    public void clearDemoPreferences() {
        SharedPreferences preferences;
        preferences = getPreferences(AppConfig.AppMode.DEMO);
        preferences.edit().clear().apply();
    }

    public void saveLastKnownLocation(Location location, Date date, ConnectionState connectionState) {
        // The stored record is merged rather than replaced: Right states update the end point,
        // Left states update the start point, and TwoOfTwo sets both to the same location and
        // date.
        LocationInfo lastKnownLocation = getLastKnownLocation();

        // A new record made from a OfOne state gets the last flag true, and one made from an OfTwo
        // or TwoOfTwo state gets false; updates never change that flag.
        if (connectionState == ConnectionState.RightOfOne) {
            if (lastKnownLocation == null) {
                lastKnownLocation = new LocationInfo(
                        null,
                        location,
                        null,
                        date,
                        true);
            } else {
                lastKnownLocation.setEndLocation(location);
                lastKnownLocation.setEndTime(date);
            }
        } else if (connectionState == ConnectionState.LeftOfOne) {
            if (lastKnownLocation == null) {
                lastKnownLocation = new LocationInfo(
                        location,
                        null,
                        date,
                        null,
                        true
                );
            } else {
                lastKnownLocation.setStartLocation(location);
                lastKnownLocation.setStartTime(date);
            }
        } else if (connectionState == ConnectionState.LeftOfTwo) {
            if (lastKnownLocation == null) {
                lastKnownLocation = new LocationInfo(
                        location,
                        null,
                        date,
                        null,
                        false
                );
            } else {
                lastKnownLocation.setStartLocation(location);
                lastKnownLocation.setStartTime(date);
            }
        } else if (connectionState == ConnectionState.RightOfTwo) {
            if (lastKnownLocation == null) {
                lastKnownLocation = new LocationInfo(
                        null,
                        location,
                        null,
                        date,
                        false
                );
            } else {
                lastKnownLocation.setEndLocation(location);
                lastKnownLocation.setEndTime(date);
            }
        } else if (connectionState == ConnectionState.TwoOfTwo) {
            if (lastKnownLocation == null) {
                lastKnownLocation = new LocationInfo(
                        location,
                        location,
                        date,
                        date,
                        false
                );
            } else {
                lastKnownLocation.setEndLocation(location);
                lastKnownLocation.setEndTime(date);

                lastKnownLocation.setStartLocation(location);
                lastKnownLocation.setStartTime(date);
            }
        }

        // The record stays null only when nothing was stored and the state matched no branch, and
        // then nothing is written. An existing record is rewritten even when no branch changed it.
        if (lastKnownLocation != null) {
            putObject("find_my_ha_last_known_location", lastKnownLocation);
        }
    }

    public void remove2(String key) {
        SharedPreferences preferences = getDefaultPreferences();
        // The contains check skips creating an editor when the key is absent.
        if (preferences.contains(key)) {
            preferences.edit().remove(key).apply();
        }
    }

    public void putInt2(String key, int value) {
        getDefaultPreferences().edit().putInt(key, value).apply();
    }

    /**
     * The value is unboxed for putLong, so it must be non-null.
     */
    public void putLong2(String key, Long value) {
        getDefaultPreferences().edit().putLong(key, value).apply();
    }

    public void putObject(String key, Object object) {
        String serializedState = getGson().toJson(object);
        getDefaultPreferences().edit().putString(key, serializedState).apply();
    }

    public void setHaConnected(boolean value) {
        putBoolean2("ha_has_been_connected", value);
    }

    /**
     * value is the default returned when the key is absent.
     */
    public int getInt2(String key, int value) {
        return getDefaultPreferences().getInt(key, value);
    }

    public LocationInfo getLastKnownLocation() {
        return getObject3("find_my_ha_last_known_location", LocationInfo.class);
    }

    /**
     * An absent key reads as 0, so a stored 0 and a missing key look the same.
     */
    public Long getLong2(String key) {
        return getDefaultPreferences().getLong(key, 0);
    }

    public void putBoolean2(String key, boolean value) {
        getDefaultPreferences().edit().putBoolean(key, value).apply();
    }

    public void setAdjustmentsMade(boolean adjustmentsMade) {
        putBoolean2("adjustments_made", adjustmentsMade);
    }

    public void setGeofenceCreated(boolean geofenceCreated) {
        putBoolean2("geofence_created", geofenceCreated);
    }

    public void setProgramSaved(boolean programSaved) {
        putBoolean2("program_saved", programSaved);
    }

    public void setProgramsChanged(boolean programsChanged) {
        putBoolean2("programs_changed", programsChanged);
    }

    /**
     * An absent key reads as false.
     */
    public Boolean getFlag(String key) {
        return getBoolean2(key, false);
    }

    public boolean isHaConnected() {
        return getBoolean2("ha_has_been_connected", false);
    }

    public boolean isAdjustmentsMade() {
        return getFlag("adjustments_made");
    }
}
