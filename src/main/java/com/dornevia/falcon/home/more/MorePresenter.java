/*
 * Runs the More menu screen, a list of buttons that open other screens or leave demo mode. show
 * pairs a new presenter with its fragment and adds the fragment. onStartScreen then finds the
 * buttons on the host activity, gives all of them one shared click handler, and shows or hides
 * rows from the server mode and boolean resources. It also passes blurResultListener to the host's
 * selected-program state and decides how the background blur starts. onStopScreen passes that same
 * listener to b.
 */
package com.dornevia.falcon.home.more;

import android.a.h;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.home.HomeView;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.ViewAnimations;
import com.dornevia.falcon.util.PermissionUtils;

public class MorePresenter extends BaseScreen {

    private Button aboutButton;
    private Button exitDemoButton2;
    private View exitDemoDivider;
    private Button findMyHaButton;
    private Button connectionGuideButton;
    private Button faqButton;
    private Button videoGuidesButton;
    private View videoGuidesDivider;
    private Button devOptionsButton;
    private View devOptionsDivider;
    private View moreItemHolder;
    /**
     * Read and then cleared in onPermissionsResult; if it is true when a location-permission
     * result arrives, the Find My HA screen is opened.
     */
    private boolean findMyHaPending = false;

    public MorePresenter(BaseActivity activity, int containerId, ScreenFragment fragment) {
        super(activity, containerId, fragment);
        // This screen turns off the BaseScreen blurButtons flag.
        blurButtons = false;
    }

    /**
     * The presenter is set on the fragment before the add transaction, so the fragment already
     * holds its screen when the transaction runs. commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state.
     */
    public static void show(BaseActivity activity, int containerId, ScreenFragment fragment) {
        fragment.setScreen(new MorePresenter(activity, containerId, fragment));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
    }

