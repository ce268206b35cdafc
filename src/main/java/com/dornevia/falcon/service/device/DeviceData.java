/*
 * Holds live device values: a program key, five volume slots, mute, three fine-tuning bands and a
 * battery level, with copying, value equality and Parcel transport. Named accessors map the volume
 * slots: 2 is mic, 3 sound-in, 4 wups, and 1 is the output volume printed by describeVolumeLevels;
 * slot 0 has no named accessor. setVolumeLevels keeps the same array instance, but the copy
 * constructor and copy() give the new object its own array.
 */
package com.dornevia.falcon.service.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DeviceData implements Parcelable {

    private int programKey;

    private int[] volumeLevels = new int[5];

    private int mute;

    private int finetuningLow;
    private int finetuningMid;
    private int finetuningHigh;

    private int batteryLevel;

    public DeviceData() {
    }

    /**
     * readIntArray writes into the five-slot array from the declaration, so the parceled array
     * must hold exactly 5 values; Android throws on a length mismatch.
     */
    protected DeviceData(Parcel in) {
        programKey = in.readInt();
        in.readIntArray(volumeLevels);
        mute = in.readInt();
        finetuningLow = in.readInt();
        finetuningMid = in.readInt();
        finetuningHigh = in.readInt();
        batteryLevel = in.readInt();
    }

    public DeviceData(DeviceData deviceData) {
        programKey = deviceData.getProgramKey();
        // Copies the source array at its own length, so the copy does not share volume storage
        // with the source.
        volumeLevels = Arrays.copyOf(deviceData.getVolumeLevels(), deviceData.getVolumeLevels().length);
        mute = deviceData.getMute();
        finetuningLow = deviceData.getFinetuningLow();
        finetuningMid = deviceData.getFinetuningMid();
        finetuningHigh = deviceData.getFinetuningHigh();
        batteryLevel = deviceData.getBatteryLevel();
    }

    public int getProgramKey() {
        return programKey;
    }

    public void setProgramKey(int programKey) {
        this.programKey = programKey;
    }

    /**
     * Copies element by element into the existing array instead of keeping the caller's, so
     * references obtained earlier from getVolumeLevels see the new values. The argument needs at
     * least 5 elements: extra ones are ignored, and null throws.
     */
    public void setVolumeLevels(int[] volumeLevels) {
        for (int i=0; i<5; i++) {
            this.volumeLevels[i] = volumeLevels[i];
        }
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    /**
     * Returns the internal array, so writes into it change this object.
     */
    public int[] getVolumeLevels() {
        return volumeLevels;
    }

    public int getMute() {
        return mute;
    }

    public void setFinetuningLow(int finetuningLow) {
        this.finetuningLow = finetuningLow;
    }

    public int getFinetuningLow() {
        return finetuningLow;
    }

    public void setFinetuningMid(int finetuningMid) {
        this.finetuningMid = finetuningMid;
    }

    public int getFinetuningMid() {
        return finetuningMid;
    }

    public void setFinetuningHigh(int finetuningHigh) {
        this.finetuningHigh = finetuningHigh;
    }

    public int getFinetuningHigh() {
        return finetuningHigh;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Builds a new array on each call in low, mid, high order; changing that array leaves this
     * object unchanged.
     */
    public int[] getFinetuning() {
        return new int[]{finetuningLow, finetuningMid, finetuningHigh};
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getMicVolume() {
        return volumeLevels[2];
    }

    public void setMicVolume(int volume) {
        volumeLevels[2] = volume;
    }

    public int getSoundInVolume() {
        return volumeLevels[3];
    }

    public void setSoundInVolume(int volume) {
        volumeLevels[3] = volume;
    }

    public int getWupsVolume() { return volumeLevels[4]; }

    public void setWupsVolume(int volume) {
        volumeLevels[4] = volume;
    }

    /**
     * Slot 0 is not printed, so toString can look the same for two objects that equals tells
     * apart.
     */
    public String describeVolumeLevels() {
        return " micVol=" + volumeLevels[2] + ", soundInVol=" + volumeLevels[3] + ", wupsVol=" + volumeLevels[4] +
                ", outputVol="+volumeLevels[1];
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Field-by-field copy with a cloned volume array, giving the same result as the copy
     * constructor.
     */
    public DeviceData copy() {
        DeviceData deviceData = new DeviceData();
        deviceData.programKey = programKey;
        deviceData.volumeLevels = volumeLevels.clone();
        deviceData.mute = mute;
        deviceData.finetuningLow = finetuningLow;
        deviceData.finetuningMid = finetuningMid;
        deviceData.finetuningHigh = finetuningHigh;
        deviceData.batteryLevel = batteryLevel;
        return deviceData;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(programKey);
        // Must stay in the same position as the readIntArray call in the Parcel constructor, which
        // reads every field in this order.
        dest.writeIntArray(volumeLevels);
        dest.writeInt(mute);
        dest.writeInt(finetuningLow);
        dest.writeInt(finetuningMid);
        dest.writeInt(finetuningHigh);
        dest.writeInt(batteryLevel);
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        DeviceData that = (DeviceData) obj;

        if (programKey != that.programKey)
            return false;
        if (mute != that.mute)
            return false;
        if (finetuningLow != that.finetuningLow)
            return false;
        if (finetuningMid != that.finetuningMid)
            return false;
        if (finetuningHigh != that.finetuningHigh)
            return false;
        if (batteryLevel != that.batteryLevel)
            return false;
        // The array is compared by content, so a copy equals its source.
        return Arrays.equals(volumeLevels, that.volumeLevels);

    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, hashing the array by content.
        int result = programKey;
        result = 31 * result + Arrays.hashCode(volumeLevels);
        result = 31 * result + mute;
        result = 31 * result + finetuningLow;
        result = 31 * result + finetuningMid;
        result = 31 * result + finetuningHigh;
        result = 31 * result + batteryLevel;
        return result;
    }

    @Override
    public String toString() {
        return "HaDeviceData{" +
                "programKey=" + programKey +
                ", volumeLevels=" + describeVolumeLevels() +
                ", mute=" + mute +
                ", finetuningLow=" + finetuningLow +
                ", finetuningMid=" + finetuningMid +
                ", finetuningHigh=" + finetuningHigh +
                ", batteryLevel=" + batteryLevel +
                '}';
    }
}
