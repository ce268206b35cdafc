/*
 * Robolectric tests for the program edit screen: setting the program's picture from a camera or a
 * gallery app, toggling whether it shows on the start screen, deleting a personal program, and
 * refusing a rename while only one aid is connected. installApp makes the package manager resolve
 * the camera or gallery intent, choosePhotoSource taps the change-photo button and then a row of
 * the sources dialog, and writePicture produces the PNG the other app would have saved. The
 * picture path and the start-screen flag are read back through GeoFence.load on the
 * ProgramSettings that program() takes from the activity's intent.
 */
package com.dornevia.falcon.features.editprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.programs.ProgramsTab;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.service.ProgramSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditProgramTest {

    /**
     * Program number used by the picture and start-screen tests; the personal-program tests use
     * 128 instead.
     */
    private static final int PROGRAM = 2;

    /** A camera or gallery app that answers the intent, as the phone would have. */
    private static void installApp(AndroidHost host, Intent intent) {
        // Registers the intent with the shadow package manager, so a query for it finds one
        // activity, named by the package and class set below.
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.pictures";
        info.activityInfo.name = "org.example.pictures.Main";
        pm.addResolveInfoForIntent(intent, info);
    }

    private static void writePicture(OutputStream out) throws Exception {
        // A 64 by 48 bitmap in one colour, written as PNG, for which the quality argument has no
        // effect; the stream is closed here so the whole file exists before the result is
        // delivered.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void choosePhotoSource(AndroidHost host, Activity edit, int position) {
        edit.findViewById(R.id.btn_change_photo).performClick();
        host.settle(200);
        AlertDialog sources = (AlertDialog) ProgramsTab.dialog();
        // Clicks the row at the given position, passing the position as the item id too; which
        // source row 0 means depends on whether a camera is reported, as the two picture tests
        // show.
        sources.getListView().performItemClick(null, position, position);
        host.settle(200);
    }

    private static ProgramSettings program(Activity edit) {
        // The edited program comes from the launching intent under this key, so settings are read
        // back for the program the screen was opened with.
        return ((FeaturesActivity) edit).getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");
    }

    /** The LoadingDialog showed while the picture was saved, and is closed again. */
    private static void assertLoadingShownAndClosed() {
        boolean shown = false;
        // Every ProgressDialog shown during the test must be closed by now, and at least one must
        // have been shown; other dialog types are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                shown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue("loading dialog shown", shown);
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheProgramsPicture() throws Exception {
        AndroidHost host = ProgramsTab.newHost();
        // Reporting a camera makes row 0 of the sources dialog the camera, which the intent check
        // below confirms.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        installApp(host, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Activity edit = ProgramsTab.openEdit(host, PROGRAM);

        choosePhotoSource(host, edit, 0);

        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write to the URI in EXTRA_OUTPUT; the test writes the PNG there
        // itself and answers with RESULT_OK and no data intent, as the picture lives in that file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(host.app.getContentResolver().openOutputStream(output));
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        host.settle(1500);

        // The stored label is read as a file path, and a non-empty file there means the picture
        // was saved.
        String picture = GeoFence.load(program(edit)).getLabel();
        assertNotNull(picture);
        assertTrue(new File(picture).length() > 0);
        assertLoadingShownAndClosed();
    }

    @Test
    public void withoutACameraTheFirstChoiceOpensTheGallery() throws Exception {
        AndroidHost host = ProgramsTab.newHost();
        // With no camera reported, row 0 must start the gallery pick instead, as the ACTION_PICK
        // check below requires.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        installApp(host, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        Activity edit = ProgramsTab.openEdit(host, PROGRAM);

        choosePhotoSource(host, edit, 0);

        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull(gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked file sits in the parent of the cache directory, the app's own data directory,
        // and goes back in the result as a file URI.
        File picked = new File(host.app.getCacheDir().getParentFile(), "picked.png");
        writePicture(new FileOutputStream(picked));
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.settle(1500);

        String picture = GeoFence.load(program(edit)).getLabel();
        assertNotNull(picture);
        assertTrue(new File(picture).length() > 0);
        // The gallery's own file stays.
        assertTrue(picked.exists());
    }

    @Test
    public void theStartScreenRowTogglesAndStoresTheSetting() {
        AndroidHost host = ProgramsTab.newHost();
        Activity edit = ProgramsTab.openEdit(host, PROGRAM);
        SwitchCompat toggle = (SwitchCompat) edit.findViewById(R.id.switch_showOnStartScreen);
        // The switch and the stored flag must agree before the click, so the test holds whichever
        // state the program starts in.
        boolean before = toggle.isChecked();
        assertEquals(before, GeoFence.load(program(edit)).isFlagged());

        // The click goes to the whole row rather than the switch, and must flip both the switch
        // and the stored flag.
        edit.findViewById(R.id.rl_showOnStartScreen).performClick();
        host.settle(200);

        assertEquals(!before, toggle.isChecked());
        assertEquals(!before, GeoFence.load(program(edit)).isFlagged());
    }

    @Test
    public void aPersonalProgramIsDeletedFromThePair() {
        AndroidHost host = ProgramsTab.newHost();
        // Program 128 is used because its edit screen shows the delete button, as the next
        // assertion checks.
        Activity edit = ProgramsTab.openEdit(host, 128);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete_personal_program).getVisibility());

        edit.findViewById(R.id.btn_delete_personal_program).performClick();
        host.settle(300);
        ((AlertDialog) ProgramsTab.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity shown = host.settle(1500);

        assertFalse(ProgramsTab.holdsProgram(host, 128));
        assertTrue(shown instanceof HomeActivity);
    }

    @Test
    public void withOneOfTwoAidsTheProgramCannotBeRenamed() {
        AndroidHost host = ProgramsTab.newHost();
        Activity edit = ProgramsTab.openEdit(host, 128);
        // Dropping the right aid after the screen opens must make the rename button show the
        // edit-not-possible message and keep the EditProgram screen.
        ProgramsTab.disconnectRight(host);

        edit.findViewById(R.id.btn_change_name).performClick();
        host.settle(300);

        AlertDialog dialog = (AlertDialog) ProgramsTab.dialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.programs_editnotpossible),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(com.dornevia.falcon.navigation.ScreenNavigator.Screen.EditProgram, ((FeaturesActivity) edit).getScreenType());
    }
}
