/*
 * Holds the settings of one program: keys, location, icon, a template with the ProgramMode derived
 * from it, mic and volume values, mute, ppStack and a three-band finetuning array, with Parcel
 * transport and value equality. setProgramTemplate also overwrites programType, so when both are
 * set the template must come first and the explicit type second, as the copy constructor does it.
 * Static helpers classify raw key values, and the two comparators sort programs by key or by
 * location. Derived queries such as isSmartSpeakProgram combine programType with the micOn value.
 */
package com.dornevia.falcon.service.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornevia.falcon.d.mode.ProgramMode;
import com.dornevia.falcon.d.program.ProgramId;

import java.util.Arrays;
import java.util.Comparator;

public class DeviceProgram implements Parcelable {

    private static final String TAG = DeviceProgram.class.getSimpleName();

    private int location;
    private int icon;
    private int programKey;
    private int basedOnProgramKey;
    private int programTemplate;
    /**
     * Derived from programTemplate by setProgramTemplate, can be replaced by setProgramType, and
     * may be null; it is parceled as its enum ordinal, or -1 for null.
     */
    private ProgramMode programType;

    /**
     * Independent of programKey: isLongKey reads this flag, while isLongKeyProgram works from the
     * key value.
     */
    private boolean longKey;

    private int smartSpeakA;
    private int smartSpeakB;
    private int vcMode;
    private int micOn;

    private int micVolume;
    private int soundInVolume;
    private int speakerVolume;
    private int mute;
    /**
     * setPpStack accepts only 0, 1 or 2; the field starts at 0.
     */
    private int ppStack;

    /**
     * Either a three-element array or null; null comes only through the copy constructor or from a
     * Parcel that carried null.
     */
    private int[] finetuning;

    /**
     * Compares explicitly instead of subtracting, so keys far apart, such as Integer.MIN_VALUE and
     * 1, still sort correctly. Example: keys 9 and 12 give -1, so 9 sorts first.
     */
    public final static Comparator<DeviceProgram> BY_PROGRAM_KEY = new Comparator<DeviceProgram>() {
        @Override
        public int compare(DeviceProgram lhs, DeviceProgram rhs) {
            int lhsKey = lhs.getProgramKey();
            int rhsKey = rhs.getProgramKey();
            return lhsKey < rhsKey ? -1 : lhsKey > rhsKey ? 1 : 0;
        }
    };

    /**
     * The same three-way comparison, applied to location.
     */
    public final static Comparator<DeviceProgram> BY_LOCATION = new Comparator<DeviceProgram>() {
        @Override
        public int compare(DeviceProgram lhs, DeviceProgram rhs) {
            int lhsLocation = lhs.getLocation();
            int rhsLocation = rhs.getLocation();
            return lhsLocation < rhsLocation ? -1 : lhsLocation > rhsLocation ? 1 : 0;
        }
    };

    public DeviceProgram() {
        // Sets programType from ProgramMode.fromCode(0), so a new program already has the type for
        // template 0; finetuning starts as {0, 0, 0}.
        setProgramTemplate(0);
        finetuning = new int[3];
    }

    protected DeviceProgram(Parcel in) {
        location = in.readInt();
        icon = in.readInt();
        programKey = in.readInt();
        basedOnProgramKey = in.readInt();
        programTemplate = in.readInt();
        int tmpProgramType = in.readInt();
        // The ordinal lookup needs ProgramMode to have the same constant order as when the value
        // was written; -1 restores null, and an out-of-range ordinal throws.
        programType = tmpProgramType == -1 ? null : ProgramMode.values()[tmpProgramType];
        // longKey travels as one byte, and any nonzero byte means true.
        longKey = in.readByte() != 0;
        smartSpeakA = in.readInt();
        smartSpeakB = in.readInt();
        vcMode = in.readInt();
        micOn = in.readInt();
        micVolume = in.readInt();
        soundInVolume = in.readInt();
        speakerVolume = in.readInt();
        mute = in.readInt();
        ppStack = in.readInt();
        // createIntArray allocates whatever length was written, and gives null back when a null
        // array was written.
        finetuning = in.createIntArray();
    }

