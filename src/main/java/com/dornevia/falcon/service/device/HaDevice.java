/*
 * Holds the state read from one device: its identity and side, its fitting mode, config and data
 * objects, and two program groups, each with location and icon lists. isComplete gates lookups, so
 * findProgram, getProgramById and getCurrentProgram return null until every required part is set.
 * The current program is the one whose key volumeSettings holds, and volume accessors use that
 * program's vcMode as an index into volumeSettings, changing it in place. writeToParcel and the
 * Parcel constructor share one fixed field order, and equals and hashCode cover every field except
 * active.
 */
package com.dornevia.falcon.service.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.ProgramMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.ArrayList;
import java.util.List;

public class HaDevice implements Parcelable {

    private String deviceId;
    private Side side;
    private EarMode fittingMode;
    private String manufacturer;
    private int privateLabel;
    private int model;
    private DeviceConfig audioSettings;
    private AssetVersion firmwareVersion;
    private DeviceData volumeSettings;
    /**
     * programs, programLocations and programIcons form one group and the three personal lists
     * another. removePersonalProgram deletes the same index from all three personal lists, so
     * those must stay index-aligned.
     */
    private List<DeviceProgram> programs;
    private List<Integer> programLocations;
    private List<Integer> programIcons;
    private List<Integer> personalProgramLocations;
    private List<Integer> personalProgramIcons;
    private List<DeviceProgram> personalPrograms;
    /**
     * Not part of isComplete, equals or hashCode; only isReady combines it with completeness.
     */
    private boolean active = false;

    /**
     * Every other field stays null, so the device is incomplete until the setters supply the
     * remaining parts.
     */
    public HaDevice(String id) {
        deviceId = id;
    }

    /**
     * Config, data, all six lists and each DeviceProgram get new instances. Side, fitting mode,
     * firmware version and the manufacturer string are shared references. The lists are walked
     * with for-each, so other must have all six lists set or a NullPointerException is thrown.
     */
    public HaDevice(HaDevice other){
        deviceId = other.getDeviceId();
        side = other.getSide();
        audioSettings = new DeviceConfig(other.getAudioSettings());
        fittingMode = other.getFittingMode();
        manufacturer = other.getManufacturer();
        privateLabel = other.getPrivateLabel();
        model = other.getModel();
        firmwareVersion = other.getFirmwareVersion();
        volumeSettings = new DeviceData(other.getVolumeSettings());
        programLocations = copyIntegers(other.getProgramLocations());
        programIcons = copyIntegers(other.getProgramIcons());
        programs = copyPrograms(other.getPrograms());
        personalProgramLocations = copyIntegers(other.getPersonalProgramLocations());
        personalProgramIcons = copyIntegers(other.getPersonalProgramIcons());
        personalPrograms = copyPrograms(other.getPersonalPrograms());
        active = other.isActive();
    }

    /**
     * Builds a new list of copies made with DeviceProgram's copy constructor; source must not be
     * null.
     */
    private List<DeviceProgram> copyPrograms(List<DeviceProgram> source) {
        List<DeviceProgram> result = new ArrayList<DeviceProgram>();
        for (DeviceProgram current : source)
            result.add(new DeviceProgram(current));
        return result;
    }

    /**
     * Each element is unboxed to int, so a null element in source throws NullPointerException.
     */
    private List<Integer> copyIntegers(List<Integer> source) {
        List<Integer> result = new ArrayList<Integer>();
        for (int current : source)
            result.add(current);
        return result;
    }

    /**
     * Linear search of personalPrograms only, giving the index of the first program with that key,
     * or -1. The caller reuses that index for the icon and location lists.
     */
    private int indexOfProgram(int key) {
        for (int i = 0; i < personalPrograms.size(); i++)
            if (personalPrograms.get(i).getProgramKey() == key)
                return i;
        return -1;
    }

    /**
     * Returns null while incomplete. The main list is searched first, so a key present in both
     * lists resolves to the main program, and the returned object is the stored instance, not a
     * copy. An unmatched key falls back to a program built by ProgramFactory, which is not added
     * to either list.
     */
    public DeviceProgram findProgram(int key) {
        if (!isComplete())
            return null;
        for (DeviceProgram program : getPrograms())
            if (program.getProgramKey() == key)
                return program;
        for (DeviceProgram program : getPersonalPrograms())
            if (program.getProgramKey() == key)
                return program;
        return ProgramFactory.createProgram(key);
    }

