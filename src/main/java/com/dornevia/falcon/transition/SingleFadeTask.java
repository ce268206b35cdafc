/*
 * Crops a given drawable to a view off the UI thread and then sets the result as the view's
 * background. It is set either directly or as a crossfade from the background the view had when
 * the task was created. A missing old background is replaced by the platform's transparent color
 * drawable as the fade's start. The crossfade is built in buildDrawable and started in
 * applyDrawable; cancelTransition makes the apply step call the listener instead.
 */
package com.dornevia.falcon.transition;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.dornevia.falcon.ui.BlurUtils;
import com.dornevia.falcon.util.CrossfadeDrawable;

/**
 * Background task that crossfades a view and its background.
 */
public class SingleFadeTask extends AsyncTask<Void, Void, Drawable> {

    private final View view;
    private final Drawable newDrawable;
    private final boolean animate;
    private final Resources resources;
    private CrossfadeDrawable crossfade;
    private Drawable previousBackground;

    boolean cancelled = false;
    private TransitionListener listener;

    public SingleFadeTask(View view, Drawable drawable, boolean animate, Resources resources, TransitionListener listener) {
        this.view = view;
        this.newDrawable = drawable;
        this.animate = animate;
        this.resources = resources;

        // Captured here so the fade starts from the background shown at creation time.
        this.previousBackground = view.getBackground();

        this.listener = listener;
    }

    /**
     * Runs on the worker thread; it does no blurring and writes no shared state, only the
     * crossfade field read later by applyDrawable.
     */
    protected Drawable buildDrawable(Void... params) {
        // crop drawable to view size
        Bitmap cropped = BlurUtils.cropToView(view, newDrawable);

        BitmapDrawable drawable = new BitmapDrawable(resources, cropped);

        // Create the transition drawables
        if (previousBackground == null) {
            Drawable transparentDrawable = resources.getDrawable(android.R.color.transparent, null);


            if (transparentDrawable != null && drawable != null) {
                Drawable[] drawables = {transparentDrawable, drawable};
                crossfade = new CrossfadeDrawable(drawables);

            }
        } else {
            // An earlier fade is unwrapped to its second layer so fades don't nest.
            if (previousBackground instanceof CrossfadeDrawable) {
                previousBackground = ((CrossfadeDrawable)previousBackground).getDrawable(1);
            }

            // Create the transition drawables
            if (previousBackground != null && drawable != null) {
                Drawable[] drawables = {previousBackground, drawable};
                crossfade = new CrossfadeDrawable(drawables);

            }
        }

        return drawable;
    }

    /**
     * cancel(false) lets a running buildDrawable finish rather than interrupting its thread.
     */
    public void cancelTransition() {
        cancelled = true;
        crossfade = null;

        cancel(false);
    }

    protected void applyDrawable(Drawable drawable) {
        super.onPostExecute(drawable);

        if (cancelled) {
            listener.onCancelled();
        } else {
            // Without animate the cropped drawable is set directly; with animate the view changes
            // only if a crossfade was built.
            if (!animate) {
                view.setBackground(drawable);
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
