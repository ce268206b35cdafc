/*
 * Stores a geofence position for one program in the app preferences and adds or removes the
 * matching Play services geofence. addGeofence saves the position and, when fine location is
 * granted, adds a 200 m enter-only fence. That fence's request id is the program's legacy level,
 * and its PendingIntent starts GeofenceIntentService. registerGeofences clears the saved position
 * and removes that fence. isClearOf and getProgramLocations check a candidate point against the
 * positions stored for a list of programs, and results reach the caller through the
 * GeofenceListener set with setListener.
 */
package com.dornevia.falcon.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.storage.BeyondPreferences;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager {

    protected final static String TAG = GeofenceManager.class.getSimpleName();
    /**
     * Programs whose stored positions getProgramLocations collects; a null list yields an empty
     * result.
     */
    private final List<ProgramSettings> programs;
    private final ProgramSettings program;
    private GeofencingClient geofencingClient;
    private final PendingIntent pendingIntent;
    private final Context context;
    private GeofenceListener listener;
    /**
     * Preferences entry for program. It is loaded once in the constructor and written back by
     * addGeofence and registerGeofences.
     */
    private GeoFence geofenceEntry;
    private BeyondPreferences geofenceRepository;


    public GeofenceManager(Context context, ProgramSettings programResource, List<ProgramSettings> userPrograms) {
        this.context = context;
        this.program = programResource;
        this.programs = userPrograms;
        geofencingClient = LocationServices.getGeofencingClient(context);
        // The field is still null at this point, so getPendingIntent builds the intent; later
        // calls return this cached one.
        pendingIntent = getPendingIntent();
        geofenceRepository = DorneviaBeyondApp.getInstance().getPreferences();
        geofenceEntry = GeoFence.load(this.program);

    }

    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(context, GeofenceIntentService.class);

        // Every geofence shares request code 0, so they all reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. It is mutable, as Play services fills in the
        // triggering fences.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private GeofencingRequest buildRequest(LatLng latLng) {
        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();
        Geofence geofence = buildGeofence(latLng);
        requestBuilder.addGeofence(geofence);
        return requestBuilder.build();
    }

    public Geofence buildGeofence(LatLng latLng) {
        String programName = "test";
        if (program != null) {
            // With a program, the request id is its legacy level as text, which removeGeofences
            // matches and GeofenceIntentService parses back to an int.
            programName = String.valueOf(program.getLegacyLevel());
        }
        // The 200 m radius matches the 200 used in isClearOf, and only entering the circle
        // triggers.
        return new Geofence.Builder()
                .setRequestId(programName)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setCircularRegion(latLng.latitude, latLng.longitude, 200).build();
    }

    /**
     * listener must be set before this call, because both callbacks use it without a null check.
     * The complete listener runs after the removal whether it succeeded or failed.
     */
    public void registerGeofences() {
        // The saved position is cleared before the removal runs, so the preferences change even if
        // the removal fails.
        geofenceEntry.setPosition(null);

        geofenceRepository.putObject(geofenceEntry.getKey(), geofenceEntry);

        List<String> requestIds = new ArrayList<>();

        // With no program the id list is empty.
        if(program != null){
            requestIds.add(String.valueOf(program.getLegacyLevel()));
        }

        geofencingClient
                .removeGeofences(requestIds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        listener.onRegistrationSuccess();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(final Exception exception) {
                        listener.onError(context.getString(R.string.messages_error));
                    }
                });
    }

    public void setListener(GeofenceListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false as soon as dest lies less than 400 m (two radii) from any position, the
     * distance at which two 200 m circles would overlap; an empty list returns true. Example: a
     * stored point 350 m away gives false, plus one onNearby call when alertIfNearBy is set and a
     * listener exists; at 400 m the point passes.
     */
    public boolean isClearOf(LatLng dest, List<LatLng> positions, boolean alertIfNearBy) {
        // The provider name is left empty because only the coordinates matter to distanceTo.
        Location selectedLocation = new Location("");
        selectedLocation.setLatitude(dest.latitude);
        selectedLocation.setLongitude(dest.longitude);

        for (LatLng position : positions) {

            Location geofenceLocation = new Location("");
            geofenceLocation.setLatitude(position.latitude);
            geofenceLocation.setLongitude(position.longitude);

            float distanceTo = selectedLocation.distanceTo(geofenceLocation);
            if (distanceTo < 200 * 2) {
                //Nearby
                if (listener != null && alertIfNearBy) {
                    listener.onNearby();
                }
                return false;
            }
        }

        return true;

    }

    /**
     * Loads each program's entry again, so the list shows what is stored now; programs without a
     * position are skipped.
     */
    public List<LatLng> getProgramLocations() {
        List<LatLng> result = new ArrayList<>();

        if (this.programs != null) {
            for (ProgramSettings pr : this.programs) {

                GeoFence geofenceEntry = GeoFence.load(pr);

                if (geofenceEntry.getPosition() != null) {
                    result.add(geofenceEntry.getPosition());
                }

            }
        }
        return result;
    }

    public void addGeofence(final LatLng position) {
        // The position is saved before the permission check, so it is kept even when no fence is
        // added, and in that case no listener call is made.
        geofenceEntry.setPosition(position);

        geofenceRepository.putObject(geofenceEntry.getKey(), geofenceEntry);

        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        // The complete listener fires on success and on failure; the failure listener also reports
        // an error message.
        geofencingClient.addGeofences(buildRequest(position), getPendingIntent())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                       @Override
                       public void onComplete(Task<Void> task) {
                           if (listener != null)
                               listener.onGeofenceAdded(position);
                       }
                   }
                )
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onError(context.getString(R.string.messages_error));
                    }
                });
    }
}
