/*
 * Robolectric tests for the screen that changes a program's name, reached from the edit screen of
 * personal program 128. openChangeName gets there and checks the screen type, while otherRow and
 * findClickable choose a row that is not the current choice and the view to tap on it. One test
 * checks that the choice changes the first personal program's value and goes back home; the other
 * drops the right aid first and expects the refusal dialog with the value unchanged.
 */
package com.dornevia.falcon.features.changename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.changename.list.ProgramListAdapter;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.programs.ProgramsTab;
import com.dornevia.falcon.navigation.ScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChangeNameTest {

    /**
     * Fails unless the activity in front after the settle is a FeaturesActivity showing the
     * ChangeName screen; any other activity type ends in a ClassCastException.
     */
    private static Activity openChangeName(AndroidHost host) {
        Activity edit = ProgramsTab.openEdit(host, 128);
        edit.findViewById(R.id.btn_change_name).performClick();
        Activity shown = host.settle(1500);
        assertEquals(ScreenNavigator.Screen.ChangeName, ((FeaturesActivity) shown).getScreenType());
        return shown;
    }

    /** The first row that is not the checked one. */
    private static View otherRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View checkmark = list.getChildViewHolder(row).itemView.findViewById(R.id.img_checkmark);
            // Rows with no checkmark view are skipped, so a row only counts when it has one and it
            // is hidden; if every laid-out row is checked or lacks one, the AssertionError below
            // fails the test.
            if (checkmark != null && checkmark.getVisibility() != View.VISIBLE) {
                return row;
            }
        }
        throw new AssertionError("no unchecked row");
    }

    @Test
    public void pickingANameChangesTheProgramsTypeOnThePair() {
        AndroidHost host = ProgramsTab.newHost();
        Activity screen = openChangeName(host);
        int before = ProgramsTab.personalPrograms(host).get(0).getSmartSpeakA();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rec_programsList);
        ProgramListAdapter adapter = (ProgramListAdapter) list.getAdapter();
        // At least two rows are needed, or otherRow finds no unchecked one.
        assertTrue(adapter.getItemCount() > 1);

        View row = otherRow(list);
        findClickable(row).performClick();
        Activity shown = host.settle(1500);

        int after = ProgramsTab.personalPrograms(host).get(0).getSmartSpeakA();
        assertTrue(after != before);
        // The new value must also be what the host's service holds for the right aid, so the
        // change reached the pair and not only the list.
        assertEquals(after, host.service.getRightFitting().getPersonalPrograms().get(0).getSmartSpeakA());
        assertTrue(shown instanceof HomeActivity);
    }

    @Test
    public void withOneOfTwoAidsPickingANameShowsTheSlotConflict() {
        AndroidHost host = ProgramsTab.newHost();
        Activity screen = openChangeName(host);
        int before = ProgramsTab.personalPrograms(host).get(0).getSmartSpeakA();
        // The right aid drops only after the screen is open, so the refusal comes from the tap
        // itself.
        ProgramsTab.disconnectRight(host);

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rec_programsList);
        findClickable(otherRow(list)).performClick();
        host.settle(300);

        AlertDialog dialog = (AlertDialog) ProgramsTab.dialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.programs_editnotpossible),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, ProgramsTab.personalPrograms(host).get(0).getSmartSpeakA());
    }

    private static View findClickable(View row) {
        View holder = row.findViewById(R.id.itemHolder);
        // Taps go to the itemHolder child when the row has one, else to the row.
        return holder != null ? holder : row;
    }
}