    /**
     * Setters are used; programType is copied after the template so an explicit type is kept. Finetuning
     * is copied; if the source has null, setFinetuning(null) is ignored and finetuning stays null
     * because no default was allocated here.
     */
    public DeviceProgram(DeviceProgram deviceProgram) {
        setLocation(deviceProgram.location);
        setIcon(deviceProgram.icon);
        setProgramKey(deviceProgram.programKey);
        setBasedOnProgramKey(deviceProgram.basedOnProgramKey);
        setProgramTemplate(deviceProgram.programTemplate);
        setProgramType(deviceProgram.programType);
        setLongKey(deviceProgram.longKey);
        setSmartSpeakA(deviceProgram.smartSpeakA);
        setSmartSpeakB(deviceProgram.smartSpeakB);
        setVcMode(deviceProgram.vcMode);
        setMicOn(deviceProgram.micOn);
        setMicVolume(deviceProgram.micVolume);
        setSoundInVolume(deviceProgram.soundInVolume);
        setSpeakerVolume(deviceProgram.speakerVolume);
        setMute(deviceProgram.mute);
        setPpStack(deviceProgram.ppStack);

        if (deviceProgram.getFinetuning() != null) {
            setFinetuning(Arrays.copyOf(deviceProgram.getFinetuning(), deviceProgram.getFinetuning().length));
        } else {
            setFinetuning(null);
        }
    }

    public void setProgramType(ProgramMode programType) {
        this.programType = programType;
    }

    public static boolean isLongKeyValue(int programKey) {
        // Example: 128 and 200 are long-key values; 127 is not.
        return programKey >= 128;
    }

    public static boolean isProgramKeyInRange(int programKey) {
        // Both bounds are inclusive: 8 and 31 pass, 7 and 32 do not.
        return 8 <= programKey && programKey <= 31;
    }

    public int getMicVolume() {
        return micVolume;
    }

    public void setFinetuning(int[] finetuning) {
        // A null or non-three-element argument is silently ignored and the previous array is kept;
        // an accepted array is stored by reference, not copied.
        if (finetuning != null && finetuning.length == 3) {
            this.finetuning = finetuning;
        }
    }

