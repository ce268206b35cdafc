/*
 * Builds, off the UI thread, an unblurred and a blurred drawable of a bitmap cropped to a primary
 * view and stores both in BackgroundManager. When a secondary view is given, it also crops the
 * unblurred drawable to that view. onPostExecute then sets the unblurred drawables as backgrounds,
 * either directly or, when animate is set, through crossfades from the previous backgrounds. The
 * primary fade is built in buildDrawables and only started in applyDrawables, while the secondary
 * fade is built at apply time from the secondary view's background at that moment.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that builds the backgrounds of a view and an optional
 * second view from a bitmap and crossfades them in.
 *
 * The drawables are built in the background; they are applied to the
 * views in onPostExecute.
 */
public class DualFadeTask extends AsyncTask<Void, Void, List<Drawable>> {

    private int cacheKey;
    private final View primaryView;
    private final View secondaryView;
    private final Bitmap bitmap;
    /**
     * When false, backgrounds are swapped with no fade; when true, the primary view changes only
     * if a crossfade was built.
     */
    private final boolean animate;
    private final Resources resources;
    private CrossfadeDrawable crossfade, secondaryCrossfade;
    private Drawable previousBackground;

    boolean cancelled = false;
    private TransitionListener listener;

    public DualFadeTask(int cacheKey, View primaryView, View secondaryView, Bitmap bitmap, boolean animate, Resources resources, TransitionListener listener) {
        this.cacheKey = cacheKey;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.bitmap = bitmap;
        this.animate = animate;
        this.resources = resources;

        // Only read when a secondary view is given, in which case it replaces the stored entry as
        // the start of the primary fade.
        this.previousBackground = this.primaryView.getBackground();

        this.listener = listener;
    }

    /**
     * Returns a list whose index 0 is the primary unblurred drawable and, only when secondaryView
     * is non-null, whose index 1 is its crop for the secondary view; applyDrawables reads them by
     * these indexes. The blurred drawable goes only into the BackgroundManager entry.
     */
    protected List<Drawable> buildDrawables(Void... params) {
        // crop bitmap to view size
        Bitmap cropped = BlurUtils.cropToView(primaryView, bitmap);

        BitmapDrawable primaryBitmapDrawable = new BitmapDrawable(resources, cropped);

        // build blurred version
        Bitmap blurred = BlurUtils.blurCroppedBitmap(primaryView, bitmap);

        BitmapDrawable primaryDrawable = new BitmapDrawable(resources, blurred);

        // Read back before the set, so the primary crossfade starts from the unblurred drawable
        // of the entry stored before this one.
        BackgroundManager.Background previousEntry = BackgroundManager.getInstance().getBackground();
        // With no stored entry, currentBackground stays null, so no primary fade is built from it.
        Drawable currentBackground = previousEntry != null ? previousEntry.getBackgroundDrawable() : null;

        // Now that we've built the drawables, set them in the BackgroundManager
        BackgroundManager.getInstance().setBackground(new BackgroundManager.Background(cacheKey, primaryBitmapDrawable, primaryDrawable));

        // Create the transition drawables
        if (currentBackground != null && primaryBitmapDrawable != null) {
            Drawable[] primaryDrawables = {currentBackground, primaryBitmapDrawable};
            crossfade = new CrossfadeDrawable(primaryDrawables);
        }

        List<Drawable> returnVal = new ArrayList<>();
        returnVal.add(0, primaryBitmapDrawable);

        if (secondaryView != null) {
            // The secondary crop is cut from the unblurred primary drawable, not from the raw
            // bitmap.
            Bitmap secondaryCropped = BlurUtils.cropToView(secondaryView, primaryBitmapDrawable);

            BitmapDrawable secondaryBitmapDrawable = new BitmapDrawable(resources, secondaryCropped);
            returnVal.add(1, secondaryBitmapDrawable);

            // Taking the second layer of an earlier fade keeps fades from nesting.
            if (previousBackground instanceof CrossfadeDrawable) {
                previousBackground = ((CrossfadeDrawable)previousBackground).getDrawable(1);
            }

            // Create the transition drawables
            if (previousBackground != null && primaryBitmapDrawable != null) {
                // This replaces the fade built from the stored entry above, so with a secondary
                // view the primary fade starts from the view's captured background instead.
                Drawable[] primaryDrawables = {previousBackground, primaryBitmapDrawable};
                crossfade = new CrossfadeDrawable(primaryDrawables);
            }
        }

        return returnVal;
    }

