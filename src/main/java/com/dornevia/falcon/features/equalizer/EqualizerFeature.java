/*
 * Drives a three-band equalizer screen with three EqualizerSeekBar controls, four preset buttons
 * and an EqualizerView that draws a wave from the bars' thumb positions. onProgressChanged turns
 * each thumb move into a position pair for bar1Position, bar2Position or bar3Position, and into a
 * band value for the matching bubble holder and status label; the observers passed to the position
 * holders call applyEqualizerLevels. Preset clicks, finished drags and host finetuning changes
 * each hand a three-value array to presetValues, whose observer highlights the matching preset
 * and, only while userChanging is set, writes the values to the host. onStartScreen looks up every
 * view and hands out the observers that onStopScreen takes back, so it must run before any bar or
 * button field is used.
 */
package com.dornevia.falcon.features.equalizer;

import android.a.g;
import android.a.h;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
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
import com.dornevia.falcon.controls.equalizer.EqualizerSeekBar;
import com.dornevia.falcon.controls.equalizer.EqualizerView;
import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.PresetIcons;
import com.dornevia.falcon.ui.ViewAnimations;
import com.dornevia.falcon.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the change listener for all three bars, telling them apart by reference in each
 * callback.
 */
public class EqualizerFeature extends BaseScreen implements SeekBar.OnSeekBarChangeListener {

    private EqualizerView equalizerView;

    /**
     * The constructor's activity cast to FeatureActivity; it supplies the finetuning,
     * selected-program and visibility state used throughout.
     */
    private final FeatureActivity host;

    private EqualizerSeekBar bar1;
    private EqualizerSeekBar bar2;
    private EqualizerSeekBar bar3;

    private TextView bar1Status;
    private TextView bar2Status;
    private TextView bar3Status;

    private TextView bar1Name;
    private TextView bar2Name;
    private TextView bar3Name;

    private View help1Pointer;
    private View help2Pointer;
    private View help3Pointer;

    private ImageView preset1Button;
    private ImageView preset2Button;
    private ImageView preset3Button;
    private ImageView preset4Button;

    private View presetsBar;

    /**
     * Set by a drag start or a preset click and cleared by presetValuesObserver after it writes to
     * the host, so values arriving from the host itself are only displayed.
     */
    private boolean userChanging = false;

    /**
     * Each preset holds bar1, bar2 and bar3 values in that order, which trackBarChange reports as
     * low, mid and high.
     */
    private static final Integer[] PRESET1_VALUES = new Integer[] { 0, 3, 0};
    private static final Integer[] PRESET2_VALUES = new Integer[] { 0, 3, 3};
    private static final Integer[] PRESET3_VALUES = new Integer[] { 0, 0, -2};
    private static final Integer[] PRESET4_VALUES = new Integer[] { -2, 0, 0};

    private static final String TAG7 = EqualizerFeature.class.getSimpleName();

    /**
     * Seeded with 0 and given the bar's band value on each progress change; the pre-draw listener
     * in onStartScreen reads them to place the bars.
     */
    private final h<Integer> bar1Bubble = new h<>(0);
    private final h<Integer> bar2Bubble = new h<>(0);
    private final h<Integer> bar3Bubble = new h<>(0);

    /**
     * Each holds a two-element array from onProgressChanged: a screen x coordinate plus the
     * thumb's centerY, and an offset of the thumb from the track middle.
     */
    private final h<Integer[]> bar1Position = new h<>();
    private final h<Integer[]> bar2Position = new h<>();
    private final h<Integer[]> bar3Position = new h<>();

    /**
     * Starts at all zeros; its observer treats each array handed to a(...) as the current band
     * values.
     */
    private final h<Integer[]> presetValues = new h<>(new Integer[]{0, 0, 0});


    /**
     * Throws ClassCastException unless the activity is a FeatureActivity.
     */
    public EqualizerFeature(BaseActivity activity, int screenId, ScreenFragment screenFragment) {
        super(activity, screenId, screenFragment);
        host = (FeatureActivity) activity;
    }

