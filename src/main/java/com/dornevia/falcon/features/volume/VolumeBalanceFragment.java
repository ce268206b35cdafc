/*
 * Drives a two-bar balance screen that shows and sets the left and right volume, keeping the bars,
 * the numeric status circles and the disconnected or muted images in step with values held by the
 * FeatureActivity. onStartScreen looks up the views, attaches this class as both kinds of seek-bar
 * listener, and passes each g.a listener to a() on the activity's values and on overallVolume;
 * onStopScreen passes the same listeners to b(). User drags go through onProgressChanged and
 * onStopTrackingTouch into setVolume, which calls a(volume) on the side's value and calls
 * setVolumeForSide. Incoming values go through the volume listeners into the bars and
 * refreshStatus, which ends by reapplying the connection state through applyMode. Bar progress is
 * the volume step times the bar's smoothness factor, and the dragging flags keep incoming values
 * from moving a bar during a touch.
 */
package com.dornevia.falcon.features.volume;

import android.a.g;
import android.a.h;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.helpoverlay.HelpOverlayTip;
import com.dornevia.falcon.controls.volumecontrol.VolumeControlSeekBar;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.Logging;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.StatusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;
import com.dornevia.falcon.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own bars in two ways: as the platform OnSeekBarChangeListener (drag start,
 * progress, drag end) and as the VolumeControlSeekBar.SeekBarListener (onSeekbarValueChanged,
 * onSeekBarTap); applyMode attaches or detaches both kinds per bar.
 */
public class VolumeBalanceFragment extends BaseScreen implements android.widget.SeekBar.OnSeekBarChangeListener, VolumeControlSeekBar.SeekBarListener
{

    /**
     * Tag passed to Logging.logDebug in sendDifferentVolumeEvent.
     */
    private static final String className = VolumeBalanceFragment.class.getSimpleName();

    /**
     * The bars and side views are looked up in onStartScreen, so the listeners and methods that
     * touch them must run after it.
     */
    private VolumeControlSeekBar leftBar;
    private VolumeControlSeekBar rightBar;
    private TextView leftStatusText;
    private TextView rightStatusText;
    private ImageView leftDisconnectedImage;
    private ImageView rightDisconnectedImage;
    private TextView leftNameText;
    private TextView rightNameText;
    private View leftHelpPointer;
    private View rightHelpPointer;

    /**
     * deviceListener passes getVolumeSteps() - 1 to its a(), and overallVolumeListener, which is
     * passed to its a() in onStartScreen, reads b() as the top step when it sets each bar's max.
     */
    private final h<Integer> overallVolume = new h<>(8);

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch for that side's bar; while it
     * is set, the volume listeners leave that bar's progress alone.
     */
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    /**
     * These flags decide whether a side shows the muted image instead of its number (see
     * refreshStatus). They are set from the activity's enabled values, cleared by setVolume, and
     * cleared by applyMode for a disconnected side.
     */
    private Boolean leftEnabled = false;
    private Boolean rightEnabled = false;

    /**
     * The constructor's activity, cast once; the listeners read from it and setVolume writes
     * through it.
     */
    private final FeatureActivity activity;

    /**
     * Passed to the connection state's a() in onStartScreen. When invoked, it realigns the status
     * circles and disconnected images, applies the new state to the bars, then asks the activity
     * to read the volumes again.
     */
    private final g.a modeListener = new g.a()
    {
        @Override
        public void a(final g observable, final int i)
        {
            // The pre-draw alignment in onStartScreen runs only once, so these views are realigned
            // here on every call.
            alignToBar(leftBar, leftStatusText);
            alignToBar(rightBar, rightStatusText);
            alignToBar(leftBar, leftDisconnectedImage);
            alignToBar(rightBar, rightDisconnectedImage);

            @SuppressWarnings("unchecked")
            final h<ConnectionState> newMode = (h<ConnectionState>) observable;
            applyMode(newMode.b());

            activity.readVolumes();
        }

    };

