/*
 * Passes hand-built characteristic values through the gatt parsers and checks the device objects
 * they decode. The helper wraps raw bytes in a BluetoothGattCharacteristic under the parser's
 * UUID. One test writes a program frame with ProgVol and reads it back with PersonalProgramConfig,
 * which fills the fields missing from the frame from a base program list.
 */
package com.dornevia.falcon.service.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.ProgramMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.DeviceConfig;
import com.dornevia.falcon.service.device.DeviceData;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CharacteristicParsingTest {

    private static BluetoothGattCharacteristic characteristic(GattUuid type, byte... value) {
        // Permissions and properties are 0 because the parsers read only the UUID and the value.
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(type.getUuid(), 0, 0);
        ch.setValue(value);
        return ch;
    }

    @Test
    public void availableProgramsReadsCountedPairsAndStopsAtTheLastCompletePair() {
        // The first byte, 3, is kept as the count, and the id/flag pairs (1,0) and (2,1) follow;
        // the trailing 5 has no partner, so only two pairs are read.
        AvailablePrograms programs = new AvailablePrograms(characteristic(
                AvailablePrograms.CHARACTERISTIC_TYPE, (byte) 3, (byte) 1, (byte) 0, (byte) 2, (byte) 1, (byte) 5));

        assertEquals(3, programs.getCount());
        assertEquals(Arrays.asList(1, 2), programs.getIds());
        assertEquals(Arrays.asList(0, 1), programs.getFlags());
    }

    @Test
    public void progVolNotificationFillsTheDeviceData() {
        // Status 0x30, program key 0x81, a 0 the test does not check, mic 7, sound-in 8, WUPS 9,
        // volume level 10, mute 1, fine-tuning -4, 2 and 6, then battery 80.
        ProgVol progVol = new ProgVol(characteristic(ProgVol.CHARACTERISTIC_TYPE,
                (byte) 0x30, (byte) 0x81, (byte) 0, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 1,
                (byte) -4, (byte) 2, (byte) 6, (byte) 80));

        DeviceData data = progVol.toVolumeSettings();

        assertTrue(ProgVol.isVolumeStatus((byte) progVol.getStatus()));
        // 0x30 counts as a volume status and 0x10 does not.
        assertFalse(ProgVol.isVolumeStatus((byte) 0x10));
        assertEquals("STATUS_VOLUME_CHANGE", progVol.getStatusName());
        // The key is read unsigned, giving 129 rather than -127.
        assertEquals(0x81, data.getProgramKey());
        assertEquals(7, data.getMicVolume());
        assertEquals(8, data.getSoundInVolume());
        assertEquals(9, data.getWupsVolume());
        assertEquals(10, data.getVolumeLevels()[1]);
        assertEquals(1, data.getMute());
        // Each fine-tuning byte comes out halved: -4, 2 and 6 become -2, 1 and 3.
        assertArrayEquals(new int[]{-2, 1, 3}, data.getFinetuning());
        assertEquals(80, data.getBatteryLevel());
    }

    @Test
    public void programFrameWrittenByProgVolReadsBackAsPersonalProgramConfig() {
        DeviceProgram base = new DeviceProgram();
        base.setProgramKey(2);
        base.setProgramTemplate(38);
        base.setVcMode(3);
        base.setMicOn(1);
        DeviceProgram personal = new DeviceProgram();
        personal.setProgramKey(130);
        personal.setBasedOnProgramKey(2);
        personal.setSmartSpeakA(50);
        personal.setSmartSpeakB(41);
        personal.setMicVolume(4);
        personal.setSoundInVolume(5);
        personal.setSpeakerVolume(6);
        personal.setMute(1);
        personal.setFinetuning(new int[]{-3, 0, 4});

        // Built from a UUID alone, so the value holds only what writeProgram puts into it.
        ProgVol progVol = new ProgVol(GattUuid.PROGVOL_CHARACTERISTIC.getUuid());
        progVol.writeProgram(personal);
        byte[] frame = progVol.getValue();
        assertEquals(0x07, frame[0]);
        // The frame starts with 0x07, and the twelve bytes after it are read back as a personal
        // program config.
        DeviceProgram read = new PersonalProgramConfig(characteristic(PersonalProgramConfig.CHARACTERISTIC_TYPE,
                Arrays.copyOfRange(frame, 1, 13)), Collections.singletonList(base)).toProgram();

        assertEquals(130, read.getProgramKey());
        assertEquals(2, read.getBasedOnProgramKey());
        assertEquals(50, read.getSmartSpeakA());
        assertEquals(41, read.getSmartSpeakB());
        assertEquals(4, read.getMicVolume());
        assertEquals(5, read.getSoundInVolume());
        assertEquals(6, read.getSpeakerVolume());
        assertEquals(1, read.getMute());
        assertEquals(0, read.getPpStack());
        assertArrayEquals(new int[]{-3, 0, 4}, read.getFinetuning());
        // vc mode, mic and template come from the base program
        assertEquals(3, read.getVcMode());
        assertTrue(read.isMicOn());
        assertEquals(ProgramMode.Zen, read.getProgramType());
    }

    @Test
    public void programConfigReadsAProgramAndAnEmptyValueReadsNone() {
        DeviceProgram program = new ProgramConfig(characteristic(ProgramConfig.CHARACTERISTIC_TYPE,
                (byte) 3, (byte) 53, (byte) 2, (byte) 44, (byte) 0, (byte) 4, (byte) 9, (byte) 1)).toProgramSettings();

        assertEquals(3, program.getProgramKey());
        assertEquals(ProgramMode.MT, program.getProgramType());
        assertFalse(program.isLongKey());
        assertEquals(44, program.getSmartSpeakA());
        assertEquals(4, program.getVcMode());
        assertTrue(program.isMicOn());
        // An empty value yields null rather than a program.
        assertNull(new ProgramConfig(characteristic(ProgramConfig.CHARACTERISTIC_TYPE)).toProgramSettings());
    }

    @Test
    public void haConfigGivesVolumeAndNeutralStepsPerVcMode() {
        DeviceConfig config = new HaConfig(characteristic(HaConfig.CHARACTERISTIC_TYPE,
                (byte) 1, (byte) 5, (byte) 10, (byte) 4, (byte) 12, (byte) 6, (byte) 14, (byte) 7)).toSettings();

        assertEquals(1, config.getSmartSpeakLanguage());
        assertEquals(5, config.getBootProgram());
        assertArrayEquals(new int[]{0, 0, 10, 12, 14}, config.getVolumeSteps());
        assertArrayEquals(new int[]{0, 0, 4, 6, 7}, config.getNeutralStep());
    }

    @Test
    public void pnpIdFlagsGiveSideAndFittingMode() {
        HaDevice right = new PnpId("R", characteristic(PnpId.CHARACTERISTIC_TYPE,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0xC0, (byte) 3, (byte) 2)).toPnpInfo();
        HaDevice left = new PnpId("L", characteristic(PnpId.CHARACTERISTIC_TYPE,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0x00, (byte) 3, (byte) 2)).toPnpInfo();

        assertEquals("R", right.getDeviceId());
        assertEquals(Side.Right, right.getSide());
        assertEquals(EarMode.Binaural, right.getFittingMode());
        assertEquals(3, right.getModel());
        assertEquals(2, right.getPrivateLabel());
        assertEquals(Side.Left, left.getSide());
        assertEquals(EarMode.Monaural, left.getFittingMode());
    }

    @Test
    public void softwareVersionParsesDottedTextAndDefaultsMissingParts() {
        AssetVersion full = new SoftwareVersion(characteristic(SoftwareVersion.CHARACTERISTIC_TYPE,
                "4.12.1".getBytes())).parseVersion();
        AssetVersion major = new SoftwareVersion(characteristic(SoftwareVersion.CHARACTERISTIC_TYPE,
                "4".getBytes())).parseVersion();

        assertEquals(Arrays.asList(4, 12, 1), Arrays.asList(full.getMajor(), full.getMinor(), full.getPatch()));
        assertEquals(Arrays.asList(4, 0, 0), Arrays.asList(major.getMajor(), major.getMinor(), major.getPatch()));
    }

    @Test
    public void logDumpReportsReadinessCompletionAndOffset() {
        LogDump ready = new LogDump(characteristic(LogDump.CHARACTERISTIC_TYPE,
                (byte) 0xFF, (byte) 0xFF, (byte) 0x02, (byte) 0x90));
        // This value is ready but too short to hold both offset bytes, and its offset reads 0.
        LogDump readyShort = new LogDump(characteristic(LogDump.CHARACTERISTIC_TYPE, (byte) 0xFF, (byte) 0xF9, (byte) 1));
        LogDump completed = new LogDump(characteristic(LogDump.CHARACTERISTIC_TYPE, (byte) 0xFF, (byte) 0xF6));
        // A first byte of 0x00 is not ready, and its offset reads 0 even though offset bytes
        // follow.
        LogDump busy = new LogDump(characteristic(LogDump.CHARACTERISTIC_TYPE, (byte) 0x00, (byte) 0xFF, (byte) 1, (byte) 1));

        assertTrue(ready.isReady());
        assertEquals(2 * 1024 + 0x90 * 4, ready.getOffset());
        assertTrue(readyShort.isReady());
        assertEquals(0, readyShort.getOffset());
        assertTrue(completed.isWriteCompleted());
        assertFalse(completed.isReady());
        assertFalse(busy.isReady());
        assertEquals(0, busy.getOffset());
    }
}
