/*
 * Android Parcelable value holding an enabled flag and an index, used as a slot inside
 * ProgramSettings. writeToParcel stores the flag as one byte before the index, and the Parcel
 * constructor reads them back in that order. equals and hashCode use only these two fields.
 */
package com.dornevia.falcon.service.rssi;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramSlot implements Parcelable {

    private boolean enabled;
    private int index;

    public static final Creator<ProgramSlot> CREATOR = new Creator<ProgramSlot>() {
        @Override
        public ProgramSlot createFromParcel(Parcel in) {
            return new ProgramSlot(in);
        }

        @Override
        public ProgramSlot[] newArray(int size) {
            return new ProgramSlot[size];
        }
    };

    protected ProgramSlot(Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel stores.
        this.enabled = in.readByte() != (byte) 0;
        this.index = in.readInt();
    }

    public ProgramSlot(boolean enabled, int index) {
        this.enabled = enabled;
        this.index = index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getIndex() {
        return this.index;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        // Requires the exact same class, so an instance of a subclass never equals a ProgramSlot.
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            ProgramSlot that = (ProgramSlot) o;
            if (this.enabled != that.enabled) {
                return false;
            } else {
                return this.index == that.index;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Combines only the fields compared in equals, so equal slots hash alike.
        int result = 0;
        result *= 31;
        result += this.enabled ? 1 : 0;
        // Example: an enabled slot with index 2 hashes to 1*31 + 2 = 33.
        result = result * 31 + this.index;
        return result;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
    }
}