    private final g.a leftVolumeListener = new g.a()
    {
        @Override
        public void a(final g observable, final int i)
        {

            // Left values are ignored while only the right device of two is connected, since
            // applyMode has zeroed and disabled the left bar in that state.
            if (activity.getConnectionState().b() != ConnectionState.RightOfTwo)
            {
                @SuppressWarnings("unchecked") final h<Integer> newVolumeObs = (h<Integer>) observable;
                final Integer newVolume = newVolumeObs.b();
                // A null value is skipped entirely, leaving both the bar and the status text as
                // they were.
                if (newVolume != null)
                {
                    // Setting progress while the user drags would jump the thumb away from the
                    // finger. So mid-drag only the status text follows the incoming value, and
                    // false is passed to the left-enabled value's a() instead.
                    if (!draggingLeft)
                    {
                        // Progress is the step times the smoothness; e.g. step 4 with smoothness
                        // 10 gives progress 40.
                        leftBar.setProgress(newVolume * leftBar.getVolumeControlSmootheness());
                    }
                    else
                    {
                        activity.getLeftEnabled().a(false);
                    }
                    // The number is shown one-based, so step 0 reads as "1" and step 4 as "5".
                    leftStatusText.setText("" + (newVolume + 1));
                    // refreshStatus clears this text again when the side is marked enabled and the
                    // program has volume status.
                    refreshStatus();
                }
            }
        }

    };

    private final g.a rightVolumeListener = new g.a()
    {

        @Override
        public void a(final g observable, final int i)
        {

            // Mirror of leftVolumeListener for the right bar; values are ignored while only the
            // left device of two is connected.
            if (activity.getConnectionState().b() != ConnectionState.LeftOfTwo)
            {
                @SuppressWarnings("unchecked") final h<Integer> newVolumeObs = (h<Integer>) observable;
                final Integer newVolume = newVolumeObs.b();
                if (newVolume != null)
                {
                    if (!draggingRight)
                    {
                        rightBar.setProgress(newVolume * rightBar.getVolumeControlSmootheness());
                    }
                    else
                    {
                        activity.getRightEnabled().a(false);
                    }
                    rightStatusText.setText("" + (newVolume + 1));
                    refreshStatus();
                }
            }
        }
    };

    /**
     * Copies the activity's left-enabled value into leftEnabled and redraws the status views.
     */
    private final g.a leftEnabledListener = new g.a()
    {

        @Override
        public void a(final g observable, final int i)
        {
            @SuppressWarnings("unchecked") final h<Boolean> newLeftEnabledObs = (h<Boolean>) observable;
            leftEnabled = newLeftEnabledObs.b();
            refreshStatus();
        }
    };

    /**
     * Same as leftEnabledListener for the right side.
     */
    private final g.a rightEnabledListener = new g.a()
    {

        @Override
        public void a(final g observable, final int i)
        {
            @SuppressWarnings("unchecked") final h<Boolean> newRightEnabledObs = (h<Boolean>) observable;
            rightEnabled = newRightEnabledObs.b();
            refreshStatus();
        }
    };

    /**
     * Sets both bars' max to the top step times each bar's smoothness; e.g. 16 volume steps give
     * top step 15, and with smoothness 10 a max of 150, so progress 0 to 150 spans steps 0 to 15.
     */
    private final g.a overallVolumeListener = new g.a()
    {

        @Override
        public void a(final g observable, final int i)
        {
            @SuppressWarnings("unchecked") final h<Integer> newOverallVolume = (h<Integer>) observable;
            final Integer newVolume = newOverallVolume.b();

            rightBar.setMax(newVolume * rightBar.getVolumeControlSmootheness());
            leftBar.setMax(newVolume * leftBar.getVolumeControlSmootheness());
        }
    };

    /**
     * Passed to the selected-program value's a() in onStartScreen. When invoked, it derives the
     * top step from the new program, asks the activity to read the volumes again, and updates the
     * background blur for that program.
     */
    public g.a deviceListener = new g.a()
    {
        @Override
        public void a(final g observable, final int i)
        {
            @SuppressWarnings("unchecked") final h<ProgramSettings> deviceObservable = (h<ProgramSettings>) observable;
            final ProgramSettings newDevice = deviceObservable.b();
            // The top step is one less than the step count because steps count from 0, matching
            // the +1 in the status text.
            overallVolume.a(newDevice.getVolumeSteps() - 1);
            overallVolume.a();

            activity.readVolumes();

            setBackgroundBlur(newDevice, false, null);
        }
    };

    /**
     * baseActivity must be a FeatureActivity or the cast throws ClassCastException; i and
     * screenFragment go straight to BaseScreen.
     */
    public VolumeBalanceFragment(final BaseActivity baseActivity, final int i, final ScreenFragment screenFragment)
    {
        super(baseActivity, i, screenFragment);
        activity = (FeatureActivity) baseActivity;
    }