    /** track EQ Band value changes */
    private void trackBarChange(SeekBar seekBar){
        // The initial value is overwritten in every branch; any bar that is neither bar1 nor bar2
        // is reported as high.
        String band = "high";
        int value;
        if(seekBar.equals(bar1)){
            band = "low";
            value = bar1.getBubbleValue();
        } else if(seekBar.equals(bar2)){
            band = "mid";
            value = bar2.getBubbleValue();
        } else { // bar3
            band = "high";
            value = bar3.getBubbleValue();
        }
        // Runs on every progress change, including ones set by code, so preset clicks and host
        // updates are tracked as well.
        FalconEvent.eqUsed(band, String.valueOf(value)).track();
    }

    /** aligns given view horizontally to the SeekBar */
    private void alignViewToThumb(SeekBar seekBar, View view) {
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        // Centres the view on the bar's x position plus half its measured height; e.g. bar at x
        // 100, height 60 and view width 40 gives x = 100 + 30 - 20 = 110.
        view.setX(location[0] + seekBar.getMeasuredHeight()/2 - view.getMeasuredWidth()/2);
    }

    /** launch the {@link EqualizerFeature} */
    public static void launch(BaseActivity activity, int screenId, ScreenFragment fragment) {
        EqualizerFeature feature = new EqualizerFeature(activity, screenId, fragment);
        // The fragment is given the screen before it is added, so it holds it when the transaction
        // runs.
        fragment.setScreen(feature);
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
    }

    /** Update status label to show correct value value */
    private void updateBubbleLabel(EqualizerSeekBar seekBar, TextView label) {
        // Only positive values get an explicit sign: 3 shows "+3", 0 shows "0" and -2 shows "-2".
        if(seekBar.getBubbleValue()>0) {
            label.setText("+"+seekBar.getBubbleValue());
        } else {
            label.setText(""+seekBar.getBubbleValue());
        }
    }

    /** Updates ImageButtons used as presets, based on actual EQ values */
    private void updatePresetButtons(Integer[] values) {
        // The four presets differ from one another, so at most one branch matches and at most one
        // button ends up selected; any other combination leaves all four unselected.
        if (values[0] == PRESET1_VALUES[0] &&
            values[1] == PRESET1_VALUES[1] &&
            values[2] == PRESET1_VALUES[2]) {
                PresetIcons.applySelectedIcon(preset1Button);
                PresetIcons.applyUnselectedIcon(preset2Button);
                PresetIcons.applyUnselectedIcon(preset3Button);
                PresetIcons.applyUnselectedIcon(preset4Button);
        } else if (values[0] == PRESET2_VALUES[0] &&
                   values[1] == PRESET2_VALUES[1] &&
                   values[2] == PRESET2_VALUES[2]) {
                PresetIcons.applySelectedIcon(preset2Button);
                PresetIcons.applyUnselectedIcon(preset1Button);
                PresetIcons.applyUnselectedIcon(preset3Button);
                PresetIcons.applyUnselectedIcon(preset4Button);
        } else if (values[0] == PRESET3_VALUES[0] &&
                   values[1] == PRESET3_VALUES[1] &&
                   values[2] == PRESET3_VALUES[2]) {
                PresetIcons.applySelectedIcon(preset3Button);
                PresetIcons.applyUnselectedIcon(preset1Button);
                PresetIcons.applyUnselectedIcon(preset2Button);
                PresetIcons.applyUnselectedIcon(preset4Button);
        } else if (values[0] == PRESET4_VALUES[0] &&
                   values[1] == PRESET4_VALUES[1] &&
                   values[2] == PRESET4_VALUES[2]) {
                PresetIcons.applySelectedIcon(preset4Button);
                PresetIcons.applyUnselectedIcon(preset1Button);
                PresetIcons.applyUnselectedIcon(preset2Button);
                PresetIcons.applyUnselectedIcon(preset3Button);
        } else {
                PresetIcons.applyUnselectedIcon(preset4Button);
                PresetIcons.applyUnselectedIcon(preset1Button);
                PresetIcons.applyUnselectedIcon(preset2Button);
                PresetIcons.applyUnselectedIcon(preset3Button);
        }
    }

