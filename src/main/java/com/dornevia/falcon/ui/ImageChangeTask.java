package com.dornevia.falcon.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.dornevia.falcon.controls.dialogs.LoadingDialog;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.features.editprogram.EditProgramPresenter;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picture picked or taken for a program into its background image: the picture is read
 * and scaled down on a worker thread and saved as the program's image file; then the program is
 * given the new image, its blurred background is rebuilt and the loading dialog closes.
 */
public class ImageChangeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = ImageChangeTask.class.getSimpleName();

    /**
     * Longest side, in pixels, that a saved background keeps.
     */
    private static final int MAX_SIZE = 1280;

    private final FeatureActivity activity;
    private final Uri source;
    private final EditProgramPresenter presenter;
    private final LoadingDialog dialog;
    private final boolean keepTempFile;
    private final int containerId;
    private final boolean directionalFocus;
    private final int programId;

    public ImageChangeTask(FeatureActivity activity, Uri source, EditProgramPresenter presenter,
                           LoadingDialog dialog, boolean keepTempFile, int containerId) {
        this.activity = activity;
        this.source = source;
        this.presenter = presenter;
        this.dialog = dialog;
        this.keepTempFile = keepTempFile;
        this.containerId = containerId;
        // The directional focus image is stored under -100, like the standard image choice.
        this.directionalFocus = presenter.isDirectionalFocus();
        this.programId = directionalFocus ? -100 : presenter.getProgram().getLegacyLevel();
    }

    @Override
    protected String doInBackground(Void... params) {
        Bitmap bitmap = decode();
        if (bitmap == null) {
            return null;
        }
        String path = ImageUtils.saveBitmap(activity.getBaseContext(), bitmap, programId);
        if (!keepTempFile) {
            try {
                activity.getBaseContext().getContentResolver().delete(source, null, null);
            } catch (RuntimeException e) {
                Logger.logDebug(TAG, "doInBackground() | temporary picture not deleted: " + e.getMessage());
            }
        }
        return path;
    }

    /**
     * Reads the picture twice: once for its size, then scaled by a power of two so that its
     * longest side stays near MAX_SIZE.
     */
    private Bitmap decode() {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getBaseContext().getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = activity.getBaseContext().getContentResolver().openInputStream(source)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Logger.logError(TAG, "Failed to read the picture " + source, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            activity.updateProgramPicture2(programId, directionalFocus, path);
            if (directionalFocus) {
                presenter.createFrontFocusProgram();
            } else {
                presenter.blurProgramBackground(presenter.getProgram(), containerId);
            }
        }
        dialog.dismissAllowingStateLoss();
    }
}
