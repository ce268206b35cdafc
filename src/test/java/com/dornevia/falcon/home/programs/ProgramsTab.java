package com.dornevia.falcon.home.programs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.home.programs.programlist.model.ProgramEntry;
import com.dornevia.falcon.home.programs.programlist.model.ScheduledProgramEntry;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.DeviceSessionManager;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.device.HaRegistry;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The way the program jobs' tests reach their screens: Home, its Programs tab, Edit program. */
public class ProgramsTab {

    /**
     * A phone with the simulated pair as it ships: both aids on, no personal programs, the first
     * program running. The pair lives in static fields, which an earlier test may have changed.
     */
    public static AndroidHost newHost() {
        HaRegistry.leftEnabled = true;
        HaRegistry.rightEnabled = true;
        for (HaDevice aid : new HaDevice[] {HaRegistry.leftDevice, HaRegistry.rightDevice}) {
            aid.getPersonalPrograms().clear();
            aid.getPersonalProgramLocations().clear();
            aid.getPersonalProgramIcons().clear();
            aid.getVolumeSettings().setProgramKey(0);
        }
        return new AndroidHost();
    }

    /** Starts the app and opens the Programs tab with the nav bar's programs button. */
    public static Activity open(AndroidHost host) {
        return open(host, false);
    }

    /** The same, the pair having first got a personal program (key 128) as saving one gives it. */
    public static Activity open(AndroidHost host, boolean withPersonalProgram) {
        Activity home = host.launchToHome();
        useThisPair(host);
        if (withPersonalProgram) {
            addPersonalProgram(host);
        }
        home.findViewById(R.id.btn_favorite).performClick();
        until(host, 1500, () -> {
            RecyclerView list = (RecyclerView) home.findViewById(R.id.rec_programsList);
            return list != null && list.getAdapter() != null && list.getChildCount() > 1;
        });
        return host.settle(200);
    }

    /** Lets time pass in short steps until the condition holds, for at most the given time. */
    public static Activity until(AndroidHost host, long millis, java.util.function.BooleanSupplier condition) {
        for (long passed = 0; passed < millis && !condition.getAsBoolean(); passed += 100) {
            host.settle(0);
        }
        return host.current();
    }

    /** The row that shows the program with this key, scrolled into view. */
    public static View row(AndroidHost host, Activity home, int key) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rec_programsList);
        List<ProgramEntry> items = ((ProgramListAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ScheduledProgramEntry && ((ScheduledProgramEntry) items.get(i)).getSequence() == key) {
                list.scrollToPosition(i);
                host.settle(300);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("row of program " + key, holder);
                return holder.itemView;
            }
        }
        throw new AssertionError("no row for program " + key);
    }

    /** From the Programs tab: the edit toggle, then the row's edit action. */
    public static Activity openEdit(AndroidHost host, int key) {
        Activity home = open(host, key == 128);
        home.findViewById(R.id.toolbar_edit).performClick();
        host.settle(300);
        row(host, home, key).findViewById(R.id.swipe_edit).performClick();
        until(host, 1500, () -> host.current() instanceof com.dornevia.falcon.features.FeaturesActivity
                && host.current().findViewById(R.id.txt_selectedProgram) != null);
        return host.settle(300);
    }

    public static void addPersonalProgram(AndroidHost host) {
        useThisPair(host);
        host.service.createPersonalProgram(0, ProgramType.Favorite.getCode());
        host.settle(500);
    }

    /** The right aid goes away (the developer menu's "right" item), leaving LeftOfTwo. */
    public static void disconnectRight(AndroidHost host) {
        useThisPair(host);
        DeviceSessionManager.selectSide(Side.Right);
        host.settle(1500);
    }

    /**
     * DeviceSessionManager's static methods act on its latest instance, which a service of an
     * earlier test in the same JVM may have replaced; on a phone there is one service. This points
     * them at this test's simulated pair.
     */
    private static void useThisPair(AndroidHost host) {
        ReflectionHelpers.setStaticField(DeviceSessionManager.class, "instance",
                ReflectionHelpers.getField(host.service, "deviceManager"));
    }

    /** Whether the pair holds a personal program with this key. */
    public static boolean holdsProgram(AndroidHost host, int key) {
        for (DeviceProgram program : personalPrograms(host)) {
            if (program.getProgramKey() == key) {
                return true;
            }
        }
        return false;
    }

    public static List<DeviceProgram> personalPrograms(AndroidHost host) {
        return host.service.getLeftFitting().getPersonalPrograms();
    }

    /** The dialog in front, checked to be showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
