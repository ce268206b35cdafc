/*
 * Holds a device configuration made of three five-slot int arrays plus two single ints, with
 * copying, value equality and Android Parcel transport. Named getters read fixed slots: index 2 of
 * the step and level arrays for the mic values, and index 3 for the sound-in values. The plain
 * setters and getters share the arrays by reference, while the copy constructor and copy()
 * duplicate them, so only copies are isolated from later changes.
 */
package com.dornevia.falcon.service.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DeviceConfig implements Parcelable {
    /** neutral step */
    private int[] neutralStep = new int[5];

    /** volume step */
    private int[] volumeSteps = new int[5];

    /**
     * Slots 2 and 3 are read as the mic and sound-in reference values.
     */
    private int[] neutralLevels = new int[5];

    private int smartSpeakLanguage;

    private int bootProgram;

    public DeviceConfig() {}

    /**
     * readIntArray fills the arrays allocated at declaration, so each parceled array must have
     * their length of 5; Android's readIntArray throws when the lengths differ.
     */
    protected DeviceConfig(Parcel in) {
        in.readIntArray(neutralStep);
        in.readIntArray(volumeSteps);
        in.readIntArray(neutralLevels);
        smartSpeakLanguage = in.readInt();
        bootProgram = in.readInt();
    }

    public DeviceConfig(DeviceConfig deviceConfig) {
        // Each array is duplicated, so the new config shares no array with the source; a null
        // array in the source throws NullPointerException here.
        neutralStep = Arrays.copyOf(deviceConfig.getNeutralStep(), deviceConfig.getNeutralStep().length);
        volumeSteps = Arrays.copyOf(deviceConfig.getVolumeSteps(), deviceConfig.getVolumeSteps().length);
        neutralLevels = Arrays.copyOf(deviceConfig.getNeutralLevels(), deviceConfig.getNeutralLevels().length);
        smartSpeakLanguage = deviceConfig.getSmartSpeakLanguage();
        bootProgram = deviceConfig.getBootProgram();
    }

    /**
     * Stores the caller's array itself, so later writes by the caller show through this config; a
     * shorter array makes the fixed-index getters below throw.
     */
    public void setNeutralStep(int[] neutralStep) {
        this.neutralStep = neutralStep;
    }

    public int[] getNeutralStep() {
        return neutralStep;
    }

    public void setSmartSpeakLanguage(int smartSpeakLanguage) {
        this.smartSpeakLanguage = smartSpeakLanguage;
    }

    public void setVolumeSteps(int[] volumeSteps) {
        this.volumeSteps = volumeSteps;
    }

    public int[] getVolumeSteps() {
        return volumeSteps;
    }

    public void setBootProgram(int bootProgram) {
        this.bootProgram = bootProgram;
    }

    public void setNeutralLevels(int[] neutralLevels) {
        this.neutralLevels = neutralLevels;
    }

    public int[] getNeutralLevels() {
        return neutralLevels;
    }

    public int getSmartSpeakLanguage() {
        return smartSpeakLanguage;
    }

    public int getBootProgram() {
        return bootProgram;
    }

    /**
     * Fixed indices: these three need neutralStep to hold at least 3, 4 and 5 elements in turn.
     */
    public int getNeutralStep2() {
        return neutralStep[2];
    }

    public int getNeutralStep3() {
        return neutralStep[3];
    }

    public int getNeutralStep4() {
        return neutralStep[4];
    }

    /**
     * step must be from 0 to volumeSteps.length − 1, else ArrayIndexOutOfBoundsException.
     */
    public int getVolumeStep(int step) {
        return volumeSteps[step];
    }

    public int getMicLevels() {
        return volumeSteps[2];
    }

    public int getSoundInLevels() {
        return volumeSteps[3];
    }

    public int getMicReference() {
        return neutralLevels[2];
    }

    public int getSoundInReference() {
        return neutralLevels[3];
    }

    @Override
    public String toString() {
        return "HaDeviceConfig{" +
                    "neutralStep=" + Arrays.toString(neutralStep) +
                    ", volumeSteps=" + Arrays.toString(volumeSteps) +
                    ", neutralLevels=" + Arrays.toString(neutralLevels) +
                    ", smartSpeakLanguage=" + smartSpeakLanguage +
                    ", bootProgram=" + bootProgram +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: three arrays, then language, then
        // boot program.
        dest.writeIntArray(neutralStep);
        dest.writeIntArray(volumeSteps);
        dest.writeIntArray(neutralLevels);
        dest.writeInt(smartSpeakLanguage);
        dest.writeInt(bootProgram);
    }

    public static final Creator<DeviceConfig> CREATOR = new Creator<DeviceConfig>() {
        @Override
        public DeviceConfig createFromParcel(Parcel in) {
            return new DeviceConfig(in);
        }

        @Override
        public DeviceConfig[] newArray(int size) {
            return new DeviceConfig[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DeviceConfig that = (DeviceConfig) obj;

        if (smartSpeakLanguage != that.smartSpeakLanguage) {
            return false;
        }
        if (bootProgram != that.bootProgram) {
            return false;
        }
        // Arrays are compared by content, not identity, so a copy equals its source.
        if (!Arrays.equals(neutralStep, that.neutralStep)) {
            return false;
        }
        if (!Arrays.equals(volumeSteps, that.volumeSteps)) {
            return false;
        }
        return Arrays.equals(neutralLevels, that.neutralLevels);
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, with content hashes for the arrays, so equal
        // configs share a hash.
        int result = Arrays.hashCode(neutralStep);
        result = 31 * result + Arrays.hashCode(volumeSteps);
        result = 31 * result + Arrays.hashCode(neutralLevels);
        result = 31 * result + smartSpeakLanguage;
        result = 31 * result + bootProgram;
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public DeviceConfig copy() {
        DeviceConfig deviceConfig = new DeviceConfig();
        // Each array's clone() gives an independent array of the same length; a null array throws
        // here.
        deviceConfig.neutralStep = neutralStep.clone();
        deviceConfig.volumeSteps = volumeSteps.clone();
        deviceConfig.neutralLevels = neutralLevels.clone();
        deviceConfig.smartSpeakLanguage = smartSpeakLanguage;
        deviceConfig.bootProgram = bootProgram;
        return deviceConfig;
    }
}
