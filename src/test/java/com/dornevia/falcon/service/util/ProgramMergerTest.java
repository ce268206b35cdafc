/*
 * Checks that ProgramMerger.mergeAndDiff turns a list of HaDevice objects into one DeviceGroups.
 * That result holds the merged programs and, for each device id, the merged programs that device
 * lacks. The helpers build personal programs based on program key 1 with a chosen ppStack, collect
 * program keys into a set, and fetch a merged item by key. The first test covers two read devices
 * whose standard and personal lists overlap. The second covers a device made from an id alone, and
 * an empty input list.
 */
package com.dornevia.falcon.service.util;

import static com.dornevia.falcon.service.ProgramSettingsTest.device;
import static com.dornevia.falcon.service.ProgramSettingsTest.program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramMergerTest {

    /**
     * Every personal program has basedOnProgramKey 1 and differs only in key and ppStack, so a
     * test can vary the stack on its own.
     */
    private static DeviceProgram personal(int key, int stack) {
        DeviceProgram program = program(key, 0, 2, 0);
        program.setBasedOnProgramKey(1);
        program.setPpStack(stack);
        return program;
    }

    private static Set<Integer> keys(Collection<ProgramSettings> programs) {
        Set<Integer> keys = new HashSet<>();
        for (ProgramSettings program : programs) {
            keys.add(program.getProgramKey());
        }
        return keys;
    }

    /**
     * Throws AssertionError instead of returning null, so a missing merged key fails with that key
     * named.
     */
    private static ProgramSettings item(DeviceGroups groups, int key) {
        for (ProgramSettings program : groups.getItems()) {
            if (program.getProgramKey() == key) {
                return program;
            }
        }
        throw new AssertionError("no item " + key);
    }

    @Test
    public void bothSidesProgramsMergeAndEachSideGetsTheProgramsItLacks() {
        DeviceProgram leftMt = program(0, 53, 3, 0);
        leftMt.setMute(1);
        DeviceProgram standard = program(1, 0, 2, 0);
        // left has streamed program 16 selected, which its list lacks
        HaDevice left = device("L", Side.Left, 16, Arrays.asList(leftMt, standard),
                Arrays.asList(personal(128, 0), personal(130, 0)));
        // Right has no 16 or 128, and left has no 129. Key 130 is on both sides. Key 140, with
        // ppStack 1, is missing from the expected output, so the merge leaves it out.
        HaDevice right = device("R", Side.Right, 1, Arrays.asList(program(0, 0, 2, 0), standard),
                Arrays.asList(personal(130, 0), personal(129, 0), personal(140, 1)));

        DeviceGroups groups = ProgramMerger.mergeAndDiff(Arrays.asList(left, right));

        List<Integer> order = new ArrayList<>();
        for (ProgramSettings program : groups.getItems()) {
            order.add(program.getProgramKey());
        }
        // Key 130 appears once even though both sides carry it.
        assertEquals(Arrays.asList(0, 1, 16, 128, 129, 130), order);
        // Left is not reported as lacking 16: its selected program key counts as one it has.
        // Right, which selected 1, lacks both 16 and 128.
        assertEquals(new HashSet<>(Arrays.asList(129)), keys(groups.devicesFor("L")));
        assertEquals(new HashSet<>(Arrays.asList(16, 128)), keys(groups.devicesFor("R")));
        // a shared key ends with either side's enabled and synced, thresholds from left and right flags
        ProgramSettings shared = item(groups, 0);
        assertTrue(shared.isEnabled());
        assertTrue(shared.isSynced());
        assertEquals(1, shared.getLowerThreshold());
        assertEquals(0, shared.getUpperThreshold());
        // a shared personal program never syncs
        assertFalse(item(groups, 130).isSynced());
    }

    @Test
    public void anUnreadDeviceLacksEveryMergedProgram() {
        HaDevice left = device("L", Side.Left, 1, Arrays.asList(program(0, 0, 2, 0), program(1, 0, 2, 0)),
                new ArrayList<DeviceProgram>());
        HaDevice unread = new HaDevice("R");

        DeviceGroups groups = ProgramMerger.mergeAndDiff(Arrays.asList(left, unread));

        assertEquals(new HashSet<>(Arrays.asList(0, 1)), keys(groups.getItems()));
        // R is listed as lacking programs because an HaDevice built from its id alone contributes
        // none. L holds every merged key, so it is absent rather than mapped to an empty set.
        assertTrue(groups.hasDevice("R"));
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), keys(groups.devicesFor("R")));
        assertFalse(groups.hasDevice("L"));
        // An empty device list gives a result with no items instead of failing.
        assertTrue(ProgramMerger.mergeAndDiff(new ArrayList<HaDevice>()).getItems().isEmpty());
    }
}
