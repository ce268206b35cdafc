package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.service.device.DeviceData;
import com.dornevia.falcon.service.device.DeviceProgram;

import java.util.UUID;

/**
 * Represents ProgVol notification characteristic.
 */
public class ProgVol extends Characteristic {
    private static final String TAG = ProgVol.class.getSimpleName();
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.PROGVOL_CHARACTERISTIC;

    /**
     * Creates ProgVol characteristic based on underlying {@link BluetoothGattCharacteristic}
     * which contains actual data.
     * @param characteristic underlying gatt characteristic
     */
    public ProgVol(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public ProgVol(UUID uuid) {
        super(uuid);
    }

    /**
     * Maps a status code to a name for logging; any other value reads as UNKNOWN with its number.
     */
    public static String describeStatus(int status) {
        final String statusName;
        switch (status) {
            case 0x70:
                statusName = "STATUS_CREATE_EDIT_PERS_PROG";
                break;
            case 0x60:
                statusName = "STATUS_PERSONAL_PROGRAM";
                break;
            case 0x50:
                statusName = "STATUS_FINE_TUNING";
                break;
            case 0x40:
                statusName = "STATUS_MUTE";
                break;
            case 0x30:
                statusName = "STATUS_VOLUME_CHANGE";
                break;
            case 0x20:
                statusName = "STATUS_INPUT_VOLUME_CHANGE";
                break;
            case 0x10:
                statusName = "STATUS_PROGRAM_CHANGE";
                break;
            case 0x00:
                statusName = "STATUS_OUTSIDE_CHANGE";
                break;
            default:
                statusName = "UNKNOWN(" + status + ")";
        }
        return statusName;
    }

    /**
     * Checks if the status indicates a volume change or an input volume change.
     * @param status status to be checked
     * @return true if status is a volume or input volume change
     */
    public static boolean isVolumeStatus(byte status) {
        // True for volume change (0x30) or input volume change (0x20) only.
        return status == 0x30 || status == 0x20;
    }

    /**
     * Generates and sets value for writing volume settings
     * @param progKey chosen program
     * @param volume volume value
     * @param direction direction
     */
    public void writeVolumeSetting(byte progKey, byte volume, byte direction) {
        // Opcode 0x02 message; byte 3 is always 0x02.
        setValue(new byte[]{0x02, progKey, volume, 0x02, direction});
    }

    /**
     * Generates and sets value for writing the volume range
     * @param maxStep maximum steps
     * @param currentStep current step
     * @param minStep minimum step
     * @param neutralStep neutral step
     */
    public void writeVolumeRange(byte maxStep, byte currentStep, byte minStep, byte neutralStep) {
        // Opcode 0x03; bytes are written in the order max, current, min, neutral.
        setValue(new byte[]{0x03, maxStep, currentStep, minStep, neutralStep});
    }

    /**
     * Generates and sets value for writing a program
     * @param settings program to write
     */
    public void writeProgram(DeviceProgram settings) {
        // Opcode 0x07 frame of 14 bytes; bytes 9 and 13 are always zero.
        byte[] buffer = new byte[14];
        buffer[0] = 0x07;
        buffer[1] = (byte) (settings.getProgramKey());
        // personal programs (key >= 0x80) carry their base program key
        if (settings.getProgramKey() >= 0x80) {
            buffer[2] = (byte) (settings.getBasedOnProgramKey());
        } else {
            buffer[2] = (byte) (settings.getProgramKey());
        }
        buffer[3] = (byte) (settings.getSmartSpeakA());
        buffer[4] = (byte) (settings.getSmartSpeakB());
        buffer[5] = (byte) (settings.getMicVolume());
        buffer[6] = (byte) (settings.getSoundInVolume());
        // Channel 4 volume is the default; vc mode 1 uses channel 1 instead.
        int splVol = settings.getVolumeByChannel(4);
        if( settings.getVcMode() == 1) {
            splVol = settings.getVolumeByChannel(settings.getVcMode());
        }
        buffer[7] = (byte) (splVol);
        buffer[8] = (byte) (settings.getMute());
        buffer[9] = 0x00;
        Finetuning fineTuning = FinetuningUtils.fromArray(settings.getFinetuning());
        // Fine-tuning is scaled up to device units before being narrowed to bytes.
        fineTuning = FinetuningUtils.scaleUp(fineTuning);
        buffer[10] = (byte) (fineTuning.first);
        buffer[11] = (byte) (fineTuning.second);
        buffer[12] = (byte) (fineTuning.third);
        buffer[13] = 0x0;

        setValue(buffer);
    }

    /**
     * Generates and sets value for writing presets
     * @param presets presets to store
     */
    public void writePresets(int[] presets) {
        // Opcode 0x05 followed by the three presets scaled up to device units.
        Finetuning fineTuning = FinetuningUtils.fromArray(presets);
        fineTuning = FinetuningUtils.scaleUp(fineTuning);
        setValue(new byte[]{0x05, (byte) fineTuning.first, (byte) fineTuning.second,
                (byte) fineTuning.third});
    }

    public int getStatus() {
        return value[0];
    }

    public void setProgram(byte programId) {
        // Opcode 0x01 selects a program.
        setValue(new byte[]{0x01, programId});
    }

    public byte getVolume() {
        return value[1];
    }

    public void setVolumeStep(byte step) {
        // Opcode 0x08 with a trailing zero byte.
        setValue(new byte[]{0x08, step, 0x00});
    }

    public int getBalance() {
        return value[3];
    }

    public void setMute(byte mute) {
        // Opcode 0x04 sets mute.
        setValue(new byte[]{0x04, mute});
    }

    public int getTreble() {
        return value[4];
    }

    public int getBass() {
        return value[5];
    }

    public int getLoudness() {
        return value[6];
    }

    public int getMaxVolume() {
        return value[7];
    }

    /**
     * Bytes 8 to 10 are converted and then scaled down for app use, mirroring writeProgram.
     */
    public Finetuning getBandGains() {
        Finetuning fineTuning = new Finetuning();
        fineTuning.first = FinetuningUtils.toByte(value[8]);
        fineTuning.second = FinetuningUtils.toByte(value[9]);
        fineTuning.third = FinetuningUtils.toByte(value[10]);
        fineTuning = FinetuningUtils.scaleDown(fineTuning);
        return fineTuning;
    }

    public int getSpare() {
        return value[11];
    }

    /**
     * Fields are mapped by position; getter names do not match the settings they fill, e.g.
     * getVolume supplies the program key.
     */
    public DeviceData toVolumeSettings() {
        DeviceData settings = new DeviceData();
        // Masked so personal program keys above 0x7F stay positive.
        settings.setProgramKey(getVolume() & 0xFF);
        settings.setWupsVolume(getBass());
        settings.setSoundInVolume(getTreble());
        settings.setMicVolume(getBalance());
        settings.getVolumeLevels()[1] = getLoudness();
        settings.setMute(getMaxVolume());
        Finetuning finetuning = getBandGains();
        settings.setFinetuningLow(finetuning.first);
        settings.setFinetuningMid(finetuning.second);
        settings.setFinetuningHigh(finetuning.third);
        settings.setBatteryLevel(getSpare());
        return settings;
    }

    public String getStatusName() {
        return describeStatus(getStatus());
    }

    @Override
    public byte[] getValue(){
        return value;
    }
}
