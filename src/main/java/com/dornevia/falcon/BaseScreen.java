/*
 * Gives each screen a shared base. The constructor attaches a layout to the host activity, or
 * reuses an existing placeholder view, finds the toolbar and the demo-exit button, and removes a
 * leftover fragment tagged vm_fragment. Toolbar helpers set the title, back button, edit icon and
 * help icon. Background blurring goes through blurBackground or setBackgroundBlur: each cancels
 * running work, then either starts a Glide-backed task or applies a cached drawable from
 * BackgroundManager at once. The running tasks sit in static fields, so every screen shares them.
 * Transition results come back through TransitionListener: onCancelled restarts the blur and
 * onApplied forwards to an optional parent.
 */
package com.dornevia.falcon;

import android.a.g;
import android.a.h;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusFragment;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.HomeScreenPresenter;
import com.dornevia.falcon.home.HomeView;
import com.dornevia.falcon.home.programs.ProgramsPresenter;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.transition.BitmapFadeTask;
import com.dornevia.falcon.transition.DualFadeTask;
import com.dornevia.falcon.transition.SingleFadeTask;
import com.dornevia.falcon.transition.TransitionListener;
import com.dornevia.falcon.util.ImageUtils;

import java.io.File;

/**
 * Base class used to implement common things for all the screens
 */

public abstract class BaseScreen implements TransitionListener {
    public static final String    TAG             = BaseScreen.class.getSimpleName();
    protected BaseActivity        hostActivity;
    private ScreenFragment        hostFragment;
    protected Toolbar             toolbar;
    protected View                contentView;
    protected View                exitDemoButton;
    /**
     * Optional listener that onApplied forwards to; while it is null, onApplied does nothing.
     */
    private TransitionListener    parentCallback;
    // When set, the blur is applied through the buttons task instead of the whole background
    public boolean blurButtons         = false;
    /**
     * Button id from the last applyButtonsBlur call, possibly null; onCancelled reuses it to
     * restart the blur on the same button.
     */
    private Integer               backgroundButtonId;
    /**
     * Static, so one pending task of each kind is tracked across all BaseScreen instances;
     * cancelTransitions cancels and clears it.
     */
    private static BlurredButtonsTask buttonsBlurTask;
    private static BlurredBackgroundTask backgroundBlurTask;
    private static SingleFadeTask drawableBlurTask;

    /**
     * On notification, treats the value returned by b() as ProgramSettings. If a directional focus
     * is present, it moves the focus to that program's legacy level. It then sets the background
     * with cache loading forced, which starts a fresh task.
     */
    public g.a blurResultListener = new g.a() {

        @Override
        public void a(g observable, int id) {
            ProgramSettings data = (ProgramSettings) ((h) observable)
                    .b();
            if (directionalFocus != null) {
                directionalFocus.selectFocus(data.getLegacyLevel());
            }

            setBackgroundBlur(data, true, null);
        }
    };
    /**
     * Acts only on a true value. It hides the dialog holder, passing true only when the session's
     * program is primary. If the directional focus has its leaves shown, it either returns the
     * focus to its source or dismisses it.
     */
    public g.a visibilityListener = new g.a() {
        @Override
        public void a(g observable, int id) {
            Boolean data = (Boolean) ((h) observable).b();

            if (data != null && data) {
                if (dialogHolder != null) {
                    if(BackgroundManager.getInstance().getSession().isPrimaryProgram()) {
                        dialogHolder.hide(true);
                    } else {
                        dialogHolder.hide(false);
                    }
                }
                if (directionalFocus != null &&
                    directionalFocus.isLeafsShown()) {

                    // Programs screens always return to the source. The home screen returns only
                    // for the primary program. Any other screen dismisses.
                    if (BaseScreen.this instanceof ProgramsPresenter) {
                        directionalFocus.returnToSource();
                    } else if(BaseScreen.this instanceof HomeScreenPresenter) {
                        if(BackgroundManager.getInstance().getSession().isPrimaryProgram()) {
                            directionalFocus.returnToSource();
                        } else {
                            directionalFocus.dismiss(true);
                        }
                    } else {
                        directionalFocus.dismiss(true);
                    }

                }
            }
        }
    };
    /**
     * Directional Focus could be shown on every screen; when the screen becomes visible again
     * it is dismissed and the dialog holder visibility is updated
     */
    protected DirectionalFocusFragment directionalFocus;
    /**
     * Dialog Holder could be used on every screen to display dialogs from Directional Focus
     */
    protected DialogHolderFragment     dialogHolder;

