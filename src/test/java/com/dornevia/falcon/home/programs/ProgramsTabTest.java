/*
 * Robolectric tests of the Programs tab, driven through the ProgramsTab helpers. Most tests start
 * from newHost, which resets the simulated pair's static fields, then open Home and the tab and
 * check the rows against the program list that HomeActivity's programs state holds. Other tests
 * cover the editor opened from a row and deleting a personal program. One test builds two hosts in
 * turn so the second start reads the program that the first one left on the pair. Each action is
 * followed by host.settle, which lets time pass so posted work runs before the asserts.
 */
package com.dornevia.falcon.home.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramsTabTest {

    @Test
    public void listsThePairsProgramsAndMarksTheCurrentOne() {
        AndroidHost host = ProgramsTab.newHost();
        Activity home = ProgramsTab.open(host);
        // Lists the programs that Home knows. The loop below picks which of them must have a row.
        List<ProgramSettings> programs = ((HomeActivity) home).getProgramsState().b();
        // The current key is read from the left fitting's volume settings, the same place the
        // checkmark and the selected position are compared against.
        int current = host.service.getLeftFitting().getVolumeSettings().getProgramKey();

        RecyclerView list = (RecyclerView) home.findViewById(R.id.rec_programsList);
        List<String> titles = new ArrayList<>();
        // Only rows that are laid out as children are looked at, and children without a
        // programItemTitle view are skipped. So titles holds just the title-bearing rows on
        // screen, and the first of them must be the Programs heading.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.programItemTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(home.getString(R.string.baseframe_programs), titles.get(0));

        for (ProgramSettings program : programs) {
            // Primary and secondary programs, and entries with legacy level -100, are not looked
            // up. The lookup in row matches on getSequence, so each remaining program's legacy
            // level must equal its row's sequence.
            if (!program.isPrimaryProgram() && !program.isSecondaryProgram() && program.getLegacyLevel() != -100) {
                // row scrolls each entry into view first, so rows off screen are checked too, not
                // just the ones visible at open.
                View row = ProgramsTab.row(host, home, program.getLegacyLevel());
                assertEquals(ProgramResources.getProgramDescription(home, program),
                        ((TextView) row.findViewById(R.id.txt_programName)).getText().toString());
                // The checkmark must be visible on exactly the current program's row and hidden on
                // every other row checked.
                assertEquals(program.getLegacyLevel() == current,
                        row.findViewById(R.id.img_checkmark).getVisibility() == View.VISIBLE);
            }
        }
        // The list scrolls to the current program's row.
        ProgramListAdapter adapter = (ProgramListAdapter) list.getAdapter();
        // getSelectedPosition indexes into the adapter's items. The item there must be a
        // ScheduledProgramEntry, or the cast throws, and its sequence must be the current key.
        assertEquals(current, ((com.dornevia.falcon.home.programs.programlist.model.ScheduledProgramEntry)
                adapter.getItems().get(adapter.getSelectedPosition())).getSequence());
    }

    @Test
    public void onTheNextStartThePersonalProgramTheAidsRunIsTheCurrentOne() {
        // newHost clears any personal programs on the static pair, so the one added below gets key
        // 128.
        AndroidHost first = ProgramsTab.newHost();
        first.launchToHome();
        // Saving a program makes the aids run it.
        ProgramsTab.addPersonalProgram(first);

        // The app starts again and reads the pair anew.
        AndroidHost host = new AndroidHost();
        // The second host comes from new AndroidHost, not newHost, so the static pair keeps the
        // personal program and program key the first host left. open is called without adding a
        // program.
        Activity home = ProgramsTab.open(host);

        // 128 is the key a saved personal program gets. It must be both Home's selected program
        // and the row with the checkmark.
        assertEquals(128, ((HomeActivity) home).getSelectedProgramState().b().getLegacyLevel());
        assertEquals(View.VISIBLE, ProgramsTab.row(host, home, 128).findViewById(R.id.img_checkmark).getVisibility());
    }

    @Test
    public void tappingARowsEditActionOpensEditProgramWithIt() {
        AndroidHost host = ProgramsTab.newHost();
        Activity home = ProgramsTab.open(host);
        // Takes the third entry of Home's list, so the pair must offer at least three programs.
        ProgramSettings program = ((HomeActivity) home).getProgramsState().b().get(2);

        // openEdit opens Home and the tab again on the same host, turns on edit mode and taps the
        // row's edit action. It then waits up to 1500 ms for a FeaturesActivity that shows
        // txt_selectedProgram.
        Activity edit = ProgramsTab.openEdit(host, program.getLegacyLevel());

        assertTrue(edit instanceof FeaturesActivity);
        assertEquals(ScreenNavigator.Screen.EditProgram, ((FeaturesActivity) edit).getScreenType());
        assertEquals(ProgramResources.getProgramDescription(edit, program),
                ((TextView) edit.findViewById(R.id.txt_selectedProgram)).getText().toString());
    }

    @Test
    public void swipingAPersonalProgramOffersDeleteAndDeletesItOnThePair() {
        AndroidHost host = ProgramsTab.newHost();
        // Passing true adds the personal program (key 128) before the tab opens, so its row
        // exists.
        Activity home = ProgramsTab.open(host, true);
        // The delete action is checked only after the edit toggle, which is where the row must
        // show it.
        home.findViewById(R.id.toolbar_edit).performClick();
        host.settle(300);
        View row = ProgramsTab.row(host, home, 128);
        assertEquals(View.VISIBLE, row.findViewById(R.id.swipe_delete).getVisibility());

        row.findViewById(R.id.swipe_delete).performClick();
        host.settle(300);
        // The confirmation is taken as the latest dialog that Robolectric recorded, cast to the
        // support AlertDialog so its positive button can be tapped.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ProgramsTab.dialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1500);

        // The delete is checked in two places: the pair's personal programs, read from the left
        // fitting, and Home's program list after the refresh.
        assertFalse(ProgramsTab.holdsProgram(host, 128));
        for (ProgramSettings program : ((HomeActivity) home).getProgramsState().b()) {
            assertFalse(program.getLegacyLevel() == 128);
        }
    }
}
