/*
 * Crops a bitmap to a view, builds unblurred and blurred drawables from it off the UI thread,
 * records both in BackgroundManager, and then sets the blurred one as the view's background. When
 * the view had a background, the change is a crossfade from it. The background the view had at
 * construction is the fade's start. doInBackground builds the drawables and the crossfade;
 * onPostExecute applies them on the UI thread unless cancelTransition has run, in which case the
 * listener is told instead.
 */
package com.dornevia.falcon.transition;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.BlurUtils;
import com.dornevia.falcon.util.CrossfadeDrawable;

/**
 * Background task that crossfades a view's background to a blurred bitmap.
 */
public class BitmapFadeTask extends AsyncTask<Void, Void, Drawable> {

    private int cacheKey;
    private final View view;
    private final Bitmap bitmap;
    private final Resources resources;
    private CrossfadeDrawable crossfade;
    private Drawable previousBackground;

    boolean cancelled = false;
    private TransitionListener listener;

    public BitmapFadeTask(int cacheKey, View view, Bitmap bitmap, Resources resources, TransitionListener listener) {
        this.cacheKey = cacheKey;
        this.view = view;

        // Captured at construction, so the fade starts from the background the view had when the
        // task was created, not when it runs.
        this.previousBackground = this.view.getBackground();

        this.bitmap = bitmap;
        this.resources = resources;

        this.listener = listener;
    }

    /**
     * Runs on the worker thread through doInBackground. Both versions are cut from the same source
     * bitmap; the cached entry holds both, but only the blurred drawable is returned and shown.
     */
    protected Drawable buildDrawable(Void... params) {
        // crop bitmap to view size
        Bitmap cropped = BlurUtils.cropToView(view, bitmap);

        BitmapDrawable unblurredBitmapDrawable = new BitmapDrawable(resources, cropped);

        // build blurred version
        Bitmap blurred = BlurUtils.blurCroppedBitmap(view, bitmap);

        BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(resources, blurred);

        // Now that we've built the drawables, set them in the BackgroundManager
        BackgroundManager.getInstance().setBackground(new BackgroundManager.Background(cacheKey, unblurredBitmapDrawable, blurredBitmapDrawable));

        // If the old background is itself a fade from an earlier task, its second layer is taken
        // so fades don't nest inside each other.
        if (previousBackground instanceof CrossfadeDrawable) {
            previousBackground = ((CrossfadeDrawable)previousBackground).getDrawable(1);
        }

        // Create the transition drawables
        if (previousBackground != null && blurredBitmapDrawable != null) {
            // crossfade stays null when no background was captured.
            Drawable[] blurredDrawables = {previousBackground, blurredBitmapDrawable};
            crossfade = new CrossfadeDrawable(blurredDrawables);
        }

        return blurredBitmapDrawable;
    }

    /**
     * Sets the flag read by applyDrawable and drops the fade; cancel(false) lets a running
     * doInBackground finish instead of interrupting its thread.
     */
    public void cancelTransition() {
        cancelled = true;
        crossfade = null;

        cancel(false);
    }

    protected void applyDrawable(Drawable result) {
        super.onPostExecute(result);

        // A cancel only reaches the listener; on success onApplied fires before the background
        // changes.
        if (cancelled) {
            listener.onCancelled();
        } else {
            // Inform listener that the background is being applied
            if (listener != null) {
                listener.onApplied();
            }

            // Set the blurred drawable
            if (view.getBackground() == null) {
                // A view with no background at apply time gets the blurred drawable with no fade;
                // a view that has a background but no crossfade keeps its background.
                view.setBackground(result);
            } else if (crossfade != null) {
                view.setBackground(crossfade);
                crossfade.startTransition(200);
            }
        }
    }


    @Override
    protected Drawable doInBackground(Void... params) {
        return buildDrawable(params);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        applyDrawable(result);
    }
}