    public int getSoundInVolume() {
        return soundInVolume;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public int getMute() {
        return mute;
    }

    public void setLongKey(boolean longKey) {
        this.longKey = longKey;
    }

    public void setLocation(int x) {
        location = x;
    }

    public void setIcon(int i) {
        icon = i;
    }

    public void setProgramKey(int i) {
        programKey = i;
    }

    public void setBasedOnProgramKey(int i) {
        basedOnProgramKey = i;
    }

    public void setProgramTemplate(int x) {
        programTemplate = x;
        // Overwrites any type set earlier with setProgramType; to keep an explicit type, call
        // setProgramType after this.
        programType = ProgramMode.fromCode(programTemplate);
    }

    public void setSmartSpeakA(int x) {
        smartSpeakA = x;
    }

    public void setSmartSpeakB(int x) {
        smartSpeakB = x;
    }

    public void setVcMode(int x) {
        vcMode = x;
    }

    public int getLocation() {
        return location;
    }

    public void setMicOn(int x) {
        micOn = x;
    }

    public void setMicVolume(int x) {
        micVolume = x;
    }

    public int getIcon() {
        return icon;
    }

    public void setSoundInVolume(int x) {
        soundInVolume = x;
    }

    public void setSpeakerVolume(int x) {
        speakerVolume = x;
    }

    public void setMute(int x) {
        mute = x;
    }

    public void setPpStack(int x) {
        // Values outside 0..2 are dropped and the previous value is kept: setPpStack(5) after
        // setPpStack(1) leaves 1.
        switch (x) {
            case 0:
            case 1:
            case 2:
                ppStack = x;
                break;
        }
    }

    public int getPpStack() {
        return ppStack;
    }

    public void setFinetuningLow(int i) {
        // Needs a non-null finetuning array; index 0 is low, 1 mid and 2 high, matching the
        // getters below.
        finetuning[0] = i;
    }

    public void setFinetuningMid(int i) {
        finetuning[1] = i;
    }

    public void setFinetuningHigh(int i) {
        finetuning[2] = i;
    }

    public int[] getFinetuning() {
        return finetuning;
    }

    public int getFinetuningLow() {
        return finetuning[0];
    }

    public int getFinetuningMid() {
        return finetuning[1];
    }

    public int getFinetuningHigh() {
        return finetuning[2];
    }

    public int getProgramKey() {
        return programKey;
    }

    public int getBasedOnProgramKey() {
        return basedOnProgramKey;
    }

    public int getProgramTemplate() {
        return programTemplate;
    }

    public boolean isLongKey() {
        return longKey;
    }

    public boolean isLongKeyProgram() {
        // Unlike isLongKey, this ignores the flag and tests the key: key 130 gives true even after
        // setLongKey(false).
        return isLongKeyValue(getProgramKey());
    }

    public int getSmartSpeakA() {
        return smartSpeakA;
    }

    public int getSmartSpeakB() { return smartSpeakB;  }

    /**
     * The legacy level of a program is its program key.
     */
    public int getLegacyLevel() {
        return getProgramKey();
    }

    /**
     * The program type's code (SmartSpeakA); with getProgramName() (SmartSpeakB, the variant) it
     * selects name, icon and image of the program.
     */
    public int getProgramId() {
        return getSmartSpeakA();
    }

    public int getProgramName() {
        return getSmartSpeakB();
    }

    /**
     * A program is in free focus when its key is one of the four directional focus programs.
     */
    public boolean isFreeFocus() {
        return ProgramId.fromCode(getProgramKey()).isFocus();
    }

    /**
     * The key a program is saved and was first created under is its program key.
     */
    public void setOriginalProgramKey(int programKey) {
        setProgramKey(programKey);
    }

    public void setSavedProgramKey(int programKey) {
        setProgramKey(programKey);
    }

    public int getVcMode() {
        return vcMode;
    }

    public int getMicOn() {
        return micOn;
    }

    public boolean isMicOn() {
        // Only exactly 1 counts as on; 2 or any other nonzero value counts as off.
        return micOn == 0x01;
    }

    public ProgramMode getProgramType() {
        return programType;
    }

    // channel 2: microphone, 3: sound-in, anything else: speaker
    public int getVolumeByChannel(int channel) {
        int volume;
        switch (channel) {
            case 2:
                volume = getMicVolume();
                break;
            case 3:
                volume = getSoundInVolume();
                break;
            default:
                volume = getSpeakerVolume();
                break;
        }
        return volume;
    }

    @Override
    @Deprecated
    public Object clone() {
        // Goes through copy() to the copy constructor, so the clone gets its own finetuning array.
        return copy();
    }

    /** @deprecated use {@link #DeviceProgram(DeviceProgram)} */
    @Deprecated
    public DeviceProgram copy() {
        return new DeviceProgram(this);
    }

    public boolean isSmartSpeakProgram() {
        // MT programs always qualify; Zen programs qualify only while micOn is 1; any other type,
        // or a null type, does not.
        return getProgramType() == ProgramMode.MT || (getProgramType() == ProgramMode.Zen && isMicOn());
    }

    public boolean isSmartSpeakEnabled() {
        // Stricter than isSmartSpeakProgram for Zen, because ModeUtils.isModeFour must also accept
        // this program; that check is reached only when the type is Zen and the mic is on.
        return getProgramType() == ProgramMode.MT || (getProgramType() == ProgramMode.Zen && isMicOn() && ModeUtils.isModeFour(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(location);
        dest.writeInt(icon);
        dest.writeInt(programKey);
        dest.writeInt(basedOnProgramKey);
        dest.writeInt(programTemplate);
        // Enum ordinal, or -1 for null, which the Parcel constructor decodes; writer and reader
        // must share the same ProgramMode constant order.
        dest.writeInt(programType == null ? -1 : programType.ordinal());
        dest.writeByte((byte) (longKey ? 1 : 0));
        dest.writeInt(smartSpeakA);
        dest.writeInt(smartSpeakB);
        dest.writeInt(vcMode);
        dest.writeInt(micOn);
        dest.writeInt(micVolume);
        dest.writeInt(soundInVolume);
        dest.writeInt(speakerVolume);
        dest.writeInt(mute);
        dest.writeInt(ppStack);
        // writeIntArray marks a null array, and createIntArray reads that mark back as null.
        dest.writeIntArray(finetuning);
    }

    public static final Creator<DeviceProgram> CREATOR = new Creator<DeviceProgram>() {
        @Override
        public DeviceProgram createFromParcel(Parcel in) {
            return new DeviceProgram(in);
        }

        @Override
        public DeviceProgram[] newArray(int size) {
            return new DeviceProgram[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DeviceProgram that = (DeviceProgram) o;

        if (location != that.location)
            return false;
        if (icon != that.icon)
            return false;
        if (programKey != that.programKey)
            return false;
        if (basedOnProgramKey != that.basedOnProgramKey)
            return false;
        if (programTemplate != that.programTemplate)
            return false;
        if (longKey != that.longKey)
            return false;
        if (smartSpeakA != that.smartSpeakA)
            return false;
        if (smartSpeakB != that.smartSpeakB)
            return false;
        if (vcMode != that.vcMode)
            return false;
        if (micOn != that.micOn)
            return false;
        if (micVolume != that.micVolume)
            return false;
        if (soundInVolume != that.soundInVolume)
            return false;
        if (speakerVolume != that.speakerVolume)
            return false;
        if (mute != that.mute)
            return false;
        if (ppStack != that.ppStack)
            return false;
        // Enum constants are singletons, so reference comparison is content comparison here; two
        // null types are equal.
        if (programType != that.programType)
            return false;
        // Compared by content; two null arrays are equal, and null against an array is not.
        return Arrays.equals(finetuning, that.finetuning);
    }

    @Override
    public int hashCode() {
        // Hashes the same 17 fields that equals compares; a null programType and a null finetuning
        // each add 0.
        int result = location;
        result = 31 * result + icon;
        result = 31 * result + programKey;
        result = 31 * result + basedOnProgramKey;
        result = 31 * result + programTemplate;
        result = 31 * result + (programType != null ? programType.hashCode() : 0);
        result = 31 * result + (longKey ? 1 : 0);
        result = 31 * result + smartSpeakA;
        result = 31 * result + smartSpeakB;
        result = 31 * result + vcMode;
        result = 31 * result + micOn;
        result = 31 * result + micVolume;
        result = 31 * result + soundInVolume;
        result = 31 * result + speakerVolume;
        result = 31 * result + mute;
        result = 31 * result + ppStack;
        result = 31 * result + Arrays.hashCode(finetuning);
        return result;
    }

    @Override
    public String toString() {
        return "HaDeviceProgram{" +
                "mProgramKey=" + programKey +
                ", mProgramType=" + programType +
                ", mSmartSpeakA=" + smartSpeakA +
                ", mSmartSpeakB=" + smartSpeakB +
                ", mLocation=" + location +
                ", mIcon=" + icon +
                ", mBasedOnProgramKey=" + basedOnProgramKey +
                ", mProgramTemplate=" + programTemplate +
                ", mIsLongkey=" + longKey +
                ", mProgVcMode=" + vcMode +
                ", mMicOn=" + micOn +
                ", mMicVolume=" + micVolume +
                ", mSoundInVolume=" + soundInVolume +
                ", mSpeakerVolume=" + speakerVolume +
                ", mMute=" + mute +
                ", mPpStack=" + ppStack +
                ", mFinetuning=" + Arrays.toString(finetuning) +
                '}';
    }
}
