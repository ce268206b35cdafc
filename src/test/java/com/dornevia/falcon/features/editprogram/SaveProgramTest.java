/*
 * Robolectric tests for saving the current program as a personal program through the sound menu's
 * add button. openSaveDialog starts at home, tops the personal programs up to a wanted count, can
 * disconnect the right aid, opens the sound menu and returns the dialog the add button shows. The
 * three tests tell the normal save, the full list and the one-aid refusal apart by the dialog's
 * message and by the personal-program count.
 */
package com.dornevia.falcon.features.editprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.programs.ProgramsTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saving the current program as a favourite, from the sound menu's "add new program". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveProgramTest {

    private static AlertDialog openSaveDialog(AndroidHost host, int personalPrograms, boolean oneOfTwo) {
        Activity home = host.launchToHome();
        // Adds programs until the count is reached, with at most ten tries: from two existing and
        // a target of five it adds three, and a target of zero adds none.
        for (int i = 0; i < 10 && ProgramsTab.personalPrograms(host).size() < personalPrograms; i++) {
            ProgramsTab.addPersonalProgram(host);
        }
        if (oneOfTwo) {
            ProgramsTab.disconnectRight(host);
        }
        home.findViewById(R.id.btn_sound_menu).performClick();
        Activity menu = host.settle(1500);
        menu.findViewById(R.id.btn_add_new_program).performClick();
        host.settle(300);
        AlertDialog dialog = (AlertDialog) ProgramsTab.dialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theCurrentProgramIsSavedOnThePairAsAFavourite() {
        AndroidHost host = ProgramsTab.newHost();
        AlertDialog dialog = openSaveDialog(host, 0, false);
        int before = ProgramsTab.personalPrograms(host).size();
        assertEquals(host.app.getString(R.string.advancedsound_save_title), message(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1500);

        assertEquals(before + 1, ProgramsTab.personalPrograms(host).size());
        // The new program is appended, so it sits at the old size as index, and its type code must
        // be the favourite one.
        assertEquals(ProgramType.Favorite.getCode(), ProgramsTab.personalPrograms(host).get(before).getSmartSpeakA());
        assertTrue(!dialog.isShowing());
        // Saving leaves the sound menu.
        assertTrue(host.current() instanceof HomeActivity);
    }

    @Test
    public void withFivePersonalProgramsTheListIsFull() {
        AndroidHost host = ProgramsTab.newHost();
        AlertDialog dialog = openSaveDialog(host, 5, false);
        assertEquals(host.app.getString(R.string.programs_no_more_programs), message(dialog));
        // A full list hides the negative button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void withOneOfTwoAidsSavingIsNotPossible() {
        AndroidHost host = ProgramsTab.newHost();
        AlertDialog dialog = openSaveDialog(host, 0, true);
        int before = ProgramsTab.personalPrograms(host).size();
        assertEquals(host.app.getString(R.string.programs_createnotpossible), message(dialog));
        // Pressing the positive button on the refusal must not add a program.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(300);
        assertEquals(before, ProgramsTab.personalPrograms(host).size());
    }
}
