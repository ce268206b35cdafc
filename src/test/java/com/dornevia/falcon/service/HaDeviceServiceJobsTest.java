/*
 * Tests HaDeviceService's jobs through a MessengerServiceClient bound to the service's own binder.
 * The setup connects once, keeps the events heard while connecting and clears the log, so each
 * test sees only its own answers. One Recorder serves as every listener and turns each callback
 * into a short text event, plus the program keys and the selected key. Each request is followed by
 * a settle long enough for the answer to come back before the assert.
 */
package com.dornevia.falcon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.DeviceSessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service's jobs on the simulated pair (no Bluetooth LE, so the app runs as a DEV build): a
 * MessengerServiceClient bound to HaDeviceService asks, and the answers come back through the
 * reply handlers and the broadcast receivers that the client registers.
 */
@RunWith(RobolectricTestRunner.class)
public class HaDeviceServiceJobsTest {

    /**
     * The host supplies both the app context and the service instance the client binds to.
     */
    private AndroidHost host;
    private MessengerServiceClient client;
    private final Recorder heard = new Recorder();
    /**
     * The events heard during connect, kept apart so tests can inspect them after the log is
     * cleared.
     */
    private List<String> connecting;

    @Before
    public void connect() {
        host = new AndroidHost();
        // Binds without the system: onBind's binder goes straight to the client.
        client = new MessengerServiceClient(host.app, host.service.onBind(new Intent(host.app, HaDeviceService.class)));
        client.registerConnectionListener(heard);
        client.registerProgramListener(heard);
        client.registerVolumeListener(heard);
        client.registerFinetuningListener(heard);
        client.registerSoundMixerListener(heard);
        client.registerBatteryListener(heard);
        client.connect();
        // 3000 ms for the connection to reach the initialized state. Events are then copied into
        // connecting and cleared.
        host.settle(3000);
        connecting = new ArrayList<>(heard.events);
        heard.events.clear();
    }

    @Test
    public void connectsAndReportsTheConnectionState() {
        assertTrue(connecting.toString(), connecting.contains("flow ConnectedAndInitialized"));
        client.getConnectionState(heard);
        client.getConnectionFlowState2(heard);
        host.settle(200);
        // The order of the answers follows the order of the two requests: state first, then flow.
        assertEquals(Arrays.asList("state TwoOfTwo", "flow ConnectedAndInitialized"), heard.events);
    }