    /**
     * Kept private so each screen is built through the three-argument constructor with a host.
     */
    private BaseScreen() {

    }

    public BaseScreen(BaseActivity activity, int layoutResId,
            ScreenFragment fragment) {
        hostActivity = activity;
        hostFragment = fragment;

        // If the activity already has a placeholder view, that view becomes the content and no
        // layout is inflated. Otherwise the given layout is inflated and set as the activity
        // content.
        View frameLayout = activity.findViewById(R.id.placeholder);
        if (frameLayout == null) {
            View view = hostActivity.getLayoutInflater().inflate(layoutResId,
                    null);
            hostActivity.setContentView(view);

            // Prefer the placeholder inside the new layout, and fall back to the layout root when
            // it has none.
            contentView = hostActivity.findViewById(R.id.placeholder);
            if (contentView == null) {
                contentView = view;
            }
        } else {
            contentView = frameLayout;
        }

        toolbar = (Toolbar) hostActivity.findViewById(R.id.toolbar);

        exitDemoButton = hostActivity.findViewById(R.id.btn_exitDemo);

        // The button appears only in DEMO server mode. Its click goes to exitDemo on whichever
        // host type matches; any other host ignores the click.
        if (exitDemoButton != null) {
            if (AppConfig.serverMode == AppConfig.AppMode.DEMO) {
                exitDemoButton.setVisibility(View.VISIBLE);
                exitDemoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hostActivity instanceof FeatureActivity) {
                            ((FeatureActivity) hostActivity).exitDemo();
                        } else if (hostActivity instanceof HomeView) {
                            ((HomeView)hostActivity).exitDemo();
                        }
                    }
                });
            } else {
                exitDemoButton.setVisibility(View.GONE);
            }
        }

        // Removes a fragment tagged vm_fragment left in the activity. commitAllowingStateLoss lets
        // the removal go through even after the activity state is saved.
        Fragment vm = hostActivity.getSupportFragmentManager()
                .findFragmentByTag("vm_fragment");


        if (vm != null && vm.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(vm)
                    .commitAllowingStateLoss();
        }
    }

    public abstract void onStartScreen();

    public abstract void onStopScreen();

    /**
     * Hook called from ScreenFragment.onActivityResult; the base version only logs the request
     * code.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(TAG, "onActivityResult | requestCode is: " + requestCode);
    }

    /**
     * Hook called from ScreenFragment for permission results; empty by default.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void setToolbarVisibility(int visibility) {
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            // The toolbar layout must contain toolbar_title, or setText throws a
            // NullPointerException.
            TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            textView.setText(title);
        }
    }

    public void setEditListener(View.OnClickListener listener) {
        if (toolbar != null) {
            View editButton = toolbar.findViewById(R.id.toolbar_edit);
            // A non-null listener shows and wires the edit button; null hides it.
            if (listener != null) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(listener);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
    }

    public void setHelpIconListener(View.OnClickListener listener) {
        if (toolbar != null) {
            View trackerButton = toolbar.findViewById(R.id.toolbar_help_icon);
            // The icon is always shown, even for a null listener; hideHelpIcon hides it again.
            trackerButton.setVisibility(View.VISIBLE);
            trackerButton.setOnClickListener(listener);
        }
    }

    public void showTitleFromResource(boolean isBackButtonEnabled, int resId) {
        showBackButton2(isBackButtonEnabled);

        // The title string is read through the content view's resources, so this needs a content
        // view and must not run after release.
        Resources resources = getContentView().getResources();
        String title = resources.getString(resId);
        setToolbarTitle(title);
        setToolbarVisibility(View.VISIBLE);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The host must be an AppCompatActivity. Outside DEV builds, with show true, it installs the
     * toolbar as the support action bar, clears its title and enables up navigation. In DEV
     * builds, up navigation is turned off instead.
     */
    public void showBackButton2(boolean show) {
        if (toolbar == null) {
            Logger.logVerbose(TAG, "showBackButton() - toolbar is null");
        } else if(show && (AppConfig.buildType != AppConfig.BuildType.DEV)) {
            ((android.support.v7.app.AppCompatActivity) hostActivity).setSupportActionBar(toolbar);
            toolbar.setTitle("");
            ((android.support.v7.app.AppCompatActivity) hostActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(show);
            ((android.support.v7.app.AppCompatActivity) hostActivity).getSupportActionBar().setDisplayShowHomeEnabled(show);

            View holder = toolbar.findViewById(R.id.toolbar_holder);
            // Drops the start padding so the up arrow takes that space; top and bottom padding are
            // set to 0.
            holder.setPadding(0, 0, holder.getPaddingEnd(), 0);

        } else {
            if(AppConfig.buildType == AppConfig.BuildType.DEV) {
                ((android.support.v7.app.AppCompatActivity) hostActivity).setTitle("");
                ((android.support.v7.app.AppCompatActivity) hostActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((android.support.v7.app.AppCompatActivity) hostActivity).getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
            View holder = toolbar.findViewById(R.id.toolbar_holder);
            // Copies the end padding to the start side. For example, an end padding of 16 gives
            // start 16 and end 16, with top and bottom at 0.
            holder.setPadding(holder.getPaddingEnd(), 0, holder.getPaddingEnd(), 0);
        }
    }

    public void blurBackground(ProgramSettings session, int delay, boolean shouldLoadFromCache, Integer buttonId) {
        Logger.logDebug(TAG, "BLUR: blurBackground");
        // Cancelling first keeps only one blur in flight; the delay is used only in buttons mode.
        cancelTransitions();
        if (blurButtons) {
            applyButtonsBlur(session, delay, shouldLoadFromCache, buttonId);
        } else {
            // onProgramOpened returns null when a cached drawable was applied directly, which
            // leaves no task to cancel later.
            backgroundBlurTask = onProgramOpened(session, shouldLoadFromCache);
        }
    }

    public void setBackgroundBlur(ProgramSettings session, boolean shouldLoadFromCache, Integer buttonId) {
        Logger.logDebug(TAG, "BLUR: setBackground");
        // A null session is ignored entirely, and nothing is cancelled.
        if(session != null) {
            cancelTransitions();
            if (blurButtons) {
                applyButtonsBlur(session, 0, shouldLoadFromCache, buttonId);
            } else {
                backgroundBlurTask = onProgramOpened(session, shouldLoadFromCache);
            }
        }
    }

    public void blurProgramBackground(ProgramSettings session, int buttonId) {
        // Cache loading is always forced here, so a new task starts in either mode.
        blurBackground(session, 0, true, Integer.valueOf(buttonId));
    }

    public BlurredButtonsTask createButtonsTask(View targetButton, ProgramSettings session, int delay, boolean shouldLoadFromCache) {
        BlurredButtonsTask blurredButtonsTask = new BlurredButtonsTask(targetButton, session, shouldLoadFromCache, this);
        // The task is posted to the main-thread handler after delay milliseconds, and its run
        // method starts the image load. shouldLoadFromCache is passed through as the task's
        // animated flag.
        blurredButtonsTask.startAfterDelay(delay);
        return blurredButtonsTask;
    }

    public void hideHelpIcon() {
        if (toolbar != null) {
            View trackerButton = toolbar.findViewById(R.id.toolbar_help_icon);
            trackerButton.setVisibility(View.GONE);
        }
    }

    public void blurCurrentBackground(int delay, boolean shouldLoadFromCache, Integer buttonId) {
        // With a null session, any task started here loads the connection_background drawable
        // instead of a program image.
        blurBackground(null, delay, shouldLoadFromCache, buttonId);
    }

    public void hideEditButton() {
        if (toolbar != null) {
            View editButton = toolbar.findViewById(R.id.toolbar_edit);
            editButton.setVisibility(View.GONE);
        }
    }

    public void blurDrawableOnView(View view, Drawable drawable, boolean animated) {
        drawableBlurTask = new SingleFadeTask(view, drawable, animated, hostActivity.getBaseContext().getResources(), this);
        // Runs on the thread pool instead of the default serial executor. It is stored statically
        // so cancelTransitions can stop it.
        drawableBlurTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public ScreenFragment getHostFragment() {
        return hostFragment;
    }

    public void setParentCallback(TransitionListener parentCallback) {
        this.parentCallback = parentCallback;
    }

    public void reblurBackground() {
        // Zero delay and forced cache loading, so a fresh task always starts for the default
        // background.
        blurCurrentBackground(0, true, null);
    }

    /**
     * Clears the references to the activity, fragment, dialogs, toolbar and content view. Running
     * tasks are not cancelled here; only cancelTransitions stops them.
     */
    public void release() {
        Logger.logDebug(TAG, "releaseVm");
        hostActivity = null;
        hostFragment = null;
        dialogHolder = null;
        directionalFocus = null;
        toolbar = null;
        contentView = null;
    }

    private BlurredBackgroundTask onProgramOpened(ProgramSettings session, boolean shouldLoadFromCache) {
        Logger.logDebug(TAG, "BLUR: setBluredBackgroundImage");
        BlurredBackgroundTask task = null;

        // A new task is needed when cache loading is forced or nothing is cached yet.
        if (shouldLoadFromCache || BackgroundManager.getInstance().getBackground() == null) {
            task = new BlurredBackgroundTask(getContentView().getContext(), session, this);
            Logger.logDebug(TAG, "BLUR: setBluredBackgroundImage() | .startTask()");
            task.start();
        } else if (BackgroundManager.getInstance().getBackground().getIndex() != session.getLegacyLevel()) {
            Logger.logDebug(TAG, "BLUR: setBluredBackgroundImage() | new BlurredBackgroundTask()");
            getContentView().setBackground(BackgroundManager.getInstance().getBackground().getBlurredBackgroundDrawable());
            task = new BlurredBackgroundTask(getContentView().getContext(), session, this);
            task.start();
        } else {
            // The same program is already cached, so its blurred drawable is applied, no task
            // starts and null is returned.
            Drawable drawable = BackgroundManager.getInstance().getBackground().getBlurredBackgroundDrawable();
            Logger.logDebug(TAG, "BLUR: setBluredBackgroundImage() | .setBackground()" + " alpha = " + drawable.getAlpha());
            getContentView().setBackground(drawable);
        }

        return task;
    }

    private void applyButtonsBlur(ProgramSettings session, int delay, boolean shouldLoadFromCache, Integer buttonId) {
        Logger.logDebug(TAG, "BLUR: setBluredBackgroundOnButtons");
        backgroundButtonId = buttonId;
        if (shouldLoadFromCache || BackgroundManager.getInstance().getBackground() == null) {
            // With a button id the task targets that view within the content view; without one,
            // its target view is null.
            if (buttonId != null) {
                buttonsBlurTask = createButtonsTask(getContentView().findViewById(buttonId), session, delay, shouldLoadFromCache);
            } else {
                buttonsBlurTask = createButtonsTask(null, session, delay, shouldLoadFromCache);
            }

        } else if (BackgroundManager.getInstance().getBackground().getIndex() != -10000) {
            Drawable drawable = BackgroundManager.getInstance().getBackground().getBackgroundDrawable();
            Logger.logDebug(TAG, "BLUR: setBluredBackgroundOnButtons() | .getBackgroundDrawable() | alpha = " + drawable.getAlpha());
            getContentView().setBackground(drawable);
        } else {
            Drawable drawable = BackgroundManager.getInstance().getBackground().getBlurredBackgroundDrawable();
            Logger.logDebug(TAG, "BLUR: setBluredBackgroundOnButtons() | .getBluredBackgroundDrawable() | alpha = " + drawable.getAlpha());
            getContentView().setBackground(drawable);
        }
    }

    /**
     * Cancels and nulls each static task, so it can be called repeatedly. Because the fields are
     * static, this also stops tasks started by other screens.
     */
    public void cancelTransitions() {
        Logger.logDebug(TAG, "cancleTransition()");
        if (buttonsBlurTask != null) {
            buttonsBlurTask.cancel();
            buttonsBlurTask = null;
        }

        if (backgroundBlurTask != null) {
            backgroundBlurTask.cancel();
            backgroundBlurTask = null;
        }

        if (drawableBlurTask != null) {
            drawableBlurTask.cancelTransition();
            drawableBlurTask = null;
        }
    }

    @Override
    public void onCancelled() {
        Logger.logDebug(TAG, "onBackgroundChanged");
        // Restarts the blur for BackgroundManager's current session with no delay, no forced cache
        // loading and the last button id. blurBackground cancels any leftovers first.
        blurBackground(BackgroundManager.getInstance().getSession(), 0, false, backgroundButtonId);
    }

    @Override
    public void onApplied() {
        if (parentCallback != null) {
            parentCallback.onApplied();
        }
    }


    /**
     * After a delay, loads an image with Glide on the main looper. Once the bitmap arrives,
     * DualFadeTask fades it across the content view and the target button.
     */
    protected class BlurredButtonsTask extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> implements Runnable {
        private final String imagePath;
        private final boolean animated;
        private final View targetView;
        private DualFadeTask animTask;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int programId;
        private TransitionListener listener;

        public BlurredButtonsTask(View targetView, ProgramSettings session, boolean animated, TransitionListener listener) {
            this.targetView = targetView;
            this.animated = animated;
            // -10000 is the program id used when there is no session.
            programId = session != null ? session.getLegacyLevel() : -10000;
            this.listener = listener;
            if (session != null) {
                imagePath = ProgramResources.getProgramName(hostActivity.getBaseContext(), session);
            } else {
                imagePath = ImageUtils.getResourceUri(hostActivity.getBaseContext(), R.drawable.connection_background).toString();
            }
        }

        /**
         * Removes a pending start, clears the Glide request for this target and stops a running
         * fade. It works whether or not run has executed yet.
         */
        public void cancel() {
            handler.removeCallbacks(this);
            com.bumptech.glide.Glide.clear(this);

            if (animTask != null) {
                Logger.logDebug(TAG, "cancelTask() | animation canceled");
                animTask.cancelTransition();
            }
        }

        public void startAfterDelay(int delay) {
            handler.postDelayed(this, delay);
        }

        @Override
        public void onResourceReady(Bitmap source, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            // Skip when the content view is gone or not laid out yet
            if (getContentView() == null || getContentView().getMeasuredHeight() == 0) {
                return;
            } else {
                // The stored listener is handed to the fade so it can report back.
                animTask = new DualFadeTask(programId, getContentView(), targetView, source, animated, getContentView().getResources(), listener);
                animTask.execute();
            }

        }

        /**
         * A finishing activity makes run return without loading.
         */
        @Override
        public void run() {
            Activity activity = (Activity) hostActivity;
            // Don't start loading once the activity is finishing
            if ((activity).isFinishing()) {
                return;
            }

            // The signature uses the file's last-modified time, so Glide's cache key changes when
            // the image file changes. For a path that is not a file, such as a resource URI,
            // lastModified returns 0.
            File file = new File(imagePath);
            com.bumptech.glide.signature.MediaStoreSignature signature = new com.bumptech.glide.signature.MediaStoreSignature("image/png",
                    file.lastModified(), 0);

            com.bumptech.glide.Glide.with(activity)
                    .load(imagePath)
                    .asBitmap()
                    .signature(signature)
                    .into(this);
        }
    }

    /**
     * Posts a Glide load of the program image, or the default background, to the main looper with
     * no delay. BitmapFadeTask then fades the resulting bitmap onto the content view.
     */
    public class BlurredBackgroundTask extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        final ProgramSettings program;
        final String imagePath;
        private BitmapFadeTask blurTask;
        private TransitionListener listener;

        public BlurredBackgroundTask(Context context, ProgramSettings session, TransitionListener listener) {
            this.program = session;
            this.listener = listener;
            if (session != null) {
                imagePath = ProgramResources.getProgramName(hostActivity.getBaseContext(), session);
            } else {
                imagePath = ImageUtils.getResourceUri(context, R.drawable.connection_background).toString();
            }
        }

        public void start() {
            handler.post(this);
        }

        @Override
        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            // Without a program, the fade gets -10000 as its id, matching what the button task
            // uses.
            int programId = -10000;
            if (program != null) {
                programId = program.getLegacyLevel();
            }
            blurTask = new BitmapFadeTask(programId, getContentView(), bitmap, getContentView().getResources(), listener);
            blurTask.execute();
        }

        /**
         * Removes a pending run, clears the Glide request and stops any running fade.
         */
        public void cancel() {
            handler.removeCallbacks(this);
            com.bumptech.glide.Glide.clear(this);
            if (blurTask != null) {
                blurTask.cancelTransition();
            }
        }

        @Override
        public void run() {
            // As in the button task, a finishing activity skips the load. The file's last-modified
            // time keys Glide's cache.
            Activity activity = (Activity) hostActivity;
            if ((activity).isFinishing()) {
                return;
            }
            File file = new File(imagePath);
            com.bumptech.glide.signature.MediaStoreSignature signature = new com.bumptech.glide.signature.MediaStoreSignature("image/png",
                    file.lastModified(), 0);

            com.bumptech.glide.Glide.with(activity).load(imagePath).asBitmap().signature(signature).into(this);
        }
    }
}