    /**
     * Writes the three fine-tuning values into the existing volumeSettings object; volumeSettings
     * must be set.
     */
    public void setVolumeValues(int zero, int first, int second) {
        volumeSettings.setFinetuningLow(zero);
        volumeSettings.setFinetuningMid(first);
        volumeSettings.setFinetuningHigh(second);
    }

    public void setFittingMode(EarMode fittingMode) {
        this.fittingMode = fittingMode;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public void setAudioSettings(DeviceConfig audioSettings) {
        this.audioSettings = audioSettings;
    }

    public void setVolumeSettings(DeviceData volumeSettings) {
        this.volumeSettings = volumeSettings;
    }

    public void setFirmwareVersion(AssetVersion firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setProgramLocations(List<Integer> programLocations) {
        this.programLocations = programLocations;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    /**
     * Array form of setVolumeValues: index 0 goes to low, 1 to mid and 2 to high. The array needs
     * at least three entries, and any extra entries are ignored.
     */
    public void setVolumes(int[] volumes) {
        volumeSettings.setFinetuningLow(volumes[0]);
        volumeSettings.setFinetuningMid(volumes[1]);
        volumeSettings.setFinetuningHigh(volumes[2]);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Answers from ProgramHelper bit checks on the mute value, so program and volumeSettings must
     * be non-null. Branches are tried in order. MT programs test hasBit0, and Zen programs with
     * the mic on in mode three or four also test hasBit0. Every other program is decided by
     * vcMode: 2 tests hasBit0, 3 tests hasBit1, 4 tests hasBit2, and any other value gives false.
     */
    public boolean canUseProgram(DeviceProgram program) {
        int mute = volumeSettings.getMute();
        if (ProgramMode.MT.equals(program.getProgramType())) {
            return ProgramHelper.hasBit0(mute);
        } else if (ProgramMode.Zen.equals(program.getProgramType()) && program.isMicOn() && (ModeUtils.isModeFour(program) || ModeUtils.isModeThree(program))) {
            return ProgramHelper.hasBit0(mute);
        } else if (ProgramMode.Zen.equals(program.getProgramType()) && !program.isMicOn() && ModeUtils.isModeFour(program) && ProgramHelper.hasBit1(mute)) {
            return ProgramHelper.hasBit1(mute);
        } else {
            switch (program.getVcMode()) {
                case 2:
                    return ProgramHelper.hasBit0(mute);
                case 3:
                    return ProgramHelper.hasBit1(mute);
                case 4:
                    return ProgramHelper.hasBit2(mute);
                default:
                    return false;
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * An unknown key leaves all three lists unchanged.
     */
    public void removePersonalProgram(int key) {
        int index = indexOfProgram(key);
        if (index != -1) {
            personalPrograms.remove(index);
            personalProgramIcons.remove(index);
            personalProgramLocations.remove(index);
        }
    }

    public void setProgramIcons(List<Integer> programIcons) {
        this.programIcons = programIcons;
    }

    /**
     * When enabled, the mute field is set to the current program's category from ProgramHelper;
     * otherwise it is cleared to 0. volumeSettings must be set.
     */
    public void updateVolume(boolean enabled) {
        DeviceProgram program = getCurrentProgram();
        if (enabled) {
            volumeSettings.setMute(ProgramHelper.getProgramCategory(program));
        } else {
            volumeSettings.setMute(0);
        }
    }

    public Side getSide() {
        return side;
    }

    /**
     * The short form, used by toString, lists the scalar fields and prints the model twice, first
     * as its name and then as the raw number. The rich form adds the config and data objects, the
     * program list sizes and the comma-joined location and icon lists, skipping any null list.
     * audioSettings is appended even when null and then prints as null.
     */
    public String describeHaDevice(boolean isRich) {
        StringBuilder builder = new StringBuilder();
        builder.append("HaDevice{");
        builder.append("id=").append(deviceId);
        builder.append(", side=").append(side);
        builder.append(", fittingMode=").append(fittingMode);
        builder.append(", manufactorer=").append(manufacturer);
        builder.append(", model=").append(getModelName());
        builder.append(", privateLabel=").append(getPrivateLabelName());

        builder.append(", model=").append(model);
        builder.append(", firmwareVersion=").append(firmwareVersion);
        if (isRich) {
            builder.append(", ").append(audioSettings);
            if (volumeSettings != null) {
                builder.append(", ").append(volumeSettings);
            }
            if (programs != null) {
                builder.append(", programs.size=").append(programs.size());
            }
            if (programLocations != null) {
                builder.append(", programLocations=").append(TextUtils.join(",", programLocations));
            }
            if (programIcons != null) {
                builder.append(", programIcons=").append(TextUtils.join(",", programIcons));
            }
            if (personalPrograms != null) {
                builder.append(", personalPrograms.size=").append(personalPrograms.size());
            }
            if (personalProgramLocations != null) {
                builder.append(", personalProgramLocations=").append(TextUtils.join(",", personalProgramLocations));
            }
            if (personalProgramIcons != null) {
                builder.append(", personalProgramIcons=").append(TextUtils.join(",", personalProgramIcons));
            }
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Writes into volumeLevels at the index given by the current program's vcMode, so vcMode 4
     * writes element 4. The device must be complete and the array longer than vcMode, or this
     * throws.
     */
    public void setVolumeValue(int value) {
        int vcMode = getCurrentProgram().getVcMode();
        volumeSettings.getVolumeLevels()[vcMode] = value;
    }

    public void setPrograms(List<DeviceProgram> programs) {
        this.programs = programs;
    }

    public DeviceConfig getAudioSettings() {
        return audioSettings;
    }

    public void setPersonalProgramLocations(List<Integer> personalProgramLocations) {
        this.personalProgramLocations = personalProgramLocations;
    }

    /**
     * findProgram's result goes straight to canUseProgram, so on an incomplete device the null
     * program makes canUseProgram throw.
     */
    public boolean canUseProgramById(int programKey) {
        DeviceProgram program = findProgram(programKey);
        return canUseProgram(program);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EarMode getFittingMode() {
        return fittingMode;
    }

    /**
     * Stores the value as the mute field of volumeSettings; getVolumeLevel reads it back and
     * canUseProgram tests its bits.
     */
    public void setVolumeLevel(int volume) {
        volumeSettings.setMute(volume);
    }

    public void setPersonalProgramIcons(List<Integer> personalProgramIcons) {
        this.personalProgramIcons = personalProgramIcons;
    }

    /**
     * Compares every field except active, with null handled on each side. Lists are compared
     * element by element through List.equals, so their order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HaDevice HADevice = (HaDevice) o;

        if (privateLabel != HADevice.privateLabel || model != HADevice.model)
            return false;
        if (deviceId != null ? !deviceId.equals(HADevice.deviceId) : HADevice.deviceId != null)
            return false;
        if (side != HADevice.side) return false;
        if (audioSettings != null ? !audioSettings.equals(HADevice.audioSettings) : HADevice.audioSettings != null)
            return false;
        if (fittingMode != HADevice.fittingMode) return false;
        if (manufacturer != null ? !manufacturer.equals(HADevice.manufacturer) : HADevice.manufacturer != null)
            return false;
        if (firmwareVersion != null ? !firmwareVersion.equals(HADevice.firmwareVersion) : HADevice.firmwareVersion != null)
            return false;
        if (volumeSettings != null ? !volumeSettings.equals(HADevice.volumeSettings) : HADevice.volumeSettings != null)
            return false;
        if (programLocations != null ? !programLocations.equals(HADevice.programLocations) : HADevice.programLocations != null)
            return false;
        if (programIcons != null ? !programIcons.equals(HADevice.programIcons) : HADevice.programIcons != null)
            return false;
        if (programs != null ? !programs.equals(HADevice.programs) : HADevice.programs != null)
            return false;
        if (personalProgramLocations != null ? !personalProgramLocations.equals(HADevice.personalProgramLocations) : HADevice.personalProgramLocations != null)
            return false;
        if (personalProgramIcons != null ? !personalProgramIcons.equals(HADevice.personalProgramIcons) : HADevice.personalProgramIcons != null)
            return false;
        return personalPrograms != null ? personalPrograms.equals(HADevice.personalPrograms) : HADevice.personalPrograms == null;

    }

    public DeviceData getVolumeSettings() {
        return volumeSettings;
    }

    /**
     * Uses the same search order as findProgram but wraps the match in ProgramSettings: main
     * programs through createFor, personal ones through createForSide. For an unmatched key it
     * returns null if DeviceProgram.isProgramKeyInRange rejects the key; otherwise it wraps a
     * ProgramFactory program with createFor. Returns null while incomplete.
     */
    public ProgramSettings getProgramById(int programKey) {
        if (!isComplete())
            return null;
        for (DeviceProgram program : getPrograms())
            if (program.getProgramKey() == programKey)
                return ProgramSettings.createFor(program, this);

        for (DeviceProgram program : getPersonalPrograms()) {
            if (program.getProgramKey() == programKey)
                return ProgramSettings.createForSide(program, this);
        }
        if (!DeviceProgram.isProgramKeyInRange(programKey))
            return null;


        return ProgramSettings.createFor(ProgramFactory.createProgram(programKey), this);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misaligns every later field.
     */
    protected HaDevice(Parcel in) {
        deviceId = in.readString();
        int tmpSide = in.readInt();
        // -1 marks a null side. Any other value is an ordinal indexed into Side.values(), so the
        // enum's constant order must match between writer and reader.
        side = tmpSide == -1 ? null : Side.values()[tmpSide];
        audioSettings = in.readParcelable(DeviceConfig.class.getClassLoader());
        int tmpFittingMode = in.readInt();
        fittingMode = tmpFittingMode == -1 ? null : EarMode.values()[tmpFittingMode];
        manufacturer = in.readString();
        privateLabel = in.readInt();
        model = in.readInt();
        firmwareVersion = in.readParcelable(AssetVersion.class.getClassLoader());
        volumeSettings = in.readParcelable(DeviceData.class.getClassLoader());
        // Fresh lists are needed because readList fills an existing list rather than returning
        // one.
        programLocations = new ArrayList<>();
        in.readList(programLocations, Integer.class.getClassLoader());
        programIcons = new ArrayList<>();
        in.readList(programIcons, Integer.class.getClassLoader());
        programs = in.createTypedArrayList(DeviceProgram.CREATOR);
        personalProgramLocations = new ArrayList<>();
        in.readList(personalProgramLocations, Integer.class.getClassLoader());
        personalProgramIcons = new ArrayList<>();
        in.readList(personalProgramIcons, Integer.class.getClassLoader());
        personalPrograms = in.createTypedArrayList(DeviceProgram.CREATOR);
        // active travels as one byte, 1 for true and 0 for false.
        active = in.readByte() != 0;
    }

    public void setPersonalPrograms(List<DeviceProgram> personalPrograms) {
        this.personalPrograms = personalPrograms;
    }

    public List<Integer> getProgramLocations() {
        return programLocations;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public List<Integer> getProgramIcons() {
        return programIcons;
    }

    public void setPrivateLabel(int privateLabel) {
        this.privateLabel = privateLabel;
    }

    /**
     * Mixes the same fields that equals compares in a multiply-by-31 chain, leaving out active to
     * stay consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + (side != null ? side.hashCode() : 0);
        result = 31 * result + (audioSettings != null ? audioSettings.hashCode() : 0);
        result = 31 * result + (fittingMode != null ? fittingMode.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + privateLabel;
        result = 31 * result + model;
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (volumeSettings != null ? volumeSettings.hashCode() : 0);
        result = 31 * result + (programLocations != null ? programLocations.hashCode() : 0);
        result = 31 * result + (programIcons != null ? programIcons.hashCode() : 0);
        result = 31 * result + (programs != null ? programs.hashCode() : 0);
        result = 31 * result + (personalProgramLocations != null ? personalProgramLocations.hashCode() : 0);
        result = 31 * result + (personalProgramIcons != null ? personalProgramIcons.hashCode() : 0);
        result = 31 * result + (personalPrograms != null ? personalPrograms.hashCode() : 0);
        return result;
    }

    /**
     * Parcelable factory; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<HaDevice> CREATOR = new Creator<HaDevice>() {
        @Override
        public HaDevice createFromParcel(Parcel in) {
            return new HaDevice(in);
        }

        @Override
        public HaDevice[] newArray(int size) {
            return new HaDevice[size];
        }
    };

    public List<DeviceProgram> getPrograms() {
        return programs;
    }

    public List<Integer> getPersonalProgramLocations() {
        return personalProgramLocations;
    }

    public List<Integer> getPersonalProgramIcons() {
        return personalProgramIcons;
    }

    public List<DeviceProgram> getPersonalPrograms() {
        return personalPrograms;
    }

    /**
     * Looks up the program whose key volumeSettings holds, and if that lookup yields null uses the
     * first main program. Returns null when the device is incomplete or no program is found, so
     * callers that dereference the result need a complete device.
     */
    public DeviceProgram getCurrentProgram() {
        if (isComplete()) {
            DeviceProgram current = findProgram(volumeSettings.getProgramKey());
            if (current != null)
                return current;
            else if (programs != null && !programs.isEmpty())
                return programs.get(0);
        }
        return null;
    }

    /**
     * Reads the volume step from audioSettings for the current program's vcMode; on an incomplete
     * device the current program is null and this throws.
     */
    public int getCurrentLevel() {
        return audioSettings.getVolumeStep(getCurrentProgram().getVcMode());
    }

    /**
     * Counterpart of setVolumeValue, reading volumeLevels at the current program's vcMode.
     */
    public int getCurrentVolume() {
        int vcMode = getCurrentProgram().getVcMode();
        return volumeSettings.getVolumeLevels()[vcMode];
    }

    /**
     * Returns the mute field that setVolumeLevel stores.
     */
    public int getVolumeLevel() {
        return getVolumeSettings().getMute();
    }

    public boolean canUseCurrentProgram() {
        return canUseProgram(getCurrentProgram());
    }

    /**
     * Completeness alone is enough for program lookups; ready additionally requires the active
     * flag.
     */
    public boolean isReady() {
        return isComplete() && active;
    }

    /**
     * manufacturer and firmwareVersion are not checked, so a complete device may still have them
     * null.
     */
    public boolean isComplete() {
        return deviceId != null && side != null && audioSettings != null && fittingMode != null && volumeSettings != null
                && programLocations != null && programIcons != null && programs != null
                && personalProgramLocations != null && personalProgramIcons != null && personalPrograms != null;
    }

    public AssetVersion getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public String toString() {
        return describeHaDevice(false);
    }

    public int getModel() {
        return model;
    }

    /**
     * Model codes 0 and 1 have fixed names; any other code gives unknown.
     */
    public String getModelName() {
        String result;
        switch (model) {
            case 0:
                result = "falcon";
                break;
            case 1:
                result = "hawk";
                break;
            default:
                result = "unknown";
        }
        return result;
    }

    public int getPrivateLabel() {
        return privateLabel;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; a null side or fitting mode is
     * written as -1 instead of an ordinal.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(side == null ? -1 : side.ordinal());
        dest.writeParcelable(audioSettings, flags);
        dest.writeInt(fittingMode != null ? fittingMode.ordinal() : -1);
        dest.writeString(manufacturer);
        dest.writeInt(privateLabel);
        dest.writeInt(model);
        dest.writeParcelable(firmwareVersion, flags);
        dest.writeParcelable(volumeSettings, flags);
        dest.writeList(programLocations);
        dest.writeList(programIcons);
        dest.writeTypedList(programs);
        dest.writeList(personalProgramLocations);
        dest.writeList(personalProgramIcons);
        dest.writeTypedList(personalPrograms);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    /**
     * Label codes 0 to 2 have fixed names; any other code is shown with its number, so 7 gives
     * unknown(7).
     */
    public String getPrivateLabelName() {
        String result;
        switch (privateLabel) {
            case 0:
                result = "Example Hearing";
                break;
            case 1:
                result = "Northwind Audio";
                break;
            case 2:
                result = "Contoso Sound";
                break;
            default:
                result = "unknown(" + privateLabel + ")";
        }
        return result;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Unlike getCurrentLevel and getCurrentVolume, this tolerates an incomplete device: a null
     * current program gives false.
     */
    @Deprecated
    public boolean hasAdjustableProgram() {
        DeviceProgram current = getCurrentProgram();
        return current != null && current.isSmartSpeakProgram();
    }
}
