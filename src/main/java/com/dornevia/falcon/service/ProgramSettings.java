/*
 * Extends a device program with per-program state and makes the whole object Parcelable. That
 * state is a volume step count, a neutral gain, two thresholds, an enabled flag, a synced flag and
 * flags. Factory methods build an instance from a DeviceProgram and an HaDevice: volume and gain
 * come from the device's audio settings, and synced comes from isCompatibleMode. Many accessors
 * are aliases that read or write the same inherited fields (program key, based-on key,
 * SmartSpeakA, SmartSpeakB, icon) under other names. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.dornevia.falcon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornevia.falcon.d.mode.ProgramMode;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.device.SettingsHelper;

import java.util.Comparator;

public class ProgramSettings extends DeviceProgram implements Parcelable {
    public static final String TAG = ProgramSettings.class.getSimpleName();

    /**
     * Holds the volume step count that the HaDevice constructor reads from the device's audio
     * settings.
     */
    private int program;
    /**
     * Thresholds are set only by copying and by setters. Zero means unset, as hasLowerThreshold
     * and hasUpperThreshold show.
     */
    private int lowerThreshold;
    private int upperThreshold;
    private int gain;
    private boolean enabled;
    private boolean synced;
    /**
     * Receives the source's mute value in the HaDevice constructor.
     */
    private int flags;

    //##############################################################################################
    // Constructors
    //##############################################################################################

    public ProgramSettings() { }

    /**
     * Reads the superclass fields first, then this class's fields in the exact order writeToParcel
     * writes them. The two booleans come back from single bytes, where nonzero means true.
     */
    protected ProgramSettings(Parcel in) {
        super(in);
        this.program = in.readInt();
        this.lowerThreshold = in.readInt();
        this.upperThreshold = in.readInt();
        this.gain = in.readInt();
        this.enabled = in.readByte() != 0;
        this.synced = in.readByte() != 0;
        this.flags = in.readInt();
    }

    public ProgramSettings(HaDevice haDevice, DeviceProgram source) {
        super(source);
        // super(source) has just copied the fields, so getVcMode reads the source's mode. Long-key
        // programs resolve the mode against the device instead.
        int vcMode = isLongKeyProgram()
                ? SettingsHelper.resolveVolume(source, haDevice)
                : getVcMode();
        setProgram(haDevice.getAudioSettings().getVolumeStep(vcMode));
        // vcMode indexes the neutral step array, so it must be within that array's bounds or this
        // line throws.
        setGain(haDevice.getAudioSettings().getNeutralStep()[vcMode]);
        setEnabled(source.isSmartSpeakEnabled());
        setSynced(isCompatibleMode(source));
        setFlags(source.getMute());
    }

    /**
     * Copies only the DeviceProgram part; this class's own fields stay 0 and false.
     */
    public ProgramSettings(DeviceProgram source) {
        super(source);
    }

    /**
     * Copies the thresholds too, which the HaDevice constructor never sets.
     */
    public ProgramSettings(ProgramSettings source) {
        this(((DeviceProgram) source));
        setProgram(source.getProgram());
        setGain(source.getGain());
        setEnabled(source.isEnabled());
        setSynced(source.isSynced());
        setFlags(source.getFlags());
        setLowerThreshold(source.getLowerThreshold());
        setUpperThreshold(source.getUpperThreshold());
    }

    /**
     * Builds a Standard-type entry with program key -100; all other fields keep their defaults.
     */
    public static ProgramSettings createDefault() {
        ProgramSettings program = new ProgramSettings();
        program.setProgramKey(-100);
        program.setProgramType(ProgramMode.Standard);
        return program;
    }

    public static ProgramSettings createFor(DeviceProgram source, HaDevice haDevice) {
        return new ProgramSettings(haDevice, source);
    }

    /**
     * Synced first comes from source. It is replaced by the pair's current program only when the
     * pair exists, is ready and has an adjustable program; otherwise the source's value stands.
     */
    public static ProgramSettings createFromPair(DeviceProgram source, HaDevice haDevice, HaDevice pair) {
        final ProgramSettings ps = new ProgramSettings(haDevice, source);
        if (pair != null && pair.isReady() && pair.hasAdjustableProgram()) {
            ps.setSynced(isCompatibleMode(pair.getCurrentProgram()));
        }
        return ps;
    }

    /**
     * Takes the DeviceProgram data from destination but this class's values from source. Enabled
     * is not copied and stays false, and synced is recomputed from source.
     */
    public static ProgramSettings copyFor(ProgramSettings source, DeviceProgram destination) {
        final ProgramSettings dest = new ProgramSettings(destination);
        dest.setProgram(source.getProgram());
        dest.setGain(source.getGain());
        dest.setFlags(source.getFlags());
        dest.setLowerThreshold(source.getLowerThreshold());
        dest.setUpperThreshold(source.getUpperThreshold());
        dest.setSynced(isCompatibleMode(source));
        return dest;
    }

    /**
     * Starts from "not MT". For a Zen program in volume mode 3 or 4 the result becomes "mic off"
     * instead, and a SmartSpeak program is never synced. For example, Zen in mode 4 with the mic
     * on gives false, and Zen in mode 2 gives true.
     */
    private static boolean isCompatibleMode(DeviceProgram dp) {
        boolean isSynced = (dp.getProgramType() != ProgramMode.MT);
        if (dp.getProgramType() == ProgramMode.Zen) {
            switch (dp.getVcMode()) {
                case 3:
                case 4:
                    isSynced = !dp.isMicOn();
                    break;
            }
        }
        isSynced = dp.isSmartSpeakProgram() ? false : isSynced;
        return isSynced;
    }

    /**
     * Builds exactly what createFor builds.
     */
    public static ProgramSettings createForSide(DeviceProgram deviceProgram, HaDevice haDevice) {
        return new ProgramSettings(haDevice, deviceProgram);
    }

    public static final Creator<ProgramSettings> CREATOR = new Creator<ProgramSettings>() {
        @Override public ProgramSettings createFromParcel(Parcel in) {
            return new ProgramSettings(in);
        }

        @Override public ProgramSettings[] newArray(int size) {
            return new ProgramSettings[size];
        }
    };

    /**
     * The legacy level is the program key and the legacy index is the icon; these four methods
     * only pass values through.
     */
    @Deprecated
    public void setLegacyLevel(int value) {
        setProgramKey(value);
    }

    @Deprecated
    public int getLegacyLevel() {
        return getProgramKey();
    }

    @Deprecated
    public void setLegacyIndex(int value) {
        setIcon(value);
    }

    @Deprecated
    public int getLegacyIndex() {
        return getIcon();
    }

    /**
     * Personal programs are the long-key ones (key 128 and up) that the user saved.
     */
    public boolean isPersonal() {
        return isLongKeyProgram();
    }

    /**
     * isPersonalProgram, isMyProgram and isFavourite all return the same long-key test as
     * isPersonal.
     */
    public boolean isPersonalProgram() {
        return isPersonal();
    }

    public boolean isMyProgram() {
        return isPersonal();
    }

    public boolean isFavourite() {
        return isPersonal();
    }

    /**
     * The program the devices fall back to when this personal program is deleted.
     */
    public int getVolumeKey() {
        return getBasedOnProgramKey();
    }

    /**
     * The program a personal program was made from: Change name lists its type, View settings
     * shows it as "based on".
     */
    public int getIdCode() {
        return getBasedOnProgramKey();
    }

    /**
     * getVolumeKey, getIdCode and getProgramCode all return the same based-on program key.
     */
    public int getProgramCode() {
        return getBasedOnProgramKey();
    }

    public ProgramMode getProgramMode() {
        return getProgramType();
    }

    /**
     * The variant (SmartSpeakB) that, with getProgramId(), selects name, icon and image.
     */
    public int getTypeId() {
        return getSmartSpeakB();
    }

    /**
     * getCategory, getStrength and getTypeCode read SmartSpeakA; getSubCategory, getRate and
     * getTypeId read SmartSpeakB.
     */
    public int getCategory() {
        return getSmartSpeakA();
    }

    public int getSubCategory() {
        return getSmartSpeakB();
    }

    public int getStrength() {
        return getSmartSpeakA();
    }

    public int getRate() {
        return getSmartSpeakB();
    }

    public int getTypeCode() {
        return getSmartSpeakA();
    }

    /**
     * setTypeCode, setProgramId and setPrimaryIndex all write SmartSpeakA, and setSlot,
     * setProgramName and setSecondaryIndex all write SmartSpeakB, so each setter overwrites the
     * others in its group.
     */
    public void setTypeCode(int typeCode) {
        setSmartSpeakA(typeCode);
    }

    public void setSlot(int slot) {
        setSmartSpeakB(slot);
    }

    /**
     * Returns the program key, the same value as getLegacyLevel and getActiveLegacyLevel.
     */
    public int getId() {
        return getProgramKey();
    }

    public void setProgramId(int programId) {
        setSmartSpeakA(programId);
    }

    public void setProgramName(int programName) {
        setSmartSpeakB(programName);
    }

    /**
     * Marks the program as the free focus entry by its legacy index -100.
     */
    public void setFreeFocus(boolean freeFocus) {
        // Passing false leaves the icon as it is; nothing here clears a free focus mark.
        if (freeFocus) {
            setLegacyIndex(-100);
        }
    }

    /**
     * For the current program: free focus is active while a directional focus program is selected.
     */
    public boolean isFreeFocusActive() {
        return isFreeFocus();
    }

    public int getActiveLegacyLevel() {
        return getLegacyLevel();
    }

    /**
     * The indices that select the program's image; a free focus entry takes them over from the
     * selected focus program.
     */
    public int getPrimaryIndex() {
        return getSmartSpeakA();
    }

    public void setPrimaryIndex(int index) {
        setSmartSpeakA(index);
    }

    public int getSecondaryIndex() {
        return getSmartSpeakB();
    }

    public void setSecondaryIndex(int index) {
        setSmartSpeakB(index);
    }

    /**
     * Streamed (secondary) programs can't be edited in the program list, and screens that are
     * modal close when one is selected.
     */
    public boolean isReadOnly() {
        return isSecondaryProgram();
    }

    /**
     * Uses the same secondary-program test as isReadOnly.
     */
    public boolean isCloseRequired() {
        return isSecondaryProgram();
    }

    /**
     * The number of volume steps of the program's volume mode.
     */
    public int getVolumeSteps() {
        return getProgram();
    }

    /**
     * Mute and volume status apply only to synced programs.
     */
    public boolean hasVolumeStatus() {
        return isSynced();
    }

    /**
     * Returns the same value as hasVolumeStatus and isSynced.
     */
    public boolean isUsable() {
        return isSynced();
    }

    public void setProgram(int program) {
        this.program = program;
    }

    public int getProgram() {
        return program;
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Programs in the priority group compare as greater than others; within that group they order
     * by ascending key.
     */
    public static final Comparator<DeviceProgram> PRIORITY_COMPARATOR = new Comparator() {
        private boolean isPriorityGroup(DeviceProgram program) {
            return (11 < program.getProgramKey() && program.getProgramKey() < 16);
        }

        public int comparePriority(DeviceProgram p1, DeviceProgram p2) {
            int k1 = p1.getProgramKey();
            int k2 = p2.getProgramKey();
            // Stays -1 when p1 is outside the group and p2 inside, or when both are outside and k1
            // is smaller.
            int result = -1;
            if (isPriorityGroup(p1)) {
                result = isPriorityGroup(p2) ? Integer.compare(k1, k2) : 1;
            } else if (!isPriorityGroup(p2)) {
                if (k1 >= k2) {
                    result = k1 > k2 ? 1 : 0;
                }
            }
            return result;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Elements must be DeviceProgram instances; any other object fails the cast.
            return comparePriority((DeviceProgram) lhs, (DeviceProgram) rhs);
        }
    };

    /**
     * Thresholds are compared here, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a ProgramSettings never equals a plain DeviceProgram.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProgramSettings that = (ProgramSettings) o;

        if (program != that.program) return false;
        if (lowerThreshold != that.lowerThreshold) return false;
        if (upperThreshold != that.upperThreshold) return false;
        if (gain != that.gain) return false;
        if (enabled != that.enabled) return false;
        if (synced != that.synced) return false;
        if (flags != that.flags) return false;

        return true;
    }

    public void setLowerThreshold(int lowerThreshold) {
        this.lowerThreshold = lowerThreshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUpperThreshold(int upperThreshold) {
        this.upperThreshold = upperThreshold;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the same seven fields that equals compares, so equal
        // objects hash alike.
        int result = super.hashCode();
        result = 31 * result + program;
        result = 31 * result + lowerThreshold;
        result = 31 * result + upperThreshold;
        result = 31 * result + gain;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (synced ? 1 : 0);
        result = 31 * result + flags;
        return result;
    }

    public boolean hasFlags() {
        return flags != 0;
    }

    public int getLowerThreshold() {
        return lowerThreshold;
    }

    public int getUpperThreshold() {
        return upperThreshold;
    }

    public boolean hasLowerThreshold() {
        return lowerThreshold != 0;
    }

    public boolean hasUpperThreshold() {
        return upperThreshold != 0;
    }

    /**
     * Decodes the program key through ProgramId.fromCode. This method asks whether it is a focus
     * id, and isSecondaryProgram asks whether it is a dex id.
     */
    public boolean isPrimaryProgram() {
        final ProgramId id = ProgramId.fromCode(getProgramKey());
        return id.isFocus();
    }

    public boolean isSecondaryProgram() {
        final ProgramId id = ProgramId.fromCode(getProgramKey());
        return id.isDex();
    }

    /**
     * Writes superclass fields first, then this class's fields in the order the Parcel constructor
     * reads them; each boolean goes out as one byte.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.program);
        dest.writeInt(this.lowerThreshold);
        dest.writeInt(this.upperThreshold);
        dest.writeInt(this.gain);
        dest.writeByte(enabled ? ((byte) 1) : ((byte) 0));
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeInt(this.flags);
    }
}
