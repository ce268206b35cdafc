/*
 * Keeps one shared holder for the current program settings, the current background and an enabled
 * flag, reached through getInstance(), which creates it on the first call. Background bundles an
 * index with a normal and a blurred drawable. Each time a drawable is read, it is set back to full
 * opacity if its alpha is not 255.
 */
package com.dornevia.falcon.ui;

import android.graphics.drawable.Drawable;

import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;

/**
 * Holds the current background and session.
 * Shared instance, created lazily by getInstance()
 */
public class BackgroundManager {

    private static final String TAG = BackgroundManager.class.getSimpleName();

    private ProgramSettings session;
    private Background background;
    /**
     * Starts true, and clear() leaves it as it is.
     */
    private boolean enabled = true;

    public static BackgroundManager instance;

    public static BackgroundManager getInstance() {
        if (instance==null) instance = new BackgroundManager();
        return instance;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setSession(ProgramSettings session) {
        this.session = session;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable ;
    }

    /**
     * Works on the static instance, not on this object, and does nothing when that instance is
     * null; only background and session are reset, enabled is kept.
     */
    public void clear() {
        if(instance!=null) {
            instance.setBackground(null);
            instance.setSession(null);
        }
    }

    public ProgramSettings getSession() {
        return session;
    }

    public Background getBackground() {
        return background;
    }

    public boolean isEnabled() { return enabled; }

    public static class Background {

        private Drawable background;
        private Drawable blurredBackground;
        int index;

        public Background(int index, Drawable background, Drawable blurredBackground) {
            this.index = index;
            this.background = background;
            this.blurredBackground = blurredBackground;
        }

        public int getIndex() {
            return index;
        }

        public Drawable getBackgroundDrawable() {
            // setAlpha changes the drawable object itself, so anything else holding the same
            // drawable also sees alpha 255 afterwards; a null drawable is returned as null and
            // nothing is logged.
            if (background!=null && background.getAlpha()!=255) {
                Logger.logDebug(TAG, "getBackgroundDrawable() alpha = "+background.getAlpha()+ " | alpha!=255, fix it!");
                background.setAlpha(255);
            }
            return background;
        }

        public Drawable getBlurredBackgroundDrawable() {
            // Same opacity reset as for the normal drawable, applied to the blurred one.
            if (blurredBackground!=null && blurredBackground.getAlpha()!=255) {
                Logger.logDebug(TAG, "getBluredBackgroundDrawable()  alpha = "+blurredBackground.getAlpha()+ " | alpha!=255, fix it!");
                blurredBackground.setAlpha(255);
            }
            return blurredBackground;
        }
    }

}
