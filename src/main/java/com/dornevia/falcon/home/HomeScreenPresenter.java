/*
 * Runs the home screen: onStartScreen binds views and fragments and hands listeners to HomeView's
 * state holders, and those listeners update the program selector, blurred background, battery icon
 * and three volume meters. User actions (a program pick in the selector or in directional focus,
 * volume bar changes, and taps on battery, help or mute) are forwarded to HomeView, while the
 * active program is kept as the BackgroundManager session. onStartScreen must run first, because
 * the listeners and click handlers read fields it assigns, and onStopScreen hands the same
 * listeners to the matching b(...) calls. Each meter refresh shows the meters and schedules them
 * to fade out 2000 ms later.
 */
package com.dornevia.falcon.home;

import android.a.g;
import android.a.h;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.controls.dialogs.ActivateLocationDialog;
import com.dornevia.falcon.controls.dialogs.BatteryStatusFragment;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusFragment;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;
import com.dornevia.falcon.controls.dialogs.helpoverlay.HelpOverlayTip;
import com.dornevia.falcon.controls.programselector.ProgramSelector;
import com.dornevia.falcon.controls.volumecontrol.VolumeChangeListener;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeter;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterBarFragment;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.d.mode.SignalLevel;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.ProgramFactory;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.BatteryIcons;
import com.dornevia.falcon.ui.StatusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;
import com.dornevia.falcon.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the selector, volume-bar and item-view callbacks itself so onStartScreen can pass
 * this to programSelector, volumeBarFragment and directionalFocus in place of separate listener
 * objects.
 */
