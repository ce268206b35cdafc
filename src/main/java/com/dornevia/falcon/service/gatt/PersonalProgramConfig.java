package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.ProgramFactory;

import java.util.List;

public class PersonalProgramConfig extends Characteristic {
    public static final String TAG = PersonalProgramConfig.class.getSimpleName();
    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.PERSONAL_PROGRAM_CONFIGURATION_CHARACTERISTIC;

    /**
     * Personal program configuration doesn't contain all program parameters like vc mode,
     * mic state, long key flag or program template so we need to get them from the base program
     */
    private List<DeviceProgram> programs;

    public PersonalProgramConfig(BluetoothGattCharacteristic characteristic, List<DeviceProgram> programs) {
        super(characteristic);
        this.programs = programs;
    }

    /**
     * A program the factory can build wins over one in the supplied list; null when neither knows
     * the key.
     */
    private DeviceProgram findProgram(int programKey) {
        DeviceProgram program = ProgramFactory.createProgram(programKey);
        if (program != null) {
            return program;
        }

        // Only reached when the factory returns null; the first matching key is used.
        for (DeviceProgram p: programs){
            if (p.getProgramKey() == programKey) {
                return p;
            }
        }

        return null;
    }

    public DeviceProgram toProgram() {
        // A value shorter than 12 bytes, empty included, means no program.
        if (value.length < 12) {
            return null;
        }

        DeviceProgram program = new DeviceProgram();
        // The program key is unsigned so personal keys of 0x80 and above stay positive; the base
        // key on the next line is signed.
        program.setProgramKey(value[0] & 0xFF);
        program.setBasedOnProgramKey(value[1]);
        program.setSmartSpeakA(value[2]);
        program.setSmartSpeakB(value[3]);
        program.setMicVolume(value[4]);
        program.setSoundInVolume(value[5]);
        program.setSpeakerVolume(value[6]);
        program.setMute(value[7]);
        program.setPpStack(value[8]);
        // read the finetuning
        Finetuning finetuning = new Finetuning();
        // NB: the finetuning must be scaled down for application use! This is not done automatically.
        finetuning.first = value[9];
        finetuning.second = value[10];
        finetuning.third = value[11];
        // Raw device values must be scaled down before use; ProgVol.writeProgram scales them back
        // up.
        finetuning = FinetuningUtils.scaleDown(finetuning);
        program.setFinetuningLow(finetuning.first);
        program.setFinetuningMid(finetuning.second);
        program.setFinetuningHigh(finetuning.third);

        // Add vc mode based on base program
        DeviceProgram srcProgram = findProgram(program.getBasedOnProgramKey());
        // With no base program found, those four fields keep their DeviceProgram defaults.
        if (srcProgram != null) {
            program.setVcMode(srcProgram.getVcMode());
            program.setMicOn(srcProgram.getMicOn());
            program.setLongKey(srcProgram.isLongKey());
            program.setProgramTemplate(srcProgram.getProgramTemplate());
        }
        return program;
    }
}
