/*
 * Gson adapter that writes an Android Location as a flat JSON object of named fields and reads it
 * back into a new Location. The property names in serialize must match those read in
 * deserializeLocation, or a round trip fails.
 */
package com.dornevia.falcon.location.json;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * The deserializer side is a raw type, so deserialize returns Object and delegates to the typed
 * deserializeLocation.
 */
public class LocationJsonAdapter implements JsonDeserializer, JsonSerializer<Location> {

    @Override
    public JsonElement serialize(final Location src, final Type typeOfSrc, final JsonSerializationContext context) {
        // Only these nine fields are written. Extras and other Location state are not carried
        // through JSON.
        final JsonObject result = new JsonObject();
        result.addProperty("mProvider", src.getProvider());
        result.addProperty("mLatitude", src.getLatitude());
        result.addProperty("mLongitude", src.getLongitude());
        result.addProperty("mTime", src.getTime());
        result.addProperty("mAltitude", src.getAltitude());
        result.addProperty("mSpeed", src.getSpeed());
        result.addProperty("mBearing", src.getBearing());
        result.addProperty("mAccuracy", src.getAccuracy());
        result.addProperty("mElapsedRealtimeNanos", src.getElapsedRealtimeNanos());
        return result;
    }

    @Override
    public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        return deserializeLocation(json, typeOfT, context);
    }

    public Location deserializeLocation(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final JsonObject jsonObject = json.getAsJsonObject();
        // Every key must be present. A missing key makes get return null, and the following getAs
        // call throws NullPointerException.
        final Location location = new Location(jsonObject.get("mProvider").getAsString());
        location.setLatitude(jsonObject.get("mLatitude").getAsDouble());
        location.setLongitude(jsonObject.get("mLongitude").getAsDouble());
        location.setTime(jsonObject.get("mTime").getAsLong());
        location.setAltitude(jsonObject.get("mAltitude").getAsDouble());
        location.setSpeed(jsonObject.get("mSpeed").getAsFloat());
        location.setBearing(jsonObject.get("mBearing").getAsFloat());
        location.setAccuracy(jsonObject.get("mAccuracy").getAsFloat());
        location.setElapsedRealtimeNanos(jsonObject.get("mElapsedRealtimeNanos").getAsLong());
        return location;
    }
}
