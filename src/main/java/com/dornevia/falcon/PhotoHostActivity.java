/*
 * A base screen that holds the observable state bound to its views: per-side volume and mute,
 * connection status, the device list and the selected device. It also provides helpers for
 * launching a camera capture into an app file and for hosting a single dialog. Volume and mute
 * changes arrive through changeVolume and changeMuted, which keep the per-side fields and the
 * combined VolumePair in step. Every start and finish goes through overrides that add a slide
 * transition, forward when leaving and back when closing.
 */
package com.dornevia.falcon;

import android.content.Intent;
import android.databinding.ObservableField;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;

import com.dornevia.falcon.controls.dialogs.BaseDialog;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoHostActivity extends BaseActivity2 {

    public static final String TAG = PhotoHostActivity.class.getSimpleName();

    public ObservableField<Integer> volumeLeft = new ObservableField<>();
    public ObservableField<Integer> volumeRight = new ObservableField<>();

    public ObservableField<Boolean> mutedLeft = new ObservableField<>(false);
    public ObservableField<Boolean> mutedRight = new ObservableField<>(false);

    public ObservableField<ConnectionState> deviceStatus = new ObservableField<>(null);

    private ObservableField<ProgramSettings> selectedDevice = new ObservableField<>();

    /**
     * Starts at 4 on both sides, so the Left and Right branches of changeVolume have a pair to
     * modify in place.
     */
    public final ObservableField<HomeActivity.VolumePair> volumeLevels = new ObservableField<>(
            new HomeActivity.VolumePair(4, 4)
    );

    private ObservableField<List<ProgramSettings>> devices = new ObservableField<>();

    protected BaseDialog dialog;

    /**
     * Absolute path of the last file made by createPhotoFile; each call overwrites it, so it
     * refers only to the most recent capture request.
     */
    private String photoPath;

    /**
     * Use this function to create file which will contain photo;
     *
     * @return the jpeg file non-null
     * @throws IOException in case file isn't created
     */
    private File createPhotoFile(int requestCode) throws IOException {

        String imageFileName = "IMG_" + requestCode;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile puts a generated number between the prefix and the suffix, so repeated
        // calls with the same requestCode still give distinct files, for example IMG_7 followed by
        // digits and then .jpg.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path
        photoPath = image.getAbsolutePath();
        return image;
    }

    public void showDialog(BaseDialog newDialog) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Ensure that only one dialog will be shown; When creating new one, remove old and add a new one.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        newDialog.show(ft, "dialog");

        dialog = newDialog;
    }

    protected void changeVolume(Side side, int left, int right) {
        Logger.logDebug(TAG, "changeVolume()");

        if (Side.Left.equals(side)) {
            // The pair is changed in place and set back. Because set ignores the same reference,
            // notifyChange is needed for observers to see the change. Only left is used here; the
            // right argument is ignored.
            HomeActivity.VolumePair vv = this.volumeLevels.get();
            vv.setLeftValue(left);

            this.volumeLeft.set(left);
            this.volumeLevels.set(vv);
            this.volumeLevels.notifyChange();
        }
        if (Side.Right.equals(side)) {
            HomeActivity.VolumePair vv = this.volumeLevels.get();
            vv.setRightValue(right);

            this.volumeRight.set(right);
            this.volumeLevels.set(vv);
            this.volumeLevels.notifyChange();
        }
        // For Both, the pair is replaced only when it or one of its sides is missing, or when a
        // side differs. For example, (4,4) with left 5 and right 4 becomes a new (5,4), while
        // equal values keep the old pair.
        if (Side.Both.equals(side)) {
            if (this.volumeLevels.get() == null || this.volumeLevels.get().getRightValue() == null || this.volumeLevels.get().getLeftValue() == null) {
                this.volumeLevels.set(new HomeActivity.VolumePair(left, right));
            }
            else if ((this.volumeLevels.get().getRightValue() != right) || (this.volumeLevels.get().getLeftValue() != left)) {
                this.volumeLevels.set(new HomeActivity.VolumePair(left, right));
            }
            this.volumeLeft.set(left);
            this.volumeRight.set(right);
        }

        Logger.logDebug(TAG, "onVolumeChanged(" + side.name() + ", " + left + "," + right + ")");
    }

    protected void changeMuted(Side side, boolean muted) {
        Logger.logDebug(TAG, "changeMuted(" + side.name() + ", " + muted + ")");

        switch (side) {
            case Left: {
                this.mutedLeft.set((muted));
                break;
            }
            case Right: {
                this.mutedRight.set((muted));
                break;
            }
            // Any side other than Left or Right, such as Both, mutes or unmutes both sides.
            default: {
                this.mutedRight.set((muted));
                this.mutedLeft.set((muted));
                break;
            }
        }


    }
    /**
     * device must not be null; matching is by id, not by object.
     */
    public boolean isDeviceSelected(ProgramSettings device) {
        return isSelectedId(device.getId());
    }

    public boolean isSelectedId(int id) {
        final ProgramSettings selectedDeviceValue = selectedDevice.get();

        // False when nothing is selected.
        return null != selectedDeviceValue && selectedDeviceValue.getId() == id;
    }

    /**
     * Use this method to create camera application output bundle.
     *
     * @param requestCode used as a suffix to identify the file
     * @return the bundle to be used for startActivityForResult. Null if creation fails.
     */
    public Bundle createPhotoOutputBundle(int requestCode) {

        File photoFile = null;

        try {
            photoFile = createPhotoFile(requestCode);
        } catch (IOException ex) {
            Logger.logError("IOException", "IOException in photo file creation: " + ex.getLocalizedMessage(), ex);
        }

        // Continue only if the File was successfully created
        if (null != photoFile) {

            Bundle outputExtras = null;

            // create content provider for the file
            Uri photoURI = FileProvider.getUriForFile(getBaseContext(), getPackageName(), photoFile);

            // Captured photo will be stored in this URI
            outputExtras = new Bundle();
            outputExtras.putParcelable(MediaStore.EXTRA_OUTPUT, photoURI);
            return outputExtras;
        }
        return null;
    }

    /**
     * Wrapper around overridePendingTransition to finish an activity with a "back" transition.
     */
    @Override
    public void finish() {
        // overridePendingTransition takes effect only when called right after finish or
        // startActivity, which is why each override calls it after the super call.
        super.finish();
        applyBackTransition();
    }


    /**
     * Wrapper around overridePendingTransition to finish an activity with a "back" transition.
     * This transition is the reverse for a "forward" transition.
     */
    protected void applyBackTransition() {
        overridePendingTransition(R.transition.enter_from_left, R.transition.exit_to_right);
    }

    /**
     * Wrapper around overridePendingTransition to start an activity with a "forward" transition.
     */
    protected void applyForwardTransition() {
        overridePendingTransition(R.transition.enter_from_right, R.transition.exit_to_left);
    }

    public ObservableField<ProgramSettings> getSelectedDeviceLiveData() {
        return selectedDevice;
    }

    public boolean hasDevices() {
        final List<ProgramSettings> devicesValue = devices.get();
        return null != devicesValue && !devicesValue.isEmpty();
    }

    public ObservableField<List<ProgramSettings>> getDevicesLiveData() {
        return devices;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyForwardTransition();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        applyForwardTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyForwardTransition();
    }
}