    /**
     * Clears the flag and both fades; cancel(false) lets a running buildDrawables finish rather
     * than interrupting its thread.
     */
    public void cancelTransition() {
        cancelled = true;
        crossfade = null;
        secondaryCrossfade = null;

        cancel(false);
    }

    protected void applyDrawables(List<Drawable> result) {
        super.onPostExecute(result);

        // On cancel only the listener is called and no view is touched.
        if (cancelled) {
            listener.onCancelled();
        } else {
            // Set the unblurred drawable
            Drawable primaryBitmapDrawable = result.get(0);

            // Both branches act the same: without animate the unblurred drawable is set directly;
            // with animate the built crossfade is set and started, and if none was built the
            // primary background stays as it is.
            if (primaryView.getBackground() == null) {
                if (!animate)
                    primaryView.setBackground(primaryBitmapDrawable);
                else if (crossfade != null) {
                    primaryView.setBackground(crossfade);

                    crossfade.startTransition(200);
                }
            } else {
                if (!animate)
                    primaryView.setBackground(primaryBitmapDrawable);
                else if (crossfade != null) {
                    primaryView.setBackground(crossfade);

                    crossfade.startTransition(200);
                }
            }

            if (secondaryView != null) {
                // Index 1 exists here because buildDrawables adds it exactly when secondaryView is
                // non-null, which this branch also requires.
                Drawable secondaryBitmapDrawable = result.get(1);

                if (secondaryView.getBackground() == null) {
                    // With no current background, the secondary fade starts from the platform's
                    // transparent color drawable.
                    Drawable oldDrawable = resources.getDrawable(android.R.color.transparent, null);

                    if (!animate)
                        secondaryView.setBackground(secondaryBitmapDrawable);
                    else {// Create the transition drawables
                        Drawable[] secondaryDrawables = {oldDrawable, secondaryBitmapDrawable};
                        secondaryCrossfade = new CrossfadeDrawable(secondaryDrawables);

                        // Apply the transition drawables to the view
                        secondaryView.setBackground(secondaryCrossfade);

                        secondaryCrossfade.startTransition(200);
                    }
                } else {
                    // Read at apply time on the UI thread, not captured in the constructor as the
                    // primary background is.
                    Drawable oldDrawable = secondaryView.getBackground();

                    // The drawable may be a previous crossfade; use its end drawable
                    if (oldDrawable instanceof CrossfadeDrawable) {
                        oldDrawable = ((CrossfadeDrawable) oldDrawable).getDrawable(1);
                    }

                    if (!animate)
                        secondaryView.setBackground(secondaryBitmapDrawable);
                    else {
                        // Create the transition drawables
                        Drawable[] secondaryDrawables = {oldDrawable, secondaryBitmapDrawable};
                        secondaryCrossfade = new CrossfadeDrawable(secondaryDrawables);

                        // Apply the transition drawables to the view
                        secondaryView.setBackground(secondaryCrossfade);
                        secondaryCrossfade.startTransition(200);
                    }
                }
            }
        }
    }


    @Override
    protected List<Drawable> doInBackground(Void... params) {
        return buildDrawables(params);
    }

    /**
     * Runs on the UI thread, so all view changes happen in applyDrawables.
     */
    @Override
    protected void onPostExecute(List<Drawable> result) {
        applyDrawables(result);
    }
}
