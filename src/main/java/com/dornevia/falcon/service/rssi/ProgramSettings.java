/*
 * Carries two optional program slots plus offset, length, width and height as an Android
 * Parcelable value. writeToParcel and the Parcel constructor use the same field order, and CREATOR
 * lets the platform rebuild instances from that stream. equals and hashCode cover the same six
 * fields, so instances behave consistently as map keys and set members.
 */
package com.dornevia.falcon.service.rssi;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramSettings implements Parcelable {

    private ProgramSlot primary;
    private ProgramSlot secondary;
    private int offset;
    private int length;
    private int width;
    private int height;

    /**
     * Android uses this to rebuild instances from a Parcel; each one is read through the protected
     * constructor.
     */
    public static final Creator<ProgramSettings> CREATOR = new Creator<ProgramSettings>() {
        @Override
        public ProgramSettings createFromParcel(Parcel in) {
            return new ProgramSettings(in);
        }

        @Override
        public ProgramSettings[] newArray(int size) {
            return new ProgramSettings[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: primary, secondary, offset, length, width, height.
     * Changing one side alone shifts every later value, and a null slot written by writeParcelable
     * comes back as null.
     */
    protected ProgramSettings(Parcel in) {
        // ProgramSlot's class loader is passed so the platform can instantiate the nested
        // Parcelable.
        this.primary = in.readParcelable(ProgramSlot.class.getClassLoader());
        this.secondary = in.readParcelable(ProgramSlot.class.getClassLoader());
        this.offset = in.readInt();
        this.length = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Leaves both slots null and all four integers zero until the setters fill them.
     */
    public ProgramSettings() {
    }

    public ProgramSlot getPrimary() {
        return this.primary;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPrimary(ProgramSlot primary) {
        this.primary = primary;
    }

    public ProgramSlot getSecondary() {
        return this.secondary;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSecondary(ProgramSlot secondary) {
        this.secondary = secondary;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLength() {
        return this.length;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            ProgramSettings that = (ProgramSettings) o;
            // Passes only when both primaries are null or both are set; a mismatch returns false
            // at once.
            if ((this.primary != null || that.primary == null) && (this.primary == null || that.primary != null)) {
                if (this.primary != null && that.primary != null && !this.primary.equals(that.primary)) {
                    return false;
                } else if (this.secondary == null && that.secondary != null) {
                    return false;
                } else if (this.secondary != null && that.secondary == null) {
                    return false;
                } else if (this.secondary != null && that.secondary != null && !this.secondary.equals(that.secondary)) {
                    return false;
                } else if (this.offset != that.offset) {
                    return false;
                } else if (this.length != that.length) {
                    return false;
                } else if (this.width != that.width) {
                    return false;
                } else {
                    return this.height == that.height;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int hashCode() {
        // Built only from the fields compared in equals, so equal instances get equal hash codes.
        int result = 0;
        result *= 31;
        int primaryCode = 0;
        if (this.primary != null) {
            // Uses index plus the enabled flag instead of the slot's hashCode; equal slots share
            // both, so the contract holds. For example, index 4 and enabled give 5.
            primaryCode = this.primary.getIndex() + (this.primary.isEnabled() ? 1 : 0);
        }

        result += primaryCode;
        result *= 31;
        int secondaryCode = 0;
        if (this.secondary != null) {
            secondaryCode = this.secondary.getIndex() + (this.secondary.isEnabled() ? 1 : 0);
        }

        result += secondaryCode;
        result = result * 31 + this.offset;
        result = result * 31 + this.length;
        result = result * 31 + this.width;
        result = result * 31 + this.height;
        return result;
    }

    /**
     * Writes in the order the Parcel constructor reads, and forwards the flags to the nested
     * slots.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.primary, flags);
        dest.writeParcelable(this.secondary, flags);
        dest.writeInt(this.offset);
        dest.writeInt(this.length);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }
}