public class HomeScreenPresenter extends BaseScreen implements View.OnClickListener, ProgramSelector.OnProgramSelectedListener, ProgramSelector.OnProgramListReadyListener, VolumeChangeListener,
        ProgramListAdapter.ItemViewListener {
    /**
     * Tag used for every Logger call in this class.
     */
    public static final String TAG = HomeScreenPresenter.class.getSimpleName();

    //*************************************************************************
    //private members
    //*************************************************************************
    private RelativeLayout blurContainer;
    /**
     * Null until onStartScreen casts hostActivity to HomeView, so sendProgramTracking,
     * updateBatteryIcon, getVolumeLevel and the listeners all rely on onStartScreen having run.
     */
    private HomeView homeView;
    private ImageView muteImage;
    private ImageView batteryImage;
    private ImageView helpImage;
    private Button soundMenuButton;
    /**
     * Faded in as the last step of onStartScreen.
     */
    private View startPage;
    private ProgramSelector programSelector;
    /**
     * Seeded from HomeView's connection state in onStartScreen; stateListener passes it every
     * state except Disconnected, and most branching on device sides reads it.
     */
    private final h<ConnectionState> sideState = new h<>();
    /**
     * Starts at 0; fed by rightLevelListener and turned into a SignalLevel by updateLowBatteryFlag
     * and updateBatteryIcon.
     */
    private final h<Integer> rightLevel = new h<>(0);
    /**
     * Starts at 0; fed by leftLevelListener and read by updateLowBatteryFlag.
     */
    private final h<Integer> leftLevel = new h<>(0);
    /**
     * Drives the battery icon through batteryListener; every place that passes true or false to it
     * follows with the no-argument a() call.
     */
    private final h<Boolean> lowBatteryFlag = new h<>(false);
    private View volumeControlHolder;
    /**
     * Empty until applyProgram replaces it with the selector's filtered list, so findProgram
     * returns null before the first applyProgram.
     */
    private List<ProgramSettings> programList = new ArrayList<>();
    /**
     * Starts as (4, 4) and is replaced from HomeView's state holder in onStartScreen and by
     * volumeStateListener; changeVolume edits it in place and leaves a side null when only the
     * other side was addressed.
     */
    private HomeActivity.VolumePair volumeState = new HomeActivity.VolumePair(4, 4);
    /**
     * Compared by legacy level in programChangedListener so a repeated program with the same level
     * is not re-applied.
     */
    private ProgramSettings currentProgram;
    private VolumeMeterBarFragment volumeBarFragment;
    /**
     * One popup instance reused for every battery tap; the state and level listeners keep its
     * connection state and battery levels current between taps.
     */
    private final BatteryStatusFragment batteryPopup = new BatteryStatusFragment();
    /**
     * Null until onStartScreen finds them; refreshVolumeMeters returns early while any of the
     * three is null.
     */
    private VolumeMeter centerVolumeMeter, leftVolumeMeter, rightVolumeMeter;
    /**
     * Starts false and is seeded from HomeView's left muted state in onStartScreen; isMuted,
     * getDisplayedLevel, getVolumeLevel, computeVolumeVisibility and the meter drawing all branch
     * on it.
     */
    private final h<Boolean> leftEnabled = new h<>(false);
    /**
     * Right-side counterpart of leftEnabled, seeded from HomeView's right muted state.
     */
    private final h<Boolean> rightEnabled = new h<>(false);
    private final Handler handler = MainHandler.get();
    /**
     * False until the first blur has been done; once true, updateBlur takes the plain
     * blurBackground path with a second argument of 0 and applyProgram stops calling updateBlur.
     */
    private boolean initialized = false;
    /**
     * Reset in onStartScreen and set by onProgramSelected(int); applyProgram uses it to jump
     * straight to the selected item instead of smooth-scrolling.
     */
    private boolean programSelected = false;
    /**
     * Set just before a non-personal program's gain is pushed to HomeView, so the next
     * refreshVolumeMeters call returns once without redrawing and clears it.
     */
    private boolean skipVolumeUpdate = false;

    /**
     * Posted 2000 ms after each meter refresh; refreshVolumeMeters removes any pending copy first,
     * so the meters hide 2 s after the latest refresh rather than the first.
     */
    private final Runnable hideVolumeMeters = new Runnable() {
        @Override
        public void run() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One animation object is shared by every visible meter, and its end callback
                    // hides all three meters, including any that were not animated.
                    Animation fadeOut = AnimationUtils.loadAnimation((Activity) hostActivity, R.anim.anim_fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            centerVolumeMeter.setVisibility(View.GONE);
                            leftVolumeMeter.setVisibility(View.GONE);
                            rightVolumeMeter.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Only meters that are currently visible start the fade; if none are visible,
                    // no animation starts and the end callback never runs.
                    if (centerVolumeMeter.getVisibility() == View.VISIBLE) {
                        centerVolumeMeter.startAnimation(fadeOut);
                    }
                    if (leftVolumeMeter.getVisibility() == View.VISIBLE) {
                        leftVolumeMeter.startAnimation(fadeOut);
                    }
                    if (rightVolumeMeter.getVisibility() == View.VISIBLE) {
                        rightVolumeMeter.startAnimation(fadeOut);
                    }
                }
            });
        }
    };

    //*************************************************************************
    //private listeners
    //*************************************************************************
    private final g.a stateListener = new g.a() {
        // Disconnected is ignored here, so sideState, the popup, the adapter icons and the focus
        // leafs keep their last connected values.
        @Override
        public void a(g observable, int i) {
            ConnectionState state = ((h<ConnectionState>) observable).b();
            if (!state.equals(ConnectionState.Disconnected)) {
                sideState.a(state);
                batteryPopup.setConnectionState(state);
                // With only one of two devices present the low-battery flag is forced on; in any
                // other state updateLowBatteryFlag runs, and it can only turn the flag off.
                if (state == ConnectionState.LeftOfTwo || state == ConnectionState.RightOfTwo) {
                    lowBatteryFlag.a(true);
                    lowBatteryFlag.a();
                } else {
                    updateLowBatteryFlag();

                }

                // getDisplayedLevel depends on sideState, so the bar is refreshed after sideState
                // has been given the new state.
                if (volumeBarFragment != null) {
                    volumeBarFragment.updateVolume(getDisplayedLevel());
                }

                // Program icons are themed by connection state, so the adapter is re-themed and
                // redrawn on every non-Disconnected state.
                if (programSelector != null) {
                    programSelector.getAdapter().setIconTheme(state);
                    programSelector.getAdapter().notifyDataSetChanged();
                }

                // The focus dialog gets the new state only while its leafs are shown.
                if (directionalFocus != null && directionalFocus.isLeafsShown()) {
                    directionalFocus.setConnectionState(state);
                }
            }
        }
    };

    /**
     * Handed to getRightVolumeState in onStartScreen; copies the value into leftLevel and passes
     * it to the popup as its right battery unless sideState is LeftOfTwo.
     */
    private final g.a leftLevelListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            leftLevel.a(((h<Integer>) observable).b());
            SignalLevel level = SignalLevel.fromValue(leftLevel.b());

            if (sideState.b() != ConnectionState.LeftOfTwo) {
                batteryPopup.setRightBattery(level);

            }

            // CRITICAL, LOW or UNKNOWN raises the flag; any other level leaves the decision to
            // updateLowBatteryFlag, which clears it only when every connected side reads FULL.
            if (level == SignalLevel.CRITICAL || level == SignalLevel.LOW || level == SignalLevel.UNKNOWN) {
                lowBatteryFlag.a(true);
                lowBatteryFlag.a();
            } else {
                updateLowBatteryFlag();


            }

        }
    };

    /**
     * Handed to getLeftVolumeState in onStartScreen; copies the value into rightLevel and passes
     * it to the popup as its left battery unless sideState is RightOfTwo.
     */
    private final g.a rightLevelListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            rightLevel.a(((h<Integer>) observable).b());
            SignalLevel level = SignalLevel.fromValue(rightLevel.b());

            if (sideState.b() != ConnectionState.RightOfTwo) {
                batteryPopup.setLeftBattery(level);

            }

            // Same rule as the left listener: a weak or unknown reading raises the flag, and any
            // other reading lets updateLowBatteryFlag decide.
            if (level == SignalLevel.CRITICAL || level == SignalLevel.LOW || level == SignalLevel.UNKNOWN) {

                lowBatteryFlag.a(true);
                lowBatteryFlag.a();

            } else {
                updateLowBatteryFlag();

            }
        }
    };

    /**
     * When HomeView's program list changes, the currently selected program is applied again so the
     * filtered list and scroll position follow the new list.
     */
    private final g.a programListListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            ProgramSettings settings = ((HomeView) hostActivity).getSelectedProgramState().b();
            applyProgram(settings);
        }
    };


    /**
     * Only acts when there is no current program yet or the legacy level differs, so a duplicate
     * of the same program does not re-scroll or re-blur.
     */
    private final g.a programChangedListener = new g.a() {
        @Override
        public void a(g observable, int i) {

            ProgramSettings program = ((h<ProgramSettings>) observable).b();
            if (currentProgram == null || currentProgram.getLegacyLevel() != program.getLegacyLevel()) {
                currentProgram = program;

                if (program != null) {
                    applyProgram(program);
                    updateSoundButton(program);
                    updateBlur(true);
                    // The bar's maximum is one below getProgram(); for example a getProgram() of
                    // 12 gives a maximum of 11.
                    volumeBarFragment.setMaxVolume(program.getProgram() - 1);
                }
            }
        }
    };

    /**
     * Keeps leftEnabled in line with HomeView's left muted state.
     */
    private final g.a leftEnabledListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            leftEnabled.a(((h<Boolean>) observable).b());
        }
    };

    /**
     * Keeps rightEnabled in line with HomeView's right muted state.
     */
    private final g.a rightEnabledListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            rightEnabled.a(((h<Boolean>) observable).b());
        }
    };

    /**
     * Redraws the mute icon, which reads HomeView's muted state directly.
     */
    private final g.a muteListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            ((Boolean) ((h) observable).b()).booleanValue();
            updateMuteIcon();
        }
    };

    /**
     * Does nothing while BackgroundManager has no session, because the bar's maximum below is read
     * from that session.
     */
    private final g.a volumeStateListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            ProgramSettings session = BackgroundManager.getInstance().getSession();
            if (session != null) {
                volumeState = ((h<HomeActivity.VolumePair>) observable).b();
                if (volumeState != null) {
                    Logger.logDebug(TAG, "mVolumeStateChanged | (" + volumeState.getLeftValue() + " , " + volumeState.getRightValue() + ")");
                }
                volumeBarFragment.updateVolume(getDisplayedLevel());
                volumeBarFragment.setMaxVolume(BackgroundManager.getInstance().getSession().getProgram() - 1);
                refreshVolumeMeters();
            }
        }
    };

    /**
     * Draws from the presenter's lowBatteryFlag field (HomeScreenPresenter.this), not from the
     * local variable of the same name.
     */
    private final g.a batteryListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            Boolean lowBatteryFlag = ((h<Boolean>) observable).b();

            updateBatteryIcon(HomeScreenPresenter.this.lowBatteryFlag.b());

        }
    };


    /**
     * Only sets the inherited blurButtons flag; views and fragments are looked up later in
     * onStartScreen, not here.
     */
    public HomeScreenPresenter(final HomeView activity, final int containerId, final ScreenFragment fragment) {
        super(activity, containerId, fragment);
        blurButtons = true;
    }

    /**
     * Adds the fragment under the tag "vm_fragment", which onStartScreen looks up to reach the
     * volume bar child fragment; commitAllowingStateLoss lets the add go through even after the
     * activity state has been saved.
     */
    public static void show(final BaseActivity activity, final int containerId, final ScreenFragment fragment) {
        fragment.setScreen(new HomeScreenPresenter((HomeView) activity, containerId, fragment));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
    }

    /**
     * Single-device states always show the center meter; TwoOfTwo shows it when both sides are
     * enabled on a synced session, hides it when only one is, and otherwise shows it when left and
     * right match; every other state returns GONE.
     */
    private int computeVolumeVisibility(final Integer left, final Integer right) {
        int result = View.GONE;
        ProgramSettings session = BackgroundManager.getInstance().getSession();
        switch (sideState.b()) {
            case LeftOfOne:
            case RightOfOne:
                result = View.VISIBLE;
                break;
            case TwoOfTwo:
                if (rightEnabled.b() && leftEnabled.b() && session.isSynced()) {
                    result = View.VISIBLE;
                } else if ((leftEnabled.b() || rightEnabled.b()) && session.isSynced()) {
                    result = View.GONE;
                } else if (left == right) {
                    result = View.VISIBLE;
                } else {
                    result = View.GONE;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * A null program is ignored. The selector's adapter filters HomeView's program list against
     * the program, the program becomes the session, and the selector scrolls to it: a jump while
     * HomeView is loading or after a user pick, a smooth scroll otherwise.
     */
    private void applyProgram(ProgramSettings settings) {
        if (settings != null) {
            programList = new ArrayList<>(programSelector.getAdapter()
                    .filterPrograms((List) ((HomeView) hostActivity).getProgramsState().b(), settings));
            Logger.logDebug(TAG, "setProgramsAndInitialize(" + (settings).getLegacyLevel() + ")");

            BackgroundManager.getInstance().setSession(settings);
            // The index comes from the filtered list, the same list handed to updateList on the
            // next line.
            int index = indexOfProgram(programList, settings);
            programSelector.updateList(programList, settings);
            programSelector.getAdapter().notifyDataSetChanged();

            if (((HomeView) hostActivity).isLoadingState()) {
                programSelector.scrollToPosition(index);
                updateBlur(true);
            } else {
                if (programSelected) {
                    programSelector.scrollToPosition(index);
                } else {
                    programSelector.smoothScrollToPosition(index);
                }
                // The first apply outside loading also blurs and marks the presenter initialized;
                // later applies leave the blur to the callers.
                if (!initialized) {
                    updateBlur(true);
                    initialized = true;
                }
            }
        }

    }


    /**
     * Scans the whole list, so the last match wins, and returns 0 when nothing matches; for
     * example levels [3, 5, 5] searched for 5 give 2, and a missing level scrolls to the top.
     */
    private int indexOfProgram(final List<ProgramSettings> list, final ProgramSettings settings) {
        int result = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLegacyLevel() == settings.getLegacyLevel()) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Secondary programs hide the volume and mute controls and label the button with the
     * fine-tuning text; the click handler reads the same flag to open EqualizerFromDex instead of
     * SoundMenu.
     */
    private void updateSoundButton(ProgramSettings settings) {
        volumeControlHolder.setVisibility(settings.isSecondaryProgram() ? View.GONE : View.VISIBLE);

        muteImage.setVisibility(settings.isSecondaryProgram() ? View.GONE : View.VISIBLE);

        soundMenuButton.setText(
                settings.isSecondaryProgram() ? hostActivity.getBaseContext().getString(R.string.advancedsound_finetuning) : hostActivity.getBaseContext().getString(R.string.baseframe_sound));
    }

    /**
     * Once initialized, the session is blurred with a second argument of 0. Before that, a stored
     * background is reused directly unless the program is changing; otherwise blurBackground gets
     * 300. Every path ends by selecting the session's directional focus.
     */
    private synchronized void updateBlur(final boolean changeProgram) {

        ProgramSettings session = BackgroundManager.getInstance().getSession();

        if (initialized) {
            this.blurBackground(session, 0, changeProgram, R.id.blured_container);
        } else {
            if (BackgroundManager.getInstance().getBackground() != null && !changeProgram) {
                this.getContentView().setBackground(BackgroundManager.getInstance().getBackground().getBackgroundDrawable());
                this.blurDrawableOnView(blurContainer,
                        BackgroundManager.getInstance().getBackground().getBackgroundDrawable(), false);
            } else {
                this.blurBackground(session, 300, changeProgram, R.id.blured_container);
            }
        }

        directionalFocus.selectFocus(session.getLegacyLevel());

    }


    /**
     * Returns the first entry with the given legacy level, or null when none matches or the list
     * is null; onProgramSelected(int) calls methods on the result, so the level must be in
     * programList.
     */
    private ProgramSettings findProgram(final int level) {
        ProgramSettings result = null;
        if (programList != null) {
            for (ProgramSettings settings : programList) {
                if (settings.getLegacyLevel() == level) {
                    result = settings;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only a synced session is unmuted: the enabled flags for the connected sides are cleared and
     * false goes to all three HomeView muted states; a null or unsynced session leaves mute
     * untouched.
     */
    private void applyMuteForProgram(final ProgramSettings session) {
        if (session != null && session.isSynced()) {
            setSideEnabled(false);

            ((HomeView) hostActivity).getMutedState().a(false);
            ((HomeView) hostActivity).getLeftMutedState().a(false);
            ((HomeView) hostActivity).getRightMutedState().a(false);


        }
    }

    /**
     * Single-device states change only their own side, TwoOfTwo changes both, and Disconnected
     * changes nothing.
     */
    private void setSideEnabled(final boolean value) {
        switch (sideState.b()) {
            case LeftOfOne:
            case LeftOfTwo:
                leftEnabled.a(value);
                break;
            case RightOfOne:
            case RightOfTwo:
                rightEnabled.a(value);
                break;
            case Disconnected:
                break;
            case TwoOfTwo:
                leftEnabled.a(value);
                rightEnabled.a(value);
                break;
        }
    }

    /**
     * The old values are read before any change, with a null side counted as 0. A single device
     * sets its side and nulls the other; TwoOfTwo moves the louder side to the new value and keeps
     * the gap, floored at 0.
     */
    private void changeVolume(final int value) {
        int currentLeftVolume = volumeState.getLeftValue() != null ? volumeState.getLeftValue() : 0;
        int currentRightVolume = volumeState.getRightValue() != null ? volumeState.getRightValue() : 0;

        switch (sideState.b()) {
            case LeftOfOne:
            case LeftOfTwo:
                volumeState.setLeftValue(value);
                volumeState.setRightValue(null);
                break;
            case RightOfOne:
            case RightOfTwo:
                volumeState.setRightValue(value);
                volumeState.setLeftValue(null);
                break;
            case Disconnected:
                break;
            case TwoOfTwo:
                int delta;
                if (currentLeftVolume == currentRightVolume) {
                    volumeState.setLeftValue(value);
                    volumeState.setRightValue(value);
                } else if (currentLeftVolume > currentRightVolume) {
                    volumeState.setLeftValue(value);
                    // Example: left 5, right 3, new value 7 gives left 7 and right 7 - 2 = 5; a
                    // new value of 1 gives 1 - 2 = -1, floored to right 0.
                    delta = volumeState.getLeftValue() - (currentLeftVolume - currentRightVolume);
                    delta = delta >= 0 ? delta : 0;
                    volumeState.setRightValue(delta);
                } else if (currentRightVolume > currentLeftVolume) {
                    volumeState.setRightValue(value);
                    delta = volumeState.getRightValue() - (currentRightVolume - currentLeftVolume);
                    delta = delta >= 0 ? delta : 0;
                    volumeState.setLeftValue(delta);
                }
                break;
        }
        // The meters refresh even for Disconnected, where volumeState is left unchanged.
        refreshVolumeMeters();
    }

    /**
     * Sends a personal or non-personal usage event named by the program's description; a null
     * program sends nothing, and homeView must already be set by onStartScreen.
     */
    private void sendProgramTracking(final ProgramSettings settings) {
        if (settings != null) {
            final String programName =
                    ProgramResources.getProgramDescription(
                            homeView.getBaseContext(),
                            settings);
            if (!settings.isPersonalProgram()) {
                FalconEvent.nonPersonalProgramUsedStart(programName).track();

            } else {
                FalconEvent.personalProgramUsedStart(programName).track();
            }
            Logger.logDebug(TAG, "sendProgramSelectedTrackingEvent() | isPersonalProgram = " + settings.isPersonalProgram()
                    + "; programName = " + programName);
        }
    }


    /**
     * Pulls volume and connection state from HomeView, finds the fragments and views, and restores
     * the blur, focus and sound button from an existing session. It then hands every listener to
     * its state holder, makes the no-argument a() call on the connection state, calls
     * registerListeners, and finishes the mute icon, first-run dialog, volume bar, battery icon
     * and fade-in.
     */
    @Override
    public void onStartScreen() {
        Logger.logDebug(TAG, "bindModel()");
        programSelected = false;

        homeView = (HomeView) hostActivity;
        volumeState = homeView.getStateHolder().b();
        sideState.a(homeView.getConnectionState().b());
        directionalFocus = (DirectionalFocusFragment) hostActivity.getSupportFragmentManager().findFragmentById(R.id.directionl_focus_dialog);
        directionalFocus.setCallback(this);
        directionalFocus.dismiss(false);
        rightVolumeMeter = (VolumeMeter) hostActivity.findViewById(R.id.volume_right);
        centerVolumeMeter = (VolumeMeter) hostActivity.findViewById(R.id.volume_center);
        leftVolumeMeter = (VolumeMeter) hostActivity.findViewById(R.id.volume_left);
        // Depends on show having added the screen fragment under the tag "vm_fragment"; the volume
        // bar is a child fragment inside it.
        volumeBarFragment = (VolumeMeterBarFragment) hostActivity.getSupportFragmentManager().findFragmentByTag("vm_fragment").getChildFragmentManager().findFragmentById(R.id.volumeControl);
        dialogHolder = (DialogHolderFragment) hostActivity.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);

        volumeBarFragment.setVolumeListener(this);
        volumeControlHolder = hostActivity.findViewById(R.id.volumeControlHolder);
        dialogHolder.hideImmediately();
        rightVolumeMeter.setSide(Side.Left);
        centerVolumeMeter.setSide(Side.Both);
        leftVolumeMeter.setSide(Side.Right);

        muteImage = (ImageView) contentView.findViewById(R.id.img_mute);
        batteryImage = (ImageView) contentView.findViewById(R.id.img_batteryStatus);
        batteryImage.setOnClickListener(this);
        helpImage = (ImageView) contentView.findViewById(R.id.img_help);
        startPage = contentView.findViewById(R.id.activity_startpage);
        helpImage.setOnClickListener(this);

        programSelector = (ProgramSelector) hostActivity.findViewById(R.id.program_selector);
        programSelector.setOnProgramSelectedListener(this);
        programSelector.setOnProgramListReadyListener(this);

        programSelector.setup((Activity) hostActivity, ((HomeView) hostActivity).getConnectionState().b(), this);

        soundMenuButton = (Button) hostActivity.findViewById(R.id.btn_sound_menu);
        soundMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramSettings settings = BackgroundManager.getInstance().getSession();
                if (settings.isSecondaryProgram()) {
                    ScreenNavigator.navigateTo((Activity) hostActivity, ScreenNavigator.Screen.EqualizerFromDex);
                } else {
                    ScreenNavigator.navigateTo((Activity) hostActivity, ScreenNavigator.Screen.SoundMenu);
                }
            }
        });

        blurContainer = (RelativeLayout) hostActivity.findViewById(R.id.blured_container);

        // Only an existing session restores the screen here; without one, the blur and focus wait
        // for the first applyProgram.
        if (BackgroundManager.getInstance().getSession() != null) {
            currentProgram = BackgroundManager.getInstance().getSession();


            // When the stored background already matches the session's program, the blur uses 0
            // and false and the stored drawable is blurred onto the container on the next draw;
            // otherwise blurBackground gets 300 and true.
            if (BackgroundManager.getInstance().getBackground() != null
                    && BackgroundManager.getInstance().getSession().getLegacyLevel() ==
                    BackgroundManager.getInstance().getBackground().getIndex()) {

                this.blurBackground(BackgroundManager.getInstance().getSession(), 0, false, R.id.blured_container);
                // The listener removes itself before working so it runs once, and returning false
                // cancels that one frame while the blur is applied.
                blurContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        blurContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        blurDrawableOnView(blurContainer,
                                BackgroundManager.getInstance().getBackground().getBackgroundDrawable(), true);

                        return false;
                    }
                });


            } else {
                this.blurBackground(BackgroundManager.getInstance().getSession(), 300, true, R.id.blured_container);


            }

            directionalFocus.selectFocus(BackgroundManager.getInstance().getSession().getLegacyLevel());
            updateSoundButton(BackgroundManager.getInstance().getSession());
            // Set here so later updateBlur calls take the plain path and applyProgram does not
            // repeat the first-time blur.
            initialized = true;
        }
        setToolbarTitle(getContentView().getResources().getString(R.string.baseframe_status));
        setToolbarVisibility(View.GONE);

        muteImage.setOnClickListener(this);

        // The enabled flags are seeded before the listeners are attached, so the first meter
        // refresh already sees the current mute state.
        leftEnabled.a(homeView.getLeftMutedState().b());
        rightEnabled.a(homeView.getRightMutedState().b());

        // Each listener handed over here is handed to the matching b(...) call in onStopScreen;
        // both lists must change together.
        homeView.getConnectionState().a(stateListener);
        homeView.getRightVolumeState().a(leftLevelListener);
        homeView.getLeftVolumeState().a(rightLevelListener);
        homeView.getProgramsState().a(programListListener);
        homeView.getSelectedProgramState().a(programChangedListener);
        homeView.getLeftMutedState().a(leftEnabledListener);
        homeView.getRightMutedState().a(rightEnabledListener);
        homeView.getMutedState().a(muteListener);
        homeView.getVisibleState().a(this.visibilityListener);
        homeView.getStateHolder().a(volumeStateListener);
        lowBatteryFlag.a(batteryListener);


        homeView.getConnectionState().a();
        homeView.registerListeners();

        updateMuteIcon();
        maybeShowFirstRunDialog();

        // The bar is primed only when the state holder has a value with at least one side set,
        // because getVolumeLevel returns -1 for a missing side.
        if (homeView.getStateHolder().b() != null && ((homeView.getStateHolder().b().getLeftValue() != null) ||
                (homeView.getStateHolder().b().getRightValue() != null) )   ) {
            volumeBarFragment.setVolume(getVolumeLevel());
        }

        // The icon is drawn once with the flag off, before any battery listener has reported.
        updateBatteryIcon(false);
        ViewAnimations.alphaIn(startPage);

    }


    //***************************************************** facade ***********************************************
    @Override
    public void onProgramSelected(final int i) {
        // Makes the next applyProgram jump straight to the item instead of smooth-scrolling.
        programSelected = true;

        ProgramSettings startProgram = findProgram(i);
        ((HomeView) hostActivity).onProgramSelected(i);

        ((HomeView) hostActivity).getSelectedProgramState().a(startProgram);
        // A non-personal program pushes its own gain to both sides and unmutes them;
        // skipVolumeUpdate makes the following meter refresh return early.
        if (!startProgram.isPersonalProgram()) {
            skipVolumeUpdate = true;
            ((HomeView) hostActivity).onVolumeChanged(Side.Both, startProgram.getGain(), startProgram.getGain());
            ((HomeView) hostActivity).onMuteChanged(Side.Both, false);
        }

        // Focus programs set the directional focus through onProgramSelected(FocusArea), so it is only updated
        // here for other programs.
        if (!ProgramId.fromCode(i).isFocus()) {
            directionalFocus.selectFocus(i);
        }

        sendProgramTracking(startProgram);
    }

    /**
     * A synced session is unmuted first, then volumeState is updated, and any side left null is
     * sent to HomeView as -1; for example RightOfOne at level 6 sends (-1, 6).
     */
    @Override
    public void onVolumeChanged(int level, boolean value) {
        applyMuteForProgram(BackgroundManager.getInstance().getSession());
        changeVolume(level);

        final int leftLevel = volumeState.getLeftValue() != null ? volumeState.getLeftValue() : -1;
        final int rightLevel = volumeState.getRightValue() != null ? volumeState.getRightValue() : -1;

        ((HomeView) hostActivity).setVolume(leftLevel,
                rightLevel,
                value);
    }

    @Override
    public void onItemViewsReady(ImageView icon,
                                 TextView title) {
        // Shows the focus leafs scaled around the selected item's icon and title, themed by
        // HomeView's current connection state.
        directionalFocus.showFocusScaled(icon,
                title,
                homeView.getConnectionState().b(),
                1.5f, false);
    }

    /**
     * Back, Left, Right and Front map to their focus program codes, and None maps to the legacy
     * level of the first entry in HomeView's program list. Nothing happens when that equals the
     * session's level.
     */
    @Override
    public void onProgramSelected(final DirectionalFocusLeafs.FocusArea direction) {
        Logger.logInfo(TAG, "onDirectionalFocusSelected(" + direction.name() + ")");
        int program = -1;
        switch (direction) {
            case Back:
                program = ProgramId.BackFocus.getCode();
                break;
            case Left:
                program = ProgramId.LeftFocus.getCode();
                break;
            case Right:
                program = ProgramId.RightFocus.getCode();
                break;
            case Front:
                program = ProgramId.FrontFocus.getCode();
                break;
            case None:
                program = ((ProgramSettings) ((List) ((HomeView) hostActivity).getProgramsState().b()).get(0)).getLegacyLevel();
                break;
        }

        if (BackgroundManager.getInstance().getSession().getLegacyLevel() != program &&
                program != -1) {


            final DeviceProgram deviceProgram = ProgramFactory.createProgram(program);


            if (deviceProgram != null) {
                // The no-argument Handler uses the calling thread's looper; after 500 ms a copy of
                // the first listed program built for the device program is applied, unmuted if
                // synced, and given its gain when not personal.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {


                                ProgramSettings programSettings =
                                        ProgramSettings.copyFor((ProgramSettings) ((List) ((HomeView) hostActivity).getProgramsState().b())
                                                .get(0), deviceProgram);
                                HomeScreenPresenter.this.applyProgram(programSettings);

                                HomeScreenPresenter.this.applyMuteForProgram(programSettings);

                                if (!programSettings.isPersonalProgram()) {
                                    ((HomeView) hostActivity).onVolumeChanged(Side.Both, programSettings.getGain(), programSettings.getGain());
                                    ((HomeView) hostActivity).onMuteChanged(Side.Both, false);
                                }

                            }
                        }, 500);
            }
            if (program != -1) {
                // HomeView hears about the program at once, even when ProgramFactory returned null
                // and no delayed apply was posted.
                homeView.onProgramSelected(program);
            }

        }
    }


    //********************************************** listeners ****************************************************

    @Override
    public void onStopScreen() {
        // The meters are hidden at once rather than faded, and the listeners go to the same b(...)
        // calls that pair with onStartScreen.
        cancelTransitions();
        centerVolumeMeter.setVisibility(View.GONE);
        leftVolumeMeter.setVisibility(View.GONE);
        rightVolumeMeter.setVisibility(View.GONE);
        homeView.getConnectionState().b(stateListener);
        homeView.getRightVolumeState().b(leftLevelListener);
        homeView.getLeftVolumeState().b(rightLevelListener);
        homeView.getProgramsState().b(programListListener);
        homeView.getSelectedProgramState().b(programChangedListener);
        homeView.getLeftMutedState().b(leftEnabledListener);
        homeView.getRightMutedState().b(rightEnabledListener);
        homeView.getMutedState().b(muteListener);
        homeView.getVisibleState().b(this.visibilityListener);
        homeView.getStateHolder().b(volumeStateListener);
        lowBatteryFlag.b(batteryListener);
    }

    @Override
    public void onVolumeTap() {
        // A tap on the volume bar only shows the meters again and restarts their 2000 ms hide
        // timer.
        refreshVolumeMeters();
    }

    @Override
    public void onProgramListReady() {
        Logger.logDebug(TAG, "onProgramListReady() - programSelector");
        // The program list being ready is the point where HomeView's listeners, registered at the
        // end of onStartScreen, are unregistered.
        homeView.unregisterListeners();
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_batteryStatus:
                // Opening the battery popup clears the low-battery flag, so the icon stops
                // blinking until a listener raises the flag again.
                lowBatteryFlag.a(false);
                lowBatteryFlag.a();
                dialogHolder.showFragment(v, batteryPopup);
                dialogHolder.toggleVisibility();
                FalconEvent.showBatteryStatus().track();
                break;
            case R.id.img_help:
                ProgramSettings settings = ((HomeView) hostActivity).getSelectedProgramState().b();

                // Secondary programs get one tip pointing at the selector; other programs get
                // three tips, for the selector, the volume bar and the mute icon, shown in that
                // order.
                if (settings.isSecondaryProgram()) {
                    HelpOverlayTip dexTip = new HelpOverlayTip(
                            getContentView().getResources().getString(R.string.help_start_dex_title),
                            getContentView().getResources().getString(R.string.help_start_dex_text),
                            programSelector);
                    dexTip.setArrowOffset(20);
                    List<HelpOverlayTip> tips = new ArrayList<>();
                    tips.add(dexTip);
                    dialogHolder.showHelp(v, tips);
                    dialogHolder.toggleVisibility();
                } else {
                    List<HelpOverlayTip> tips = new ArrayList<>();

                    HelpOverlayTip programTip = new HelpOverlayTip(
                            getContentView().getResources().getString(R.string.help_start_program_title),
                            getContentView().getResources().getString(R.string.help_start_program_text),
                            programSelector);
                    programTip.setArrowOffset(20);
                    tips.add(programTip);

                    tips.add(new HelpOverlayTip(
                            getContentView().getResources().getString(R.string.help_start_volume_title),
                            getContentView().getResources().getString(R.string.help_start_volume_text),
                            volumeBarFragment.getView()));

                    tips.add(new HelpOverlayTip(
                            getContentView().getResources().getString(R.string.help_start_mute_title),
                            getContentView().getResources().getString(R.string.help_start_mute_text),
                            muteImage));

                    dialogHolder.showHelp(v, tips);
                    dialogHolder.toggleVisibility();

                }

                FalconEvent.helpUsed("home").track();

                break;
            case R.id.img_mute:
                // The toggle follows isMuted, so in TwoOfTwo with only one side muted isMuted is
                // false and the tap mutes both sides and all three muted states.
                final boolean muted = !isMuted();
                ((HomeView) hostActivity).setMuteAll(muted);
                setSideEnabled(muted);
                ((HomeView) hostActivity).getMutedState().a(muted);
                ((HomeView) hostActivity).getLeftMutedState().a(muted);
                ((HomeView) hostActivity).getRightMutedState().a(muted);
                refreshVolumeMeters();
                FalconEvent.muteIconUsed().track();
                // Any use of the mute icon counts as an adjustment in the app settings.
                DorneviaBeyondApp.getInstance().getSettings().setAdjustmentsMade(true);
        }
    }

    private void updateBatteryIcon(boolean lowBatteryFlag) {
        // Clears any running blink animation before a new icon is chosen.
        batteryImage.setAnimation(null);
        SignalLevel level = SignalLevel.fromValue(rightLevel.b());
        // When the left-state reading is larger, the right-state reading is used, falling back to
        // the left one if it is UNKNOWN; for example left 3 and right 1 give fromValue(1).
        if (homeView.getLeftVolumeState().b() > homeView.getRightVolumeState().b()) {
            level = SignalLevel.fromValue(homeView.getRightVolumeState().b());
            if (level == SignalLevel.UNKNOWN) {
                level = SignalLevel.fromValue(homeView.getLeftVolumeState().b());
            }

        } else {
            if (level == SignalLevel.UNKNOWN) {
                level = SignalLevel.fromValue(homeView.getRightVolumeState().b());
            }
        }

        // With the flag on, TwoOfTwo and single-device states blink the level-specific icon, and
        // any other state blinks the generic icon; with the flag off those states show the plain
        // level icon.
        if (lowBatteryFlag) {
            if (sideState.b() == ConnectionState.TwoOfTwo || sideState.b() == ConnectionState.LeftOfOne || sideState.b() == ConnectionState.RightOfOne) {
                BatteryIcons.setBatteryStatusBlinkingIcon((Activity) hostActivity, level, batteryImage);
            } else {
                BatteryIcons.applyBlinkingBatteryIcon((Activity) hostActivity, batteryImage);
            }

        } else if (homeView.getConnectionState().b() == ConnectionState.TwoOfTwo || sideState.b() == ConnectionState.LeftOfOne || sideState.b() == ConnectionState.RightOfOne) {
            BatteryIcons.setBatteryStatusIcon((Activity) hostActivity, level, batteryImage);

        } else {
            BatteryIcons.setBlinkingBatteryIcon((Activity) hostActivity, batteryImage);
        }


    }

    /**
     * Shows the location dialog on the DEFAULT build type whenever the onboarding key is not set;
     * this method only reads the key and never stores it.
     */
    private void maybeShowFirstRunDialog() {
        SharedPreferences prefs = hostActivity.getSharedPreferences(UiUtils.PREFS_NAME, 0);
        boolean dialogShown = prefs.getBoolean(UiUtils.KEY_ONBOARDING_DIALOG_SHOWN, false);
        if (!dialogShown && AppConfig.buildType == AppConfig.BuildType.DEFAULT) {
            ((HomeView) hostActivity).showDialog(ActivateLocationDialog.newInstance(hostActivity));
        }
    }


    /**
     * Only ever clears the flag: TwoOfTwo needs both levels FULL, RightOfOne checks leftLevel and
     * LeftOfOne checks rightLevel; any other case leaves the flag as it is.
     */
    private void updateLowBatteryFlag() {
        SignalLevel leftLevelVolum = SignalLevel.fromValue(leftLevel.b());
        SignalLevel rightLevelVolum = SignalLevel.fromValue(rightLevel.b());
        ConnectionState connectionState = sideState.b();
        if (
                (connectionState == ConnectionState.TwoOfTwo && rightLevelVolum == SignalLevel.FULL && leftLevelVolum == SignalLevel.FULL) ||
                        (connectionState == ConnectionState.RightOfOne && leftLevelVolum == SignalLevel.FULL) ||
                        (connectionState == ConnectionState.LeftOfOne && rightLevelVolum == SignalLevel.FULL)) {
            lowBatteryFlag.a(false);
            lowBatteryFlag.a();
        }


    }

    /**
     * Draws all three meters from volumeState, falling back to HomeView's state holder for a null
     * side, then restarts the hide timer; it returns early once after a program switch, while any
     * meter is missing, or when both sides are null.
     */
    private void refreshVolumeMeters() {
        // A program switch already pushed its own gain, so one refresh is skipped
        if (skipVolumeUpdate) {
            skipVolumeUpdate = false;
            return;
        }
        ProgramSettings session = BackgroundManager.getInstance().getSession();

        if (centerVolumeMeter == null || leftVolumeMeter == null || rightVolumeMeter == null) {
            return;
        }
        // For example, after a left-only change volumeState has right null, so rightValue is taken
        // from HomeView's state holder instead.
        Integer leftValue = volumeState.getLeftValue() == null
                ? ((HomeView) hostActivity).getStateHolder().b().getLeftValue()
                : volumeState.getLeftValue();

        Integer rightValue = volumeState.getRightValue() == null
                ? ((HomeView) hostActivity).getStateHolder().b().getRightValue()
                : volumeState.getRightValue();

        if (leftValue == null && rightValue == null) {
            return;
        }

        int centerVisibility = computeVolumeVisibility(leftValue, rightValue);
        // The side meters are the exact opposite of the center meter, so either one center meter
        // or both side meters are visible.
        final int rightVisibility = centerVisibility == View.GONE
                ? View.VISIBLE
                : View.GONE;
        final int leftVisibility = centerVisibility == View.GONE
                ? View.VISIBLE
                : View.GONE;

        centerVolumeMeter.setVisibility(centerVisibility);
        rightVolumeMeter.setVisibility(rightVisibility);
        leftVolumeMeter.setVisibility(leftVisibility);


        if (centerVisibility == View.VISIBLE) {
            Drawable foreground;
            // A synced session that is muted shows the muted circle with no number; otherwise the
            // number is getDisplayedLevel() + 1, so a level of 2 shows "3".
            if (isMuted() && session.isSynced()) {

                foreground = StatusDrawables.getNormalMutedCircle(hostActivity.getBaseContext());
                centerVolumeMeter.setText("");
                centerVolumeMeter.setBackground(foreground);
            } else {
                centerVolumeMeter.setText(String.valueOf(getDisplayedLevel() + 1));
                centerVolumeMeter.setBackground(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_black,
                        null));
            }

        }
        if (rightVisibility == View.VISIBLE) {
            Drawable foreground;
            // In RightOfTwo the right meter shows the disconnected circle; otherwise it shows
            // leftValue + 1 in blue, or the right muted circle when leftEnabled is set on a synced
            // session.
            if (sideState.b().equals(ConnectionState.RightOfTwo)) {
                rightVolumeMeter.setText("");
                rightVolumeMeter.setBackground(StatusDrawables.getDisconnectedCircle(hostActivity.getBaseContext()));
            } else if (leftEnabled.b()) {
                if (session.isSynced()) {
                    foreground = StatusDrawables.getRightMutedCircle(hostActivity.getBaseContext());
                    rightVolumeMeter.setText("");
                    rightVolumeMeter.setBackground(foreground);
                } else {
                    rightVolumeMeter.setBackground(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue,
                            null));
                    rightVolumeMeter.setText(String.valueOf(leftValue + 1));

                }
            } else {
                rightVolumeMeter.setText(String.valueOf(leftValue + 1));
                rightVolumeMeter.setBackground(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue,
                        null));
            }

        }
        if (leftVisibility == View.VISIBLE) {
            Drawable foreground;
            // In LeftOfTwo the left meter shows the disconnected circle; otherwise it shows
            // rightValue + 1 in red, or the left muted circle when rightEnabled is set on a synced
            // session.
            if (sideState.b().equals(ConnectionState.LeftOfTwo)) {
                leftVolumeMeter.setText("");
                leftVolumeMeter.setBackground(StatusDrawables.getDisconnectedCircle(hostActivity.getBaseContext()));
            } else if (rightEnabled.b()) {
                if (session.isSynced()) {
                    foreground = StatusDrawables.getLeftMutedCircle(hostActivity.getBaseContext());
                    leftVolumeMeter.setText("");
                    leftVolumeMeter.setBackground(foreground);
                } else {
                    leftVolumeMeter.setBackground(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red,
                            null));
                    leftVolumeMeter.setText(String.valueOf(rightValue + 1));

                }
            } else {
                leftVolumeMeter.setText(String.valueOf(rightValue + 1));
                leftVolumeMeter.setBackground(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red,
                        null));

            }


        }
        // Removing the pending hide first restarts the 2000 ms countdown on every refresh.
        handler.removeCallbacks(hideVolumeMeters);
        handler.postDelayed(hideVolumeMeters, 2000);

    }


    private void updateMuteIcon() {
        // The selected icon follows HomeView's overall muted state, not the per-side flags.
        if (((HomeView) hostActivity).getMutedState().b()) {
            muteImage.setImageDrawable(StatusDrawables.getMuteSelectedIcon((Activity) hostActivity));
        } else {
            muteImage.setImageDrawable(StatusDrawables.getMuteStrokedIcon((Activity) hostActivity));
        }
    }

    /**
     * Reads HomeView's connection state rather than sideState; TwoOfTwo counts as muted only when
     * both flags are set, and Disconnected always returns false.
     */
    private boolean isMuted() {
        boolean result = false;
        switch (((HomeView) hostActivity).getConnectionState().b()) {
            case LeftOfOne:
            case LeftOfTwo:
                result = leftEnabled.b();
                break;
            case RightOfOne:
            case RightOfTwo:
                result = rightEnabled.b();
                break;
            case Disconnected:
                break;
            case TwoOfTwo:
                result = leftEnabled.b() && rightEnabled.b();
                break;
        }
        return result;
    }

    /**
     * A null side counts as 1. TwoOfTwo takes the larger side unless exactly one side is enabled
     * on a synced session, in which case the other side is used; for example left 2 and right 5
     * give 5, and with only rightEnabled set they give 2.
     */
    private int getDisplayedLevel() {
        int left = volumeState.getLeftValue() != null ?
                volumeState.getLeftValue() : 1;
        int right = volumeState.getRightValue() != null ?
                volumeState.getRightValue() : 1;

        int result = right;
        ProgramSettings session = BackgroundManager.getInstance().getSession();
        if (ConnectionState.TwoOfTwo == sideState.b()) {
            result = left > right ? left : right;
            if (BackgroundManager.getInstance().getSession() != null) {
                if (leftEnabled.b() && !rightEnabled.b() && session.isSynced()) {
                    result = right;
                } else if (rightEnabled.b() && !leftEnabled.b() && session.isSynced()) {
                    result = left;
                }
            }
        } else if (ConnectionState.RightOfTwo == sideState.b() || ConnectionState.RightOfOne == sideState.b()) {
            result = right;
        } else if (ConnectionState.LeftOfTwo == sideState.b() || ConnectionState.LeftOfOne == sideState.b()) {
            result = left;
        }

        return result;
    }

    /**
     * Reads HomeView's state holder with a missing side counted as -1 and applies the same
     * TwoOfTwo rule as getDisplayedLevel; Disconnected takes right unless it is -1, so left 3 and
     * right -1 give 3.
     */
    private int getVolumeLevel() {
        int left = homeView.getStateHolder().b() != null && homeView.getStateHolder().b().getLeftValue() != null ?
                homeView.getStateHolder().b().getLeftValue() : -1;
        int right = homeView.getStateHolder().b() != null && homeView.getStateHolder().b().getRightValue() != null ?
                homeView.getStateHolder().b().getRightValue() : -1;

        int result = 1;
        ProgramSettings session = BackgroundManager.getInstance().getSession();
        switch (homeView.getConnectionState().b()) {
            case LeftOfTwo:
            case LeftOfOne:
                result = left;
                break;
            case RightOfTwo:
            case RightOfOne:
                result = right;
                break;
            case TwoOfTwo:
                result = left > right ? left : right;

                if (leftEnabled.b() && !rightEnabled.b() && session != null && session.isSynced()) {
                    result = right;
                } else if (rightEnabled.b() && !leftEnabled.b() && session != null && session.isSynced()) {
                    result = left;
                }
                break;
            default:
                result = right != -1 ? right : left;
        }

        return result;
    }
}