    /**
     * Centres view on the point half the bar's measured height right of the bar's left screen
     * edge, using integer halves; e.g. a bar at screen x 100 with measured height 40 and a view 20
     * wide gives x = 100 + 20 - 10 = 110. Measured sizes are 0 before layout, so calls made too
     * early put every view at the bar's edge.
     */
    private void alignToBar(final SeekBar bar, final View view)
    {
        final int[] location = new int[2];
        bar.getLocationOnScreen(location);
        view.setX(location[0] + bar.getMeasuredHeight() / 2 - view.getMeasuredWidth() / 2);
    }

    /**
     * Wires a new VolumeBalanceFragment into screen, then adds screen to the placeholder container
     * under the tag "vm_fragment". commitAllowingStateLoss lets the add go through even after the
     * activity has saved its state, but the transaction is then missing from that saved state.
     */
    public static void show(final BaseActivity baseActivity, final int la, final ScreenFragment screen)
    {
        screen.setScreen(new VolumeBalanceFragment(baseActivity, la, screen));
        baseActivity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, screen, "vm_fragment").commitAllowingStateLoss();
    }

    /**
     * Sets the fragment view and buttons listeners according to a given connection state.
     *
     * @param connectionState the new state of the connection to the HA devices.
     */
    private void applyMode(final ConnectionState connectionState)
    {
        // These snapshots are taken before any branch writes a flag, so each check below sees the
        // value from before this call.
        final Boolean wasLeftEnabled = leftEnabled;
        final Boolean wasRightEnabled = rightEnabled;
        final ProgramSettings program = BackgroundManager.getInstance().getSession();
        switch (connectionState)
        {
            // Only the left device of two is connected. The right column shows the disconnected
            // circle, its number is blanked and its progress zeroed, and the right bar loses both
            // listener kinds and its thumb and is disabled. The left bar keeps full interaction.
            case LeftOfTwo:
            {
                final Drawable disconnectedDrawable = StatusDrawables.getDisconnectedCircle(activity.getBaseContext());
                rightDisconnectedImage.setVisibility(View.VISIBLE);
                rightDisconnectedImage.setImageDrawable(disconnectedDrawable);

                rightEnabled = false;
                // The left number is brought back only when the left side was not showing the
                // muted image and the program reports volume status.
                if (!wasLeftEnabled && program.hasVolumeStatus())
                {
                    leftStatusText.setVisibility(View.VISIBLE);
                    leftDisconnectedImage.setVisibility(View.INVISIBLE);
                    leftStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue, null));
                }
                rightStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_black, null));
                rightStatusText.setText("");
                rightBar.setProgress(0);
                leftBar.setEnabled(true);
                rightBar.setEnabled(false);
                // With no listeners and no thumb, the right bar neither reports changes nor shows
                // a draggable position while its device is absent.
                rightBar.setSeekbarListener(null);
                leftBar.setSeekbarListener(this);
                leftBar.setOnSeekBarChangeListener(this);
                rightBar.setOnSeekBarChangeListener(null);
                leftBar.setThumb(activity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
                rightBar.setThumb(null);
                break;
            }
            // Mirror of LeftOfTwo with the sides swapped; the live circle is red here where the
            // left one is blue.
            case RightOfTwo:
            {
                final Drawable disconnectedDrawable = StatusDrawables.getDisconnectedCircle(activity.getBaseContext());
                leftDisconnectedImage.setImageDrawable(disconnectedDrawable);
                leftDisconnectedImage.setVisibility(View.VISIBLE);

                leftEnabled = false;
                if (!wasRightEnabled && program.hasVolumeStatus())
                {
                    rightStatusText.setVisibility(View.VISIBLE);
                    rightDisconnectedImage.setVisibility(View.INVISIBLE);
                    rightStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red, null));
                }
                leftStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_black, null));
                leftStatusText.setText("");
                leftBar.setProgress(0);
                leftBar.setEnabled(false);
                rightBar.setEnabled(true);
                rightBar.setSeekbarListener(this);
                leftBar.setSeekbarListener(null);
                leftBar.setOnSeekBarChangeListener(null);
                rightBar.setOnSeekBarChangeListener(this);
                leftBar.setThumb(null);
                rightBar.setThumb(activity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
                break;
            }
            // Both devices are connected: each side not previously marked enabled gets its number
            // shown again, and both bars get their listeners, thumbs and input back.
            case TwoOfTwo:
                if (!wasLeftEnabled && program.hasVolumeStatus())
                {
                    leftDisconnectedImage.setVisibility(View.INVISIBLE);
                    leftStatusText.setVisibility(View.VISIBLE);
                    leftStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue, null));
                }
                if (!wasRightEnabled && program.hasVolumeStatus())
                {
                    rightDisconnectedImage.setVisibility(View.INVISIBLE);
                    rightStatusText.setVisibility(View.VISIBLE);
                    rightStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red, null));
                }
                leftBar.setEnabled(true);
                rightBar.setEnabled(true);
                rightBar.setSeekbarListener(this);
                leftBar.setSeekbarListener(this);
                leftBar.setOnSeekBarChangeListener(this);
                rightBar.setOnSeekBarChangeListener(this);
                leftBar.setThumb(activity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
                rightBar.setThumb(activity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
                leftBar.setThumb(activity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
                rightBar.setThumb(activity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
                break;
            // Both single-device states share one layout. The left column is set to GONE so it
            // takes no space, and the right bar becomes the only control, labelled as overall
            // volume. The bar listeners and thumbs stay as they were set before.
            case LeftOfOne:
            case RightOfOne:
            {
                leftBar.setVisibility(View.GONE);
                leftDisconnectedImage.setVisibility(View.GONE);
                leftNameText.setVisibility(View.GONE);
                leftStatusText.setVisibility(View.GONE);
                leftHelpPointer.setVisibility(View.GONE);

                // Zeroing the margins lets the remaining bar fill the space the left column gave
                // up; the cast requires the bar to sit in a RelativeLayout.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightBar.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                rightBar.setLayoutParams(layoutParams);

                alignToBar(rightBar, rightStatusText);
                alignToBar(rightBar, rightNameText);
                alignToBar(rightBar, rightHelpPointer);
                alignToBar(rightBar, rightDisconnectedImage);

                // Help for the single bar shows one tip, anchored at rightHelpPointer.
                setHelpIconListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        final List<HelpOverlayTip> list = new ArrayList<>();
                        list.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_start_volume_title),
                                                    getContentView().getResources().getString(R.string.help_start_volume_text),
                                                    rightHelpPointer));
                        dialogHolder.showHelp(view, list);
                        dialogHolder.toggleVisibility();
                    }
                });

                rightNameText.setText(R.string.advancedsound_mixer_overall_volume);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes a step for one side or both to the side's value through a(volume) and to
     * setVolumeForSide, with -1 in the slot of the side not being set; e.g. Left with 5 sends (5,
     * -1) and Both with 5 sends (5, 5). finished is false from mid-drag progress and true from
     * onStopTrackingTouch and onSeekbarValueChanged.
     */
    private void setVolume(final Side side, final int volume, final boolean finished)
    {
        final h<Integer> leftVolumeObservableValue = activity.getLeftVolume();
        final h<Integer> rightVolumeObservableValue = activity.getRightVolume();
        // A null session only skips the flag clearing below.
        final ProgramSettings program = BackgroundManager.getInstance().getSession();

        switch (side)
        {
            case Left:

                activity.getLeftVolume().a(volume);
                activity.setVolumeForSide(side, volume, -1, finished);
                // Clearing the flag makes the next refreshStatus show this side's number instead
                // of the muted image.
                if (program != null && program.hasVolumeStatus())
                {
                    leftEnabled = false;
                }
                break;
            case Right:
                activity.getRightVolume().a(volume);
                activity.setVolumeForSide(side, -1, volume, finished);
                if (program != null && program.hasVolumeStatus())
                {
                    rightEnabled = false;
                }
                break;
            // Both sends the same step to each side and clears both flags.
            case Both:
                if (leftVolumeObservableValue != null)
                {
                    activity.getLeftVolume().a(volume);
                }
                if (rightVolumeObservableValue != null)
                {
                    activity.getRightVolume().a(volume);
                }
                activity.setVolumeForSide(side, volume, volume, finished);
                if (program != null && program.hasVolumeStatus())
                {
                    rightEnabled = false;
                    leftEnabled = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies only the enabled values that matter in the current connection state, so a side that
     * is not connected keeps its flag; e.g. in LeftOfTwo a right value of true is ignored. A null
     * argument leaves the matching flag unchanged. It only sets fields and redraws nothing.
     */
    private void updateEnabledState(final Boolean newLeftValue, final Boolean newRightValue)
    {
        final ConnectionState mode = activity.getConnectionState().b();
        switch (mode)
        {
            case LeftOfTwo:
            case LeftOfOne:
                if (newLeftValue != null)
                {
                    leftEnabled = newLeftValue;
                }
                break;
            case RightOfOne:
            case RightOfTwo:
                if (newRightValue != null)
                {
                    rightEnabled = newRightValue;
                }
                break;
            case TwoOfTwo:
                if (newRightValue != null)
                {
                    rightEnabled = newRightValue;
                }
                if (newLeftValue != null)
                {
                    leftEnabled = newLeftValue;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Redraws both status circles from the enabled flags. A side that is enabled while the session
     * program has volume status shows the muted circle image and an empty number; the other side
     * hides the image and shows its number. In this method the left background is blue and the
     * right red, and the closing applyMode can override these choices for a disconnected side or
     * the single-device layout.
     */
    private void refreshStatus()
    {

        leftStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue, null));
        rightStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red, null));
        final ProgramSettings program = BackgroundManager.getInstance().getSession();
        if (leftEnabled && program.hasVolumeStatus())
        {
            final Drawable disconnectedDrawable = StatusDrawables.getNormalMutedCircle(activity.getBaseContext());
            leftDisconnectedImage.setVisibility(View.VISIBLE);
            leftDisconnectedImage.setImageDrawable(disconnectedDrawable);
            leftStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue, null));
            leftStatusText.setText("");
        }
        else
        {
            leftStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_blue, null));
            leftDisconnectedImage.setVisibility(View.INVISIBLE);
            leftStatusText.setVisibility(View.VISIBLE);
        }

        if (rightEnabled && program.hasVolumeStatus())
        {
            final Drawable disconnectedDrawable = StatusDrawables.getNormalMutedCircle(activity.getBaseContext());
            rightDisconnectedImage.setVisibility(View.VISIBLE);
            rightDisconnectedImage.setImageDrawable(disconnectedDrawable);
            rightStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red, null));
            rightStatusText.setText("");
        }
        else
        {
            rightStatusText.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.home_screen_circle_red, null));
            rightDisconnectedImage.setVisibility(View.INVISIBLE);
            rightStatusText.setVisibility(View.VISIBLE);
        }
        applyMode(activity.getConnectionState().b());
    }

    /**
     * Forwards different volume on each side FalconEvent and updates current number of different volume on each side
     * for program.
     */
    private void sendDifferentVolumeEvent()
    {
        // Compares raw bar progress, not steps.
        if (leftBar.getProgress() != rightBar.getProgress())
        {
            final SharedPreferences prefs = DorneviaBeyondApp.getInstance().getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE);
            // The counter starts at 0 when absent, so the first event sends "1"; after a stored 2
            // the event sends "3" and 3 is saved.
            final int numberOfDifferentVolume = prefs.getInt("number_of_different_volume_key", 0) + 1;
            // The program name comes from the selected program state and is sent with the counter.
            final String programName = ProgramResources.getProgramName(activity.getBaseContext(), activity.getSelectedProgramState().b());
            FalconEvent.differentVolume(String.valueOf(numberOfDifferentVolume), programName).track();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putInt("number_of_different_volume_key", numberOfDifferentVolume).apply();
            Logging.logDebug(className, "sendDifferentVolumeOnEachSideTrackingEvent() | programName = " + programName  + "; numberOfDifferentVolume = " + numberOfDifferentVolume + ";");
        }
    }


    /**
     * Start sequence button listeners.
     */
    @Override
    public void onStartScreen()
    {
        showTitleFromResource(true, R.string.advancedsound_balance_short);

        // This only sets fields, so it can run before the views are looked up.
        updateEnabledState(activity.getLeftEnabled().b(), activity.getRightEnabled().b());

        // The listeners and applyMode dereference these views, so they are found before any
        // listener is passed to a() below.
        leftBar = (VolumeControlSeekBar) activity.findViewById(R.id.barLeft);
        rightBar = (VolumeControlSeekBar) activity.findViewById(R.id.barRight);

        leftBar.setSide(Side.Left);
        rightBar.setSide(Side.Right);

        // Both bars start with both listener kinds; applyMode later removes them from a
        // disconnected side.
        rightBar.setSeekbarListener(this);
        leftBar.setSeekbarListener(this);
        leftBar.setOnSeekBarChangeListener(this);
        rightBar.setOnSeekBarChangeListener(this);

        leftDisconnectedImage = (ImageView) activity.findViewById(R.id.img_barLeftDisconnected);

        rightDisconnectedImage = (ImageView) activity.findViewById(R.id.img_barRightDisconnected);

        // The overlay starts hidden; the help click listeners toggle it later.
        dialogHolder = (DialogHolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
        dialogHolder.hideImmediately();

        /*
         * A progress bar is not measured until its already displayed.
         * To ensure that the status bars do always appear at the position of a no-progress status,
         * these lines are designed to wait for the progress bar to be drawn.
         */

        leftStatusText = (TextView) activity.findViewById(R.id.txt_barLeftStatus);
        rightStatusText = (TextView) activity.findViewById(R.id.txt_barRightStatus);

        leftNameText = (TextView) activity.findViewById(R.id.txt_barLeftName);
        rightNameText = (TextView) activity.findViewById(R.id.txt_barRightName);

        leftHelpPointer = activity.findViewById(R.id.help_barLeftPointer);
        rightHelpPointer = activity.findViewById(R.id.help_barRightPointer);

        // The listener removes itself after its first pass, so later realignment comes only from
        // modeListener and the single-device branch of applyMode.
        rightBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                alignToBar(leftBar, leftStatusText  );
                alignToBar(rightBar, rightStatusText);
                alignToBar(leftBar, leftNameText);
                alignToBar(rightBar, rightNameText);
                alignToBar(leftBar, leftHelpPointer);
                alignToBar(rightBar, rightHelpPointer);
                alignToBar(leftBar, leftDisconnectedImage);
                alignToBar(rightBar, rightDisconnectedImage);

                setHelpIconListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        final List<HelpOverlayTip> list = new ArrayList<>();
                        list.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_volume_left_title),
                                                    getContentView().getResources().getString(R.string.help_volume_left_text),
                                                    leftHelpPointer));
                        list.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_volume_right_title),
                                                    getContentView().getResources().getString(R.string.help_volume_right_text),
                                                    rightHelpPointer));
                        dialogHolder.showHelp(view, list);
                        dialogHolder.toggleVisibility();
                    }
                });
                rightBar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels the current drawing pass, so the views are not drawn at
                // their unaligned positions.
                return false;
            }
        });

        // Every listener is passed to a() before the no-argument a() calls below, and each one
        // passed here is passed to b() in onStopScreen.
        activity.getConnectionState().a(modeListener);
        activity.getSelectedProgramState().a(deviceListener);
        activity.getLeftVolume().a(leftVolumeListener);
        activity.getRightVolume().a(rightVolumeListener);
        activity.getLeftEnabled().a(leftEnabledListener);
        activity.getRightEnabled().a(rightEnabledListener);
        overallVolume.a(overallVolumeListener);

        activity.getSelectedProgramState().a();
        activity.getLeftVolume().a();
        activity.getRightVolume().a();
        activity.getConnectionState().a();
        activity.getLeftEnabled().a();
        activity.getRightEnabled().a();

        activity.getVisibleState().a(visibilityListener);

        ViewAnimations.alphaIn(activity.findViewById(R.id.rightLeftItemsHolder));
    }

    /**
     * Converts progress to a step by plain truncating division, e.g. progress 37 with smoothness
     * 10 gives step 3. It calls setVolume with finished true only when the step differs from the
     * stored value of the bar's own side. A null value object or value sends nothing, and a bar
     * with side Both matches neither condition.
     */
    @Override
    public void onSeekbarValueChanged(final SeekBar seekBar)
    {
        final VolumeControlSeekBar bar = (VolumeControlSeekBar) seekBar;
        final int currentVolume = bar.getProgress() / (bar).getVolumeControlSmootheness();

        final h<Integer> leftVolumeObservableValue = activity.getLeftVolume();
        final h<Integer> rightVolumeObservableValue = activity.getRightVolume();

        // The Integer from b() is unboxed for the != against the int step, so the comparison is
        // numeric.
        if ((rightVolumeObservableValue != null  &&
             rightVolumeObservableValue.b() != null    &&
             activity.getRightVolume().b() != currentVolume       &&
             bar.getSide().equals(Side.Right)) ||

            (leftVolumeObservableValue  != null &&
             leftVolumeObservableValue.b() != null   &&
             activity.getLeftVolume().b()  != currentVolume      &&
             bar.getSide().equals(Side.Left)))
        {
            setVolume(bar.getSide(), currentVolume, true);
        }
    }

    /**
     * Unregister central storages' and viewmodel listeners. Stop refreshing listener.
     */
    @Override
    public void onStopScreen()
    {
        // This runs before the listeners are detached, while the bars still hold this screen's
        // volumes.
        sendDifferentVolumeEvent();
        // Every listener passed to a() in onStartScreen is passed to b() here, visibilityListener
        // and overallVolumeListener included.
        activity.getConnectionState().b(modeListener);
        activity.getSelectedProgramState().b(deviceListener);
        activity.getLeftVolume().b(leftVolumeListener);
        activity.getRightVolume().b(rightVolumeListener);
        activity.getLeftEnabled().b(leftEnabledListener);
        activity.getRightEnabled().b(rightEnabledListener);
        activity.getVisibleState().b(visibilityListener);
        overallVolume.b(overallVolumeListener);
    }

    /**
     * Taps are ignored; this screen acts only on the progress and value callbacks.
     */
    @Override
    public void onSeekBarTap()
    {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Only user input counts, so the setProgress calls made by the listeners and by
        // onStopTrackingTouch do not loop back into setVolume.
        if (fromUser)
        {
            final VolumeControlSeekBar bar = (VolumeControlSeekBar) seekBar;
            final h<Integer> rightVolumeValue = activity.getRightVolume();
            final h<Integer> leftVolumeValue = activity.getLeftVolume();
            switch (bar.getSide())
            {
                case Left:

                    // make sure getter is not null. (it should never be since user intervenes)
                    if (leftVolumeValue != null && leftVolumeValue.b() != null)
                    {
                        // originalProgress is the stored step's progress minus half a step, the
                        // lower edge of that step's rounding range; e.g. stored step 3 with
                        // smoothness 10 gives 25. Only progress exactly at that edge is skipped.
                        final int originalProgress = leftVolumeValue.b() * ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() -
                                                     ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2;

                        final int progressBias = ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2;

                        // Rounds to the nearest step by adding half a step first: with smoothness
                        // 10, progress 34 gives (5 + 34) / 10 = 3 and progress 36 gives 4.
                        final int volume = (progressBias + progress) / ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness();

                        if (originalProgress != progress)
                        {
                            // finished is false for values sent mid-drag; the final value comes
                            // from onStopTrackingTouch.
                            setVolume(bar.getSide(), volume, false);
                        }
                    }
                    break;
                case Right:

                    // make sure getter is not null. (it should never be since user intervenes)
                    if (rightVolumeValue != null && rightVolumeValue.b() != null)
                    {
                        // Same edge check and rounding as the Left case, on the right value.
                        final int rightVolumeValueSafe = rightVolumeValue.b();
                        final int originalProgress = rightVolumeValueSafe * ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() -
                                                     ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2;

                        final int progressBias = ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2;

                        final int volume = (progressBias + progress) / ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness();

                        if (originalProgress != progress)
                        {
                            setVolume(bar.getSide(), volume, false);
                        }
                    }
                    break;
                // A bar with side Both sends nothing from here.
                case Both:
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar)
    {
        // Marks only the touched side as dragging; a bar with side Both sets neither flag.
        if (((VolumeControlSeekBar) seekBar).getSide() == Side.Left)
        {
            draggingLeft = true;
        }
        else if (((VolumeControlSeekBar) seekBar).getSide() == Side.Right)
        {
            draggingRight = true;
        }

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar)
    {
        // Both flags are cleared whichever bar was released.
        draggingLeft = false;
        draggingRight = false;

        final VolumeControlSeekBar bar = (VolumeControlSeekBar) seekBar;
        // Snaps the thumb to the nearest step and sends that step as finished; e.g. smoothness 10
        // and progress 37 give (37 + 5) / 10 = 4, so progress becomes 40 and setVolume(side, 4,
        // true) follows.
        final int progressBias = ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2;
        final int volume = (bar.getProgress() + progressBias) / ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness();
        seekBar.setProgress(bar.getVolumeControlSmootheness() * volume);
        setVolume(bar.getSide(), volume, true);
    }

}
