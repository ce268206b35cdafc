/*
 * Checks how ProgramSettings is built from a device program and a hearing aid, and how it is
 * copied, classified, ordered and parcelled. The helpers program() and device() build the
 * fixtures. createFor reads its program step and gain from the device's volume and neutral-step
 * tables, using the program's vc mode as the index. The program template decides whether the
 * result is synced or enabled. createFromPair, copyFor, key classification, PRIORITY_COMPARATOR
 * and the Parcel round trip each get their own test.
 */
package com.dornevia.falcon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.dornevia.falcon.d.mode.EarMode;
import com.dornevia.falcon.d.mode.ProgramMode;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.DeviceConfig;
import com.dornevia.falcon.service.device.DeviceData;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramSettingsTest {

    /**
     * Only the key, template, vc mode and mic flag are set, so every other field keeps the
     * DeviceProgram default that the tests rely on.
     */
    public static DeviceProgram program(int key, int template, int vcMode, int micOn) {
        DeviceProgram program = new DeviceProgram();
        program.setProgramKey(key);
        program.setProgramTemplate(template);
        program.setVcMode(vcMode);
        program.setMicOn(micOn);
        return program;
    }

    /**
     * Builds a binaural aid whose DeviceData selects selectedKey and whose program-location and
     * icon lists start empty.
     */
    public static HaDevice device(String id, Side side, int selectedKey, List<DeviceProgram> programs, List<DeviceProgram> personal) {
        HaDevice device = new HaDevice(id);
        device.setSide(side);
        device.setFittingMode(EarMode.Binaural);
        DeviceConfig config = new DeviceConfig();
        // Both tables are indexed by vc mode: vc mode 2 gives step 10 and neutral 4, vc mode 3
        // gives 12 and 6, and vc mode 4 gives 14 and 7. Indexes 0 and 1 stay 0, and the tests'
        // expected numbers come from these entries.
        config.setVolumeSteps(new int[]{0, 0, 10, 12, 14});
        config.setNeutralStep(new int[]{0, 0, 4, 6, 7});
        device.setAudioSettings(config);
        DeviceData data = new DeviceData();
        data.setProgramKey(selectedKey);
        device.setVolumeSettings(data);
        device.setPrograms(programs);
        device.setProgramLocations(new ArrayList<Integer>());
        device.setProgramIcons(new ArrayList<Integer>());
        device.setPersonalPrograms(personal);
        device.setPersonalProgramLocations(new ArrayList<Integer>());
        device.setPersonalProgramIcons(new ArrayList<Integer>());
        return device;
    }

    @Test
    public void createForTakesStepsOfTheVcModeAndSyncsOnlyCompatiblePrograms() {
        // The standard program has vc mode 2, so createFor gives program 10 and gain 4; its mute
        // of 1 is expected to show up as flags 1.
        DeviceProgram standard = program(1, 0, 2, 0);
        standard.setMute(1);
        // Its own vc mode 4 would give 14 and 7, but being based on key 1 makes it take vc mode 2
        // and yield 10 and 4.
        DeviceProgram personal = program(130, 0, 4, 0);
        personal.setBasedOnProgramKey(1);
        // Template 53 is the MT template and template 38 the Zen template (see
        // CharacteristicParsingTest); the Zen program appears once with the mic on and once with
        // it off.
        DeviceProgram mt = program(2, 53, 3, 0);
        DeviceProgram zenMicOn = program(3, 38, 4, 1);
        DeviceProgram zenMicOff = program(4, 38, 3, 0);
        HaDevice device = device("L", Side.Left, 1, Arrays.asList(standard, mt, zenMicOn, zenMicOff),
                Arrays.asList(personal));

        ProgramSettings ps = ProgramSettings.createFor(standard, device);
        assertEquals(10, ps.getProgram());
        assertEquals(4, ps.getGain());
        assertEquals(1, ps.getFlags());
        assertTrue(ps.isSynced());
        // The standard program comes out synced but not enabled, which is the reverse of MT and of
        // Zen with the mic on.
        assertFalse(ps.isEnabled());
        // a personal program takes the vc mode of the program it is based on
        ProgramSettings pp = ProgramSettings.createForSide(personal, device);
        assertEquals(10, pp.getProgram());
        assertEquals(4, pp.getGain());
        ProgramSettings mtSettings = ProgramSettings.createFor(mt, device);
        assertFalse(mtSettings.isSynced());
        assertTrue(mtSettings.isEnabled());
        ProgramSettings zenOn = ProgramSettings.createFor(zenMicOn, device);
        assertFalse(zenOn.isSynced());
        assertTrue(zenOn.isEnabled());
        // Zen with the mic on uses vc mode 4, so its program step is volumeSteps[4] = 14.
        assertEquals(14, zenOn.getProgram());
        assertTrue(ProgramSettings.createFor(zenMicOff, device).isSynced());
    }

    @Test
    public void syncComesFromAReadyAdjustablePairAndCopyForKeepsTheSourcesValues() {
        DeviceProgram standard = program(1, 0, 2, 0);
        DeviceProgram mt = program(2, 53, 3, 0);
        HaDevice left = device("L", Side.Left, 1, Arrays.asList(standard, mt), new ArrayList<DeviceProgram>());
        HaDevice right = device("R", Side.Right, 2, Arrays.asList(standard, mt), new ArrayList<DeviceProgram>());

        // Neither aid is marked active at first, so the pair yields a synced setting; marking only
        // the right aid active is enough to make it unsynced.
        assertTrue(ProgramSettings.createFromPair(standard, left, right).isSynced());
        right.setActive(true);
        assertFalse(ProgramSettings.createFromPair(standard, left, right).isSynced());

        // MT has vc mode 3, so the source gets program 12 and gain 6 before its flags and
        // thresholds are changed.
        ProgramSettings source = ProgramSettings.createFor(mt, left);
        source.setFlags(5);
        source.setLowerThreshold(2);
        source.setUpperThreshold(3);
        // The copy takes its key and type from the standard program, and its program, gain, flags
        // and thresholds from the source; the asserts check each of these separately.
        ProgramSettings copy = ProgramSettings.copyFor(source, standard);
        assertEquals(1, copy.getProgramKey());
        assertEquals(ProgramMode.Standard, copy.getProgramType());
        assertEquals(source.getProgram(), copy.getProgram());
        assertEquals(source.getGain(), copy.getGain());
        assertEquals(5, copy.getFlags());
        assertEquals(2, copy.getLowerThreshold());
        assertEquals(3, copy.getUpperThreshold());
        assertFalse(copy.isSynced());
    }

    @Test
    public void focusKeysArePrimaryStreamedKeysSecondaryAndTheDefaultIsNeither() {
        // Only the ends of each range are probed: 12 and 15 must be primary, 16 and 23 secondary,
        // and 11, 24, 0 and 130 neither.
        for (int key : new int[]{12, 15}) {
            assertTrue(new ProgramSettings(program(key, 0, 0, 0)).isPrimaryProgram());
        }
        for (int key : new int[]{16, 23}) {
            assertTrue(new ProgramSettings(program(key, 0, 0, 0)).isSecondaryProgram());
        }
        for (int key : new int[]{0, 11, 24, 130}) {
            ProgramSettings ps = new ProgramSettings(program(key, 0, 0, 0));
            assertFalse(ps.isPrimaryProgram() || ps.isSecondaryProgram());
        }
        // The default setting uses key -100, which falls outside both key ranges.
        ProgramSettings def = ProgramSettings.createDefault();
        assertEquals(-100, def.getProgramKey());
        assertEquals(ProgramMode.Standard, def.getProgramType());
        assertFalse(def.isPrimaryProgram() || def.isSecondaryProgram());
    }

    @Test
    public void priorityOrderPutsFocusProgramsLastAndTheRestByKey() {
        List<DeviceProgram> programs = new ArrayList<>();
        for (int key : new int[]{14, 130, 2, 16, 12, 0}) {
            programs.add(program(key, 0, 0, 0));
        }

        // Input keys 14, 130, 2, 16, 12 and 0 sort to 0, 2, 16, 130, 12, 14. Only the primary keys
        // 12 and 14 move to the end, while the secondary key 16 stays in ascending order with the
        // rest.
        programs.sort(ProgramSettings.PRIORITY_COMPARATOR);

        List<Integer> keys = new ArrayList<>();
        for (DeviceProgram p : programs) {
            keys.add(p.getProgramKey());
        }
        assertEquals(Arrays.asList(0, 2, 16, 130, 12, 14), keys);

    }

    @Test
    public void parcelRoundTripKeepsProgramAndSettings() {
        // A personal Zen program (key 131, template 38), so the round trip carries the based-on
        // key, Smart Speak values and fine-tuning as well as the settings.
        DeviceProgram zen = program(131, 38, 3, 1);
        zen.setBasedOnProgramKey(2);
        zen.setSmartSpeakA(50);
        zen.setSmartSpeakB(41);
        zen.setFinetuning(new int[]{-1, 2, 3});
        ProgramSettings ps = new ProgramSettings(zen);
        ps.setProgram(12);
        ps.setGain(6);
        ps.setEnabled(true);
        ps.setSynced(true);
        ps.setFlags(1);
        ps.setLowerThreshold(4);
        ps.setUpperThreshold(5);

        Parcel parcel = Parcel.obtain();
        ps.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, so it must be rewound to 0 before
        // CREATOR reads from it.
        parcel.setDataPosition(0);
        ProgramSettings read = ProgramSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(ps, read);
        // The type and thresholds are also checked on their own, so the test fails if equals
        // ignored them.
        assertEquals(ProgramMode.Zen, read.getProgramType());
        assertEquals(4, read.getLowerThreshold());
        assertEquals(5, read.getUpperThreshold());
    }
}
