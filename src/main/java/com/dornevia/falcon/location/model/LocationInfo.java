/*
 * Holds one tracked path segment: start and end positions plus start and end times kept as epoch
 * milliseconds, and an active flag. Dates are unwrapped to longs on the way in and rewrapped on
 * the way out. Equality and hashing look only at the times, the coordinates and the flag.
 */
package com.dornevia.falcon.location.model;

import android.location.Location;

import java.util.Date;

/**
 * Representation of location path info with related date-times
 */
public class LocationInfo {

    // Member Variables
    private Location startLocation;
    private Location endLocation;
    /**
     * Times are stored as milliseconds since the epoch; a null Date passed to the constructor
     * leaves the field at 0.
     */
    private long startTime;
    private long endTime;
    private boolean active;

    public LocationInfo(Location startLocation, Location endLocation, Date startTime, Date endTime, boolean active) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        // A null date yields 0 here, so getStartTime and getEndTime later return the epoch rather
        // than null.
        if (startTime != null) {
            this.startTime = startTime.getTime();
        }
        if (endTime != null) {
            this.endTime = endTime.getTime();
        }
        this.active = active;
    }

    // Accessors ***********************************************************
    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public void setStartTime(Date startTime) {
        // Unlike the constructor, the setters dereference the Date, so passing null throws
        // NullPointerException.
        this.startTime = startTime.getTime();
    }


    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime.getTime();
    }


    public Date getStartTime() {
        // A new Date is built on each call, so a caller changing the returned object leaves this
        // one unchanged.
        return new Date(startTime);
    }

    public Date getEndTime() {
        return new Date(endTime);
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final LocationInfo that = (LocationInfo) obj;
        if (this.startTime != that.startTime) {
            return false;
        }
        // Locations are compared only by latitude and longitude, so provider, accuracy and fix
        // time are ignored; two null locations count as equal.
        if (startLocation == null && that.startLocation == null) {
            // NOP
        } else if (startLocation == null || that.startLocation == null ||
                this.startLocation.getLatitude() != that.startLocation.getLatitude() ||
                this.startLocation.getLongitude() != that.startLocation.getLongitude()) {
            return false;
        }
        if (this.endTime != that.endTime) {
            return false;
        }
        if (endLocation == null && that.endLocation == null) {
            // NOP
        } else if (endLocation == null || that.endLocation == null ||
                this.endLocation.getLatitude() != that.endLocation.getLatitude() ||
                this.endLocation.getLongitude() != that.endLocation.getLongitude()) {
            return false;
        }
        if (this.active != that.active) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long ret = 31 * startTime;
        // Coordinates are scaled by 100000 and summed, then truncated to long. For latitude 1.5
        // and longitude 2.25 that gives 150000 + 225000 = 375000. Only fields that equals compares
        // feed the hash.
        ret = ret + (startLocation != null ? (long) ((startLocation.getLatitude()*100000) + (startLocation.getLongitude()*100000)) : 0);
        ret = 31 * ret + endTime;
        ret = 31 * ret + (endLocation != null ? (long) ((endLocation.getLatitude()*100000) + (endLocation.getLongitude()*100000)) : 0);
        ret = 31 * ret + (active ? 1 : 0);
        // The int cast keeps the low 32 bits of the long.
        return (int)ret;
    }

}