    /** checks if {@link EqualizerSeekBar#getBubbleValue()} match given array */
    private boolean matchesPreset(Integer[] preset){
        return bar1.getBubbleValue() == preset[0] &&
               bar2.getBubbleValue() == preset[1] &&
               bar3.getBubbleValue() == preset[2];
    }

    /** Applies equalizer levels and positions to the {@link EqualizerView} */
    private void applyEqualizerLevels() {

        // Each pair is [x, offset] as built in onProgressChanged.
        Integer[] bar1Data = bar1Position.b();
        Integer[] bar2Data = bar2Position.b();
        Integer[] bar3Data = bar3Position.b();

        // Nothing is drawn until all three holders return an array, so the first bars to report do
        // not produce a partial wave.
        if (bar1Data != null && bar2Data != null && bar3Data != null) {
            equalizerView.buildWave(bar1Data[0], bar1Data[1], bar2Data[0], bar2Data[1], bar3Data[0], bar3Data[1]);
        }
    }

    /** After 100ms, refreshes the bar positions and sets up the help overlay */
    private void showHelpOverlay() {
        // Posted on the main looper, so the body runs on the UI thread after the 100 ms delay,
        // later than the pre-draw pass that calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bar1Position.a();
                bar2Position.a();
                bar3Position.a();

                // The tip list is rebuilt on each click, anchoring the three band tips on the help
                // pointers aligned by alignViewToThumb and the last tip on the presets bar.
                setHelpIconListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<HelpOverlayTip> listOfTips = new ArrayList<>();
                        listOfTips.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_equaliser_bass_title), getContentView().getResources().getString(R.string.help_equaliser_bass_text), help1Pointer));
                        listOfTips.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_equaliser_middle_title), getContentView().getResources().getString(R.string.help_equaliser_middle_text), help2Pointer));
                        listOfTips.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_equaliser_treble_title), getContentView().getResources().getString(R.string.help_equaliser_treble_text), help3Pointer));
                        listOfTips.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_equaliser_presets_title), getContentView().getResources().getString(R.string.help_equaliser_presets_text), presetsBar));
                        dialogHolder.showHelp(v, listOfTips);
                        dialogHolder.toggleVisibility();
                    }
                });
                host.getFinetuningState().a();
            }
        }, 100);
    }

    /**
     * All three position observers do the same thing; separate instances let each holder get and
     * release its own one in onStartScreen and onStopScreen.
     */
    g.a bar1PositionObserver = new g.a(){
        @Override
        public void a(g sender, int propertyId) {
            applyEqualizerLevels();
       }
    };

    g.a bar2PositionObserver = new g.a(){
        @Override
        public void a(g sender, int propertyId) {
            applyEqualizerLevels();
        }
    };

    g.a bar3PositionObserver = new g.a(){
        @Override
        public void a(g sender, int propertyId) {
            applyEqualizerLevels();
        }
    };

    g.a presetValuesObserver = new g.a(){
        @Override
        public void a(g sender, int propertyId) {
            // The sender is cast to an Integer array holder, so this observer must only be given
            // to holders of that type, such as presetValues.
            Integer[] values = ((h<Integer[]>)sender).b();

            // Button highlighting is refreshed for every new array, whatever its source.
            updatePresetButtons(values);

            if (userChanging) {
                // Unboxes the values into an int array because the host's finetuning calls take
                // primitive ints.
                int[] intArray = new int[values.length];
                for (int i = 0; i < intArray.length; i++) {
                    intArray[i] = values[i];
                }
                host.setFinetuning(intArray);

                // Cleared before the state update so that, if that update comes back through
                // valuesObserver into this observer, the values are not written to the host a
                // second time.
                userChanging = false;

                host.getFinetuningState().a(FinetuningUtils.fromArray(intArray));
            }
        }
    };

    private final View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before the presetValues update so presetValuesObserver treats the new values as
            // a user change and writes them to the host.
            userChanging = true;

            int id = v.getId();
            switch (id) {
                case R.id.btn_preset1:
                    presetValues.a(PRESET1_VALUES);
                    break;
                case R.id.btn_preset2:
                    presetValues.a(PRESET2_VALUES);
                    break;
                case R.id.btn_preset3:
                    presetValues.a(PRESET3_VALUES);
                    break;
                case R.id.btn_preset4:
                    presetValues.a(PRESET4_VALUES);
                    break;
                // An unknown id leaves presetValues as it was, yet the bars are still reset to it
                // and the usage counter still grows.
                default:
                    break;
            }
            // sets the seekBars, and their bubbles, to the selected preset values
            bar1.setBandValue(presetValues.b()[0],true);
            // The bars are set from presetValues rather than the preset constant, so every branch,
            // including default, uses one code path.
            bar2.setBandValue(presetValues.b()[1],true);
            bar3.setBandValue(presetValues.b()[2],true);
            recordPresetUsed();
        }
    };

    private void recordPresetUsed() {
        SharedPreferences prefs = DorneviaBeyondApp.getInstance().getSharedPreferences(UiUtils.PREFS_NAME, android.content.Context.MODE_PRIVATE);

        // A running total kept in the app's private preferences; e.g. a stored 4 becomes 5, is
        // sent as "5" and is then saved.
        int presetsUsed = prefs.getInt("presets_used_key", 0);
        presetsUsed++;

        FalconEvent.eqPresetUsed(String.valueOf(presetsUsed)).track();

        Logger.logDebug(TAG7, "sendNoOfPresetUsedTrackingEvent() | presetsUsed = " + presetsUsed);

        // apply writes the new count in the background, so a read straight after this call still
        // sees the value in memory.
        prefs.edit().putInt("presets_used_key", presetsUsed).apply();
    }

    /** sends current tracking event on screen exit */
    private void trackPresetOnLeave() {
        // Stays empty when the bars match none of the four presets.
        String preset = "";

        if(matchesPreset(PRESET1_VALUES)){
            preset = "preset1";
        } else if(matchesPreset(PRESET2_VALUES)){
            preset = "preset2";
        } else if(matchesPreset(PRESET3_VALUES)){
            preset = "preset3";
        } else if(matchesPreset(PRESET4_VALUES)){
            preset = "preset4";
        }

        // don't send event if it's custom
        if (!preset.isEmpty()) {
            // Looks up a readable program name from the currently selected program state for the
            // event.
            String programName = ProgramResources.getProgramDescription(host.getBaseContext(), host.getSelectedProgramState().b());

            FalconEvent.eqLeftScreen(preset, programName).track();

            Logger.logDebug(TAG7, "sendEqualizerPresetSelectedOnLeaveTrackingEvent() | preset = " + preset + ";  programName = " + programName);
        }
    }

    @Override
    public void onStartScreen() {
        // Attaching the observers first means presetValues and the position holders have their
        // listeners before any bar is set below.
        showTitleFromResource(true, R.string.advancedsound_finetuning);

        // initialize listeners
        bar1Position.a(bar1PositionObserver);
        bar2Position.a(bar2PositionObserver);
        bar3Position.a(bar3PositionObserver);

        host.getVisibleState().a(visibilityListener);

        presetValues.a(presetValuesObserver);

        // get references to views
        equalizerView = (EqualizerView) host.findViewById(R.id.view_equalizer);
        // Reads the accent colour through the activity's resources with a null theme.
        equalizerView.setColour(((Activity)host).getResources().getColor(R.color.colorAccent,null));
        bar1 = (EqualizerSeekBar) host.findViewById(R.id.bar1);
        bar2 = (EqualizerSeekBar) host.findViewById(R.id.bar2);
        bar3 = (EqualizerSeekBar) host.findViewById(R.id.bar3);

        bar1.setOnSeekBarChangeListener(this);
        bar2.setOnSeekBarChangeListener(this);
        bar3.setOnSeekBarChangeListener(this);

        bar1Status = (TextView) host.findViewById(R.id.txt_bar1Status);
        bar2Status = (TextView) host.findViewById(R.id.txt_bar2Status);
        bar3Status = (TextView) host.findViewById(R.id.txt_bar3Status);

        bar1Name = (TextView) host.findViewById(R.id.txt_bar1Name);
        bar2Name = (TextView) host.findViewById(R.id.txt_bar2Name);
        bar3Name = (TextView) host.findViewById(R.id.txt_bar3Name);

        help1Pointer = host.findViewById(R.id.help_bar1Pointer);
        help2Pointer = host.findViewById(R.id.help_bar2Pointer);
        help3Pointer = host.findViewById(R.id.help_bar3Pointer);

        preset1Button = (ImageView) host.findViewById(R.id.btn_preset1);
        preset2Button = (ImageView) host.findViewById(R.id.btn_preset2);
        preset3Button = (ImageView) host.findViewById(R.id.btn_preset3);
        preset4Button = (ImageView) host.findViewById(R.id.btn_preset4);

        // Each button is tagged with its preset drawable id before PresetIcons is first applied to
        // it.
        preset1Button.setTag(R.drawable.ic_equalizer_preset1);
        preset2Button.setTag(R.drawable.ic_equalizer_preset2);
        preset3Button.setTag(R.drawable.ic_equalizer_preset3);
        preset4Button.setTag(R.drawable.ic_equalizer_preset4);

        PresetIcons.applyUnselectedIcon(preset1Button);
        PresetIcons.applyUnselectedIcon(preset2Button);
        PresetIcons.applyUnselectedIcon(preset3Button);
        PresetIcons.applyUnselectedIcon(preset4Button);

        preset1Button.setOnClickListener(presetClickListener);
        preset2Button.setOnClickListener(presetClickListener);
        preset3Button.setOnClickListener(presetClickListener);
        preset4Button.setOnClickListener(presetClickListener);

        presetsBar = host.findViewById(R.id.presets_bar);

        dialogHolder = (DialogHolderFragment) host.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
        dialogHolder.hideImmediately();

        // Runs once, at the first pre-draw after layout, when the measured sizes the alignment
        // needs are known.
        bar1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // match the height of equalizerView to the bar's width
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)equalizerView.getLayoutParams();
                // The bar's width is used as the wave view's height, so the wave spans the same
                // length as the track.
                layoutParams.height = bar1.getMeasuredWidth();
                equalizerView.setLayoutParams(layoutParams);

                alignViewToThumb(bar1, bar1Status);
                alignViewToThumb(bar2, bar2Status);
                alignViewToThumb(bar3, bar3Status);

                alignViewToThumb(bar1, bar1Name);
                alignViewToThumb(bar2, bar2Name);
                alignViewToThumb(bar3, bar3Name);

                alignViewToThumb(bar1, help1Pointer);
                alignViewToThumb(bar2, help2Pointer);
                alignViewToThumb(bar3, help3Pointer);

                // Restores the last known band values without the true flag the other setBandValue
                // calls pass.
                bar1.setBandValue(bar1Bubble.b(), false);
                bar2.setBandValue(bar2Bubble.b(), false);
                bar3.setBandValue(bar3Bubble.b(), false);

                showHelpOverlay();
                // The listener removes itself so the resize and alignment run only once; returning
                // false cancels this draw pass so the next one uses the new layout.
                bar1.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // From here on, finetuning changes from the host reach the bars through valuesObserver.
        host.getFinetuningState().a(valuesObserver);

        host.getSelectedProgramState().a(blurResultListener);

        // Sets the background at once for the program selected on entry; blurResultListener is
        // given the state for later changes.
        setBackgroundBlur(host.getSelectedProgramState().b(), false, null);

        ViewAnimations.alphaIn(host.findViewById(R.id.equalizerItemsHolder));
    }

    @Override
    public void onStopScreen() {
        // log preset on leaving screen
        trackPresetOnLeave();
        // release listeners

        bar1Position.b(bar1PositionObserver);
        bar2Position.b(bar2PositionObserver);
        bar3Position.b(bar3PositionObserver);

        presetValues.b(presetValuesObserver);

        host.getSelectedProgramState().b(blurResultListener);
        host.getFinetuningState().b(valuesObserver);

        host.getVisibleState().b(visibilityListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // get values of where central pointer is in reference to the relation to the track
        int distanceToTrackStart = seekBar.getThumb().getBounds().centerX();
        // Together with the next line this is half the width minus the thumb centre; e.g. width
        // 400 and centre 150 give 400 - 150 - 200 = 50, and a thumb past the middle gives a
        // negative value.
        int distanceToTrackEnd = seekBar.getMeasuredWidth() - distanceToTrackStart;
        distanceToTrackEnd-=seekBar.getMeasuredWidth()/2;

        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        int linePosition = location[0];

        // A new array is built on every call, so each holder gets its own pair rather than a
        // shared one.
        Integer[] seekBarPart = {linePosition + seekBar.getThumb().getBounds().centerY(), distanceToTrackEnd};

        if (seekBar.equals(bar1)) {
            bar1Position.a(seekBarPart);
            updateBubbleLabel(bar1,bar1Status);
            bar1Bubble.a(bar1.getBubbleValue());
        } else if (seekBar.equals(bar2)) {
            bar2Position.a(seekBarPart);
            updateBubbleLabel(bar2,bar2Status);
            bar2Bubble.a(bar2.getBubbleValue());
        } else if (seekBar.equals(bar3)) {
            bar3Position.a(seekBarPart);
            updateBubbleLabel(bar3,bar3Status);
            bar3Bubble.a(bar3.getBubbleValue());
        }

        // adjust preset buttons when user changes values
        if(fromUser){
            updatePresetButtons(new Integer[]{bar1.getBubbleValue(),bar2.getBubbleValue(),bar3.getBubbleValue()});
        }

        trackBarChange(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the coming values as the user's so presetValuesObserver writes them to the host
        // when the drag ends.
        userChanging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        EqualizerSeekBar bar = (EqualizerSeekBar) seekBar;
        // Snaps the bar to its bubble value once the drag ends.
        bar.setBandValue(bar.getBubbleValue(),true);

        // All three current values are sent, not just the dragged bar's, so presetValuesObserver
        // sees the full setting.
        presetValues.a(new Integer[] {bar1.getBubbleValue(), bar2.getBubbleValue(), bar3.getBubbleValue()});
    }

    /**
     * Public so it can be given to the host's finetuning state; it takes the host's three values
     * as the new band setting.
     */
    public g.a valuesObserver = new g.a() {
        @Override
        public void a(g sender, int propertyId) {
            // The sender is cast to a Finetuning holder, so this observer only fits such a holder.
            Finetuning finetuning = ((h<Finetuning>)sender).b();

            // userChanging is not set here, so presetValuesObserver updates the buttons without
            // writing the same values back to the host.
            presetValues.a(new Integer[]{finetuning.first, finetuning.second, finetuning.third});

            // The bars are set after presetValues, so their progress callbacks see the new values
            // already in place.
            bar1.setBandValue(presetValues.b()[0], true);
            bar2.setBandValue(presetValues.b()[1], true);
            bar3.setBandValue(presetValues.b()[2], true);
        }
    };
}