    @Test
    public void readsTheProgramsAndChangesProgram() {
        client.getProgramList2(heard);
        client.getActiveProgram(heard);
        host.settle(200);
        // programs is replaced on every onProgramsReceived, and selected is set by
        // onProgramSelected.
        List<Integer> keys = heard.programs;
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList(0, 1, 2, 3, 4)));
        // Chooses a key different from the active one: if 2 is active, 3 is chosen; otherwise 2.
        int next = heard.selected == 2 ? 3 : 2;

        heard.events.clear();
        client.selectProgram2(next);
        host.settle(500);
        assertTrue(heard.events.toString(), heard.events.contains("program " + next));
        // Resetting to -1 makes sure the value checked next comes from a new answer.
        heard.selected = -1;
        client.getActiveProgram(heard);
        host.settle(200);
        assertEquals(next, heard.selected);
    }

    @Test
    public void setsTheVolumePerSideAndOnBoth() {
        client.setVolume2(Side.Left, 6, 0, false);
        host.settle(500);
        // For a single side, the untouched side is reported as -1: the left-only call gives
        // "volume Left 6 -1".
        assertTrue(heard.events.toString(), heard.events.contains("volume Left 6 -1"));
        client.setVolume2(Side.Right, 0, 2, false);
        host.settle(500);
        assertTrue(heard.events.toString(), heard.events.contains("volume Right -1 2"));

        heard.events.clear();
        // With Both, both values come back: the change as "volume", and the read as
        // "volumeReceived".
        client.setVolume2(Side.Both, 3, 5, false);
        host.settle(500);
        client.getVolume2(heard);
        host.settle(200);
        assertTrue(heard.events.toString(), heard.events.containsAll(Arrays.asList("volume Both 3 5", "volumeReceived Both 3 5")));
    }

    @Test
    public void mutesAndUnmutes() {
        // The universal program: its mute is the same on each side.
        client.selectProgram2(0);
        host.settle(300);
        heard.events.clear();
        client.setMutedStatus2(true);
        host.settle(300);
        assertTrue(heard.events.toString(), heard.events.containsAll(Arrays.asList("mute Left true", "mute Right true")));
        heard.events.clear();
        client.getMutedStatus2(heard);
        host.settle(200);
        // The read returns one answer for Both, not one per side.
        assertEquals(Collections.singletonList("muteReceived Both true"), heard.events);

        heard.events.clear();
        client.setMutedStatus2(false);
        // The set and the read are sent without a settle between them. The read must still see the
        // new value, so the requests are handled in the order sent.
        client.getMutedStatus2(heard);
        host.settle(300);
        assertTrue(heard.events.toString(), heard.events.containsAll(
                Arrays.asList("mute Left false", "mute Right false", "muteReceived Both false")));
    }

    @Test
    public void setsTheEqualizerAndTheSoundMixer() {
        int[] values = {2, -1, 3};
        client.setEqualizer2(values);
        // The Recorder writes "eq" for onLeftEqualizerChanged and "eqReceived" for
        // onRightEqualizerChanged. Both must carry the values just set.
        client.getEqualizer(heard);
        host.settle(300);
        String eq = Arrays.toString(values);
        assertTrue(heard.events.toString(), heard.events.containsAll(Arrays.asList("eq " + eq, "eqReceived " + eq)));

        heard.events.clear();
        // Both ends of the mixer range are tried, 100 and then 0. The Recorder logs
        // onProgramIdChanged as "mixer" and onMixerRightChanged as "mixerReceived".
        client.setSoundMixer(100);
        client.getSoundMixer2(heard);
        host.settle(300);
        assertTrue(heard.events.toString(), heard.events.containsAll(Arrays.asList("mixer 100", "mixerReceived 100")));
        heard.events.clear();
        client.setSoundMixer(0);
        client.getSoundMixer2(heard);
        host.settle(300);
        assertTrue(heard.events.toString(), heard.events.containsAll(Arrays.asList("mixer 0", "mixerReceived 0")));
    }

    @Test
    public void readsBothBatteriesAndHearsTheirChanges() {
        client.getBatteryLevel2(heard);
        host.settle(200);
        // A single answer of the form "battery <left> <right>", which is split below.
        assertEquals(1, heard.events.size());
        String[] levels = heard.events.get(0).split(" ");
        assertEquals("battery", levels[0]);
        int left = Integer.parseInt(levels[1]);

        // The developer menu's battery cycle on the left aid: 90, 9, 4, 90, ...
        DeviceSessionManager.cycleSoundMode(Side.Left);
        host.settle(200);
        // Next level in the cycle: 90 becomes 9, 9 becomes 4, and any other value becomes 90.
        int expected = left == 90 ? 9 : left == 9 ? 4 : 90;
        assertTrue(heard.events.toString(), heard.events.contains("battery Left " + expected));
        heard.events.clear();
        client.getBatteryLevel2(heard);
        host.settle(200);
        // The right level must be unchanged from the first read.
        assertEquals(Collections.singletonList("battery " + expected + " " + levels[2]), heard.events);
    }

    @Test
    public void createsRenamesAndDeletesAPersonalProgram() {
        client.getActiveProgram(heard);
        host.settle(200);
        int base = heard.selected;
        // Creates a personal program from the active one. The 7 comes back as the program's
        // smart-speak value in "program 128 7".
        client.createPersonalProgram2(base, 7);
        host.settle(500);
        assertTrue(heard.programs.toString(), heard.programs.contains(128));
        client.getSelectedProgram2(heard, 128);
        host.settle(200);
        // Only the last event is checked, since earlier events in the log are not cleared.
        assertEquals("program 128 7", heard.events.get(heard.events.size() - 1));

        // Updates the same program's value to 9 without changing its key.
        client.updatePersonalProgram2(128, 9);
        host.settle(500);
        client.getSelectedProgram2(heard, 128);
        host.settle(200);
        assertEquals("program 128 9", heard.events.get(heard.events.size() - 1));

        client.deletePersonalProgram2(128);
        host.settle(500);
        // After the delete, 128 is gone, the base program stays, and the active program is no
        // longer 128.
        assertTrue(heard.programs.toString(), !heard.programs.contains(128) && heard.programs.contains(base));
        heard.selected = -1;
        client.getActiveProgram(heard);
        host.settle(200);
        assertNotEquals(128, heard.selected);
    }

    @Test
    public void cyclingTheProgramsReachesTheLastOneAndWraps() throws InterruptedException {
        // Starts from program 6, so two cycles show both the step to 7 and the wrap.
        client.selectProgram2(6);
        // The service takes no device data for 2 s (clock time) after a program change made from
        // the app.
        host.settle(300);
        // Real sleep, not settle, because the block is measured in clock time. 2100 ms leaves 100
        // ms of margin.
        Thread.sleep(2100);
        DeviceSessionManager.cycleProgram();
        host.settle(300);
        // 6 steps to 7, and then 7 wraps to 0, so 7 is the highest key in the cycle.
        assertEquals(7, host.service.getLeftFitting().getVolumeSettings().getProgramKey());
        DeviceSessionManager.cycleProgram();
        host.settle(300);
        assertEquals(0, host.service.getLeftFitting().getVolumeSettings().getProgramKey());
    }

    /** Writes down what each listener hears, in order. */
    static class Recorder implements ServiceClient.ProgramListener, ServiceClient.EqualizerListener,
            ServiceClient.SoundMixerListener, ServiceClient.BatteryListener, ServiceClient.ConnectionFlowListener,
            ServiceClient.ConnectionStateListener {
        /**
         * Synchronized, so the callbacks' adds and the test's reads and clears go through one
         * lock.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Replaced as a whole on each program list, so a test sees only the latest list.
         */
        List<Integer> programs = new ArrayList<>();
        /**
         * -1 stands for "no selection heard yet". Tests reset it to -1 before a read to prove a
         * fresh answer.
         */
        int selected = -1;

        @Override public void onProgramChanged(ProgramSettings program) {
            // Logs the key together with the smart-speak value, so updates to a personal program
            // can be told apart.
            events.add("program " + program.getProgramKey() + " " + program.getSmartSpeakA());
        }

        @Override public void onProgramsReceived(List<ProgramSettings> list) {
            programs = new ArrayList<>();
            for (ProgramSettings program : list) {
                programs.add(program.getProgramKey());
            }
        }

        @Override public void onProgramSelected(ProgramSettings program) {
            selected = program.getProgramKey();
            events.add("program " + selected);
        }

        @Override public void onProgramIdChanged(int percentage) {
            events.add("mixer " + percentage);
        }

        @Override public void onMixerRightChanged(int percentage) {
            events.add("mixerReceived " + percentage);
        }

        @Override public void onLeftEqualizerChanged(int[] values) {
            events.add("eq " + Arrays.toString(values));
        }

        @Override public void onRightEqualizerChanged(int[] values) {
            events.add("eqReceived " + Arrays.toString(values));
        }

        @Override public void onVolumeReceived(Side side, int left, int right) {
            events.add("volumeReceived " + side + " " + left + " " + right);
        }

        @Override public void onMuteReceived(Side side, boolean muted) {
            events.add("muteReceived " + side + " " + muted);
        }

        @Override public void onVolumeChanged(Side side, int left, int right) {
            events.add("volume " + side + " " + left + " " + right);
        }

        @Override public void onMuteChanged(Side side, boolean muted) {
            events.add("mute " + side + " " + muted);
        }

        @Override public void onDeviceBatteryChanged(Side side, int percentage) {
            events.add("battery " + side + " " + percentage);
        }

        @Override public void onBatteryLevelChanged(int left, int right) {
            events.add("battery " + left + " " + right);
        }

        @Override public void onConnectionFlowState(ConnectionFlowState state) {
            events.add("flow " + state);
        }

        @Override public void onConnectionState(ConnectionState state) {
            events.add("state " + state);
        }
    }
}
