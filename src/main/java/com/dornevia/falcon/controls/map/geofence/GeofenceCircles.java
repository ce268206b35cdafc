/*
 * Builds CircleOptions for geofence circles in four styles: gray, blue, dashed blue and dashed
 * red. Each one is centered on the given point with a fixed radius, and its stroke and fill colors
 * are resolved from resources through the context. The caller adds the returned options to a map.
 */
package com.dornevia.falcon.controls.map.geofence;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.dornevia.falcon.R;

import java.util.Arrays;

public class GeofenceCircles {

    public static CircleOptions createGrayCircle(Context context, LatLng latLng) {
        return buildCircle(context, latLng, R.color.geofence_circle_line_gray, R.color.geofence_circle_fill_gray, false);
    }

    public static CircleOptions createBlueCircle(Context context, LatLng latLng) {
        return buildCircle(context, latLng, R.color.geofence_circle_line_blue, R.color.geofence_circle_fill_blue, false);
    }

    public static CircleOptions createDashedBlueCircle(Context context, LatLng latLng) {
        return buildCircle(context, latLng, R.color.geofence_circle_line_blue, R.color.geofence_circle_fill_blue, true);
    }

    public static CircleOptions createDashedRedCircle(Context context, LatLng latLng) {
        return buildCircle(context, latLng, R.color.geofence_circle_line_red, R.color.geofence_circle_fill_red, true);
    }

    /**
     * Stroke and fill take separate color resources, and the flag adds a dash pattern on the
     * outline only.
     */
    private static CircleOptions buildCircle(Context context, LatLng latLng, int strokeColorResId, int fillColorResId, boolean isDashed) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.strokeColor(ContextCompat.getColor(context, strokeColorResId));
        circleOptions.fillColor(ContextCompat.getColor(context, fillColorResId));
        // The radius is in meters, so every circle spans 200 m no matter the zoom.
        circleOptions.radius(200);
        if (isDashed) {
            // The 35 px dash and 20 px gap repeat along the whole outline.
            circleOptions.strokePattern(Arrays.asList(new Dash(35), new Gap(20)));
        }
        return circleOptions;
    }
}