    /**
     * A single listener instance serves all seven buttons and branches on the clicked view's id;
     * clicks from any other id fall through the switch and do nothing.
     */
    private class ClickHandler implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            // The host must be an AppCompatActivity, or this cast throws ClassCastException on the
            // first click.
            AppCompatActivity activity = (AppCompatActivity) hostActivity;
            switch (v.getId()) {

                case R.id.btn_exit_demo_mode:
                    // Demo mode is left at once, without the confirmation dialog, and does not
                    // navigate.
                    getHome().exitDemoMode();
                    break;
                case R.id.btn_findmyha:

                    // Opens Find My HA directly; no permission is requested on this path.
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.FindMyHa);
                    break;
                case R.id.btn_connection_guide:
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.ConnectionGuide);
                    break;
                case R.id.btn_faq:
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.Faq);
                    break;
                case R.id.btn_video_guides:
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.VideoGuides);
                    break;
                case R.id.btn_about:
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.About);
                    break;
                case R.id.btn_dev_options:
                    ScreenNavigator.navigateTo(activity, ScreenNavigator.Screen.DevOptions);
                    break;

            }
        }
    }

    /**
     * The host activity must also implement HomeView; otherwise every caller fails with
     * ClassCastException.
     */
    private HomeView getHome() {
        return ((HomeView) hostActivity);
    }

    /**
     * Looks the views up on the whole activity, not on the fragment's root, so the More layout
     * must already be in the activity's view hierarchy when this runs.
     */
    private void bindViews() {
        aboutButton = (Button) hostActivity.findViewById(R.id.btn_about);
        exitDemoButton2 = (Button) hostActivity.findViewById(R.id.btn_exit_demo_mode);
        exitDemoDivider = hostActivity.findViewById(R.id.hr_exit_demo_mode);
        findMyHaButton = (Button) hostActivity.findViewById(R.id.btn_findmyha);
        connectionGuideButton = (Button) hostActivity.findViewById(R.id.btn_connection_guide);
        faqButton = (Button) hostActivity.findViewById(R.id.btn_faq);
        videoGuidesButton = (Button) hostActivity.findViewById(R.id.btn_video_guides);
        videoGuidesDivider = hostActivity.findViewById(R.id.hr_video_guides);
        devOptionsButton = (Button) hostActivity.findViewById(R.id.btn_dev_options);
        devOptionsDivider = hostActivity.findViewById(R.id.hr_dev_options);
        moreItemHolder = hostActivity.findViewById(R.id.moreItemHolder);
        ViewAnimations.alphaIn(moreItemHolder);
    }

    /**
     * Depends on bindViews having filled the button fields first; a button missing from the layout
     * would throw NullPointerException here.
     */
    private void setClickListeners() {
        ClickHandler listener = new ClickHandler();
        aboutButton.setOnClickListener(listener);
        exitDemoButton2.setOnClickListener(listener);
        findMyHaButton.setOnClickListener(listener);
        connectionGuideButton.setOnClickListener(listener);
        faqButton.setOnClickListener(listener);
        devOptionsButton.setOnClickListener(listener);
        videoGuidesButton.setOnClickListener(listener);
        }

    private void updateVisibility() {
        // The exit-demo row is shown only when AppConfig.serverMode is DEMO; in any other mode
        // both the row and its divider are GONE.
        boolean showExit = (AppConfig.serverMode == AppConfig.AppMode.DEMO ? true : false);
        exitDemoButton2.setCompoundDrawables(null, null, null, null);
        exitDemoDivider.setVisibility(showExit ? View.VISIBLE : View.GONE);
        exitDemoButton2.setVisibility(showExit ? View.VISIBLE : View.GONE);

        // Hidden here only as a default; updateDeveloperOptions, called at the end of this method,
        // sets the final visibility from the resource flag.
        devOptionsButton.setVisibility(View.GONE);
        devOptionsDivider.setVisibility(View.GONE);

        // Whether the video-guides row and its divider appear comes from a boolean resource, so it
        // can differ per resource configuration.
        boolean showVideoGuides = ((Activity) hostActivity).getResources().getBoolean(R.bool.show_video_guides);
        videoGuidesButton.setVisibility(showVideoGuides ? View.VISIBLE : View.GONE);
        videoGuidesDivider.setVisibility(showVideoGuides ? View.VISIBLE : View.GONE);

        updateDeveloperOptions();
    }

    private void updateDeveloperOptions() {
        // If either view is missing, the method returns early and the dev-options row keeps the
        // GONE state set in updateVisibility.
        if (devOptionsDivider == null || devOptionsButton == null) {
            return;
        }

        if (hostActivity.getBaseContext().getResources().getBoolean(R.bool.developer_options_enabled)) {
            devOptionsDivider.setVisibility(View.VISIBLE);
            devOptionsButton.setVisibility(View.VISIBLE);
        } else {
            devOptionsDivider.setVisibility(View.GONE);
            devOptionsButton.setVisibility(View.GONE);
        }
    }



    @Override
    public void onStartScreen() {
        // The order of the next steps matters: setClickListeners and updateVisibility both
        // dereference fields that only bindViews fills.
        hideEditButton();

        showTitleFromResource(false, R.string.baseframe_more);
        bindViews();
        setClickListeners();
        updateVisibility();


        h<ProgramSettings> selectedProgramState = getHome().getSelectedProgramState();
        // Paired with the b(blurResultListener) call in onStopScreen, which takes the same
        // listener.
        selectedProgramState.a(blurResultListener);
        // One of three cases runs. Example: if the selected level is 2 and the session level is 3,
        // the session is passed to a(session). If both are 2 and the background index is also 2,
        // the background is blurred at once. Any other case calls a() with no argument. The
        // selected value and the session are read here without null checks, so both must be set.
        if (selectedProgramState.b().getLegacyLevel()  != BackgroundManager.getInstance().getSession().getLegacyLevel()) {
            selectedProgramState.a(BackgroundManager.getInstance().getSession());
        } else if (BackgroundManager.getInstance().getBackground() != null
                && selectedProgramState.b().getLegacyLevel() == BackgroundManager.getInstance().getBackground().getIndex()) {
            // The blur is started with a delay of 0 and the flag false, inside the
            // blured_container view.
            blurBackground(BackgroundManager.getInstance().getSession(), 0, false, R.id.blured_container);
        } else {
            selectedProgramState.a();
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first, so BaseScreen handles the result before the pending Find My HA request
        // is looked at.
        super.onPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.isLocationResult(requestCode)) {
            if (findMyHaPending) {
                ScreenNavigator.navigateTo((Activity) hostActivity, ScreenNavigator.Screen.FindMyHa);
            }
            // Cleared for every location result, granted or not, so a later location result does
            // not open Find My HA again.
            findMyHaPending = false;
        }
    }


    @Override
    public void onStopScreen() {
        // Mirrors onStartScreen: running transitions are cancelled, then the same
        // blurResultListener is passed to b on the selected-program state.
        cancelTransitions();
        getHome().getSelectedProgramState().b(blurResultListener);
    }
}
