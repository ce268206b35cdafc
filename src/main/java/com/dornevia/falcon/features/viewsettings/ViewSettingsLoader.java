/*
 * Shows a read-only summary of one program's sound settings. onStartScreen reads the program from
 * the host intent, binds the summary views and passes dataListener to a() on the device state;
 * onStopScreen passes the same listener to b(). Each callback takes the observable's current value
 * as soundState, makes the container visible and redraws every section: header, based-on text,
 * volume, surroundings, sound mixer and tone values. program stays fixed for the screen's life,
 * while soundState is replaced on each callback.
 */
package com.dornevia.falcon.features.viewsettings;

import android.a.g;
import android.a.h;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.ProgramMode;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.ProgramFactory;
import com.dornevia.falcon.ui.FocusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;

public class ViewSettingsLoader extends BaseScreen {

    /**
     * The host cast once in the constructor; constructing this loader with an activity that is not
     * a FeatureActivity throws ClassCastException.
     */
    private final FeatureActivity activity;
    /**
     * Set in onStartScreen before dataListener is handed over, which the callback relies on
     * because every update reads it.
     */
    private ProgramSettings program;
    /**
     * Null until the first callback; the volume, surroundings, mixer and tone updates read it.
     */
    private com.dornevia.falcon.service.rssi.ProgramSettings soundState;
    /**
     * Redraws every section from the full current value on each notification, rather than only
     * what changed.
     */
    g.a dataListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            // The observable's value must be the service's view settings or this cast throws.
            soundState = (com.dornevia.falcon.service.rssi.ProgramSettings) ((h) observable).b();

            // Focus comes from the program code, not from soundState, so it is the same on every
            // notification.
            final boolean isFocus = ProgramId.fromCode(program.getProgramCode()).isFocus();

            settingsContainer.setVisibility(View.VISIBLE);
            // Runs on every notification, so the header's pop-in animation replays each time the
            // sound state changes.
            updateProgramHeader();
            updateBasedOnText(isFocus);
            updateVolumeValues();
            updateSurroundings();
            updateSoundMixer();
            updateToneValues();
        }
    };


    /**
     * Summary views, bound by id from the host activity in onStartScreen.
     */
    private LinearLayout settingsContainer;
    private ImageView programImage;
    private TextView programName;
    private TextView basedOnValue;
    private TextView volumeValue;
    private LinearLayout leftRightLayout;
    private TextView volumeRightValue;
    private TextView volumeLeftValue;
    private ImageView muteImage;
    private LinearLayout surroundingsLayout;
    private TextView surroundingsValue;
    private LinearLayout mixerLayout;
    private TextView mixerValue;
    private TextView bassValueView;
    private TextView middleValueView;
    private TextView trebleValueView;

    public ViewSettingsLoader(BaseActivity hostActivity, int screenId, ScreenFragment contentView) {
        super(hostActivity, screenId, contentView);
        activity = (FeatureActivity) hostActivity;
        blurButtons = true;
    }

    // ---------------------------------------- PUBLIC METHODS ---------------------------------------

    /**
     * Loads the given fragment into the host activity's placeholder view.
     *
     * @param activity       hostActivity
     * @param idRes          screen ID
     * @param screenFragment fragment to load into view
     */
    public static void show(BaseActivity activity, int idRes, ScreenFragment screenFragment) {
        // A fresh loader is attached before the fragment is added; ViewSettingsFragment.setScreen
        // just stores it.
        screenFragment.setScreen(new ViewSettingsLoader(activity, idRes, screenFragment));
        // Uses the same "vm_fragment" tag as the other screens' show methods;
        // commitAllowingStateLoss accepts the add even after the host has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, screenFragment, "vm_fragment").commitAllowingStateLoss();
    }

    @Override
    public void onStartScreen() {

        showTitleFromResource(true, R.string.programs_edit_soundsettings_title);

        // Initialize data
        program = (ProgramSettings) activity.getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");
        // Requires the intent to carry the program under the key above; its legacy level is handed
        // to the host as the sound mixer level before any sound-state notification arrives.
        activity.setSoundMixerLevel(program.getLegacyLevel());

        // Bind ViewSettingsFragment views
        settingsContainer = (LinearLayout) activity.findViewById(R.id.view_settings_container_linear_layout);
        // Every lookup goes through the host activity, so the fragment layout must already be
        // attached when onStartScreen runs.
        programImage = (ImageView) activity.findViewById(R.id.selected_program_image_view);
        programName = (TextView) activity.findViewById(R.id.selected_program_text_view);
        basedOnValue = (TextView) activity.findViewById(R.id.based_on_value_text_view);
        volumeValue = (TextView) activity.findViewById(R.id.volume_value_text_view);
        leftRightLayout = (LinearLayout) activity.findViewById(R.id.left_right_linear_layout);
        volumeRightValue = (TextView) activity.findViewById(R.id.volume_right_value_text_view);
        volumeLeftValue = (TextView) activity.findViewById(R.id.volume_left_value_text_view);
        muteImage = (ImageView) activity.findViewById(R.id.mute_image_view);
        surroundingsLayout = (LinearLayout) activity.findViewById(R.id.surroundings_linear_layout);
        surroundingsValue = (TextView) activity.findViewById(R.id.surroundings_value_text_view);
        mixerLayout = (LinearLayout) activity.findViewById(R.id.sound_mixer_linear_layout);
        mixerValue = (TextView) activity.findViewById(R.id.sound_mixer_value_text_view);
        bassValueView = (TextView) activity.findViewById(R.id.bass_value_text_view);
        middleValueView = (TextView) activity.findViewById(R.id.middle_value_text_view);
        trebleValueView = (TextView) activity.findViewById(R.id.treble_value_text_view);

        // Listen to sound state
        activity.getDeviceState().a(dataListener);
    }

    @Override
    public void onStopScreen() {
        // Passes the same dataListener to b() that onStartScreen passed to a(), pairing each start
        // with a stop.
        activity.getDeviceState().b(dataListener);
    }

    /**
     * Describes the program this one is based on. For a focus program it builds a ProgramSettings
     * from the factory's device program, copying its smart-speak values, its program key as legacy
     * level and its icon as legacy index; if the factory returns null, the description comes from
     * an empty ProgramSettings. For any other program, the host looks up the program by the same
     * code.
     */
    private void updateBasedOnText(final boolean isFocus) {
        ProgramSettings basedOnProgramSettings = new ProgramSettings();
        if (isFocus) {
            DeviceProgram devicePrograms = ProgramFactory.createProgram(program.getProgramCode());
            if (devicePrograms != null) {
                basedOnProgramSettings.setSmartSpeakA(devicePrograms.getSmartSpeakA());
                basedOnProgramSettings.setSmartSpeakB(devicePrograms.getSmartSpeakB());
                basedOnProgramSettings.setLegacyLevel(devicePrograms.getProgramKey());
                basedOnProgramSettings.setLegacyIndex(devicePrograms.getIcon());
            }
        } else {
            basedOnProgramSettings = activity.findProgramById(program.getProgramCode());
        }

        basedOnValue.setText(ProgramResources.getProgramDescription(activity.getBaseContext(), basedOnProgramSettings));
    }

    /**
     * Blurs the container background for the program, then resets image and name to zero scale
     * before popIn, so each call replays the entrance animation from nothing.
     */
    private void updateProgramHeader() {
        blurProgramBackground(program, R.id.view_settings_container_linear_layout);
        // The drawable depends on the ConnectionState from the host as well as on the program.
        Drawable programDrawable = FocusDrawables.getProgramDrawable(activity.getBaseContext(), program, activity.getConnectionState().b());
        programImage.setScaleX(0);
        programImage.setScaleY(0);
        programImage.setImageDrawable(programDrawable);
        ViewAnimations.popIn(programImage);

        programName.setScaleX(0);
        programName.setScaleY(0);
        programName.setText(ProgramResources.getProgramDescription(activity.getBaseContext(), program));
        ViewAnimations.popIn(programName);
    }

    /**
     * Picks one of three displays from the connection state: a single mute icon, one shared
     * volume, or separate left and right values. Primary fills the left side and secondary the
     * right. Indices are shown 1-based, so index 4 displays "5". A side that is absent keeps index
     * -1 and mute false, and would display "0".
     */
    private void updateVolumeValues() {
        int primaryVolume = -1;
        int secondaryVolume = -1;

        final ConnectionState connectionState = activity.getConnectionState().b();
        boolean primaryMute = false;
        boolean secondaryMute = false;

        // Here isEnabled() on a side is taken as that side's mute flag.
        if (soundState.getPrimary() != null) {
            primaryMute = soundState.getPrimary().isEnabled();
            primaryVolume = soundState.getPrimary().getIndex();
        }

        if (soundState.getSecondary() != null) {
            secondaryMute = soundState.getSecondary().isEnabled();
            secondaryVolume = soundState.getSecondary().getIndex();
        }

        // A ConnectionState value not listed below matches no case and leaves the volume views
        // unchanged.
        switch (connectionState) {
            case TwoOfTwo:

                // Muted on both sides
                if (program.isSynced() && primaryMute && secondaryMute) {

                    // Mute only counts when the program is synced; an unsynced program goes on to
                    // the volume comparison even if both sides report mute.
                    muteImage.setVisibility(View.VISIBLE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.GONE);

                } else if (primaryVolume == secondaryVolume) {  // Equal volume on both sides

                    // Example: both indices 7 show a single "8".
                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.VISIBLE);
                    volumeValue.setText(String.valueOf(primaryVolume + 1));

                } else {  // Not equal volume on both sides. Still might be muted on either side in sync mode.

                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.VISIBLE);
                    volumeValue.setVisibility(View.GONE);

                    // Example: primary 3 and secondary 6 show left "4" and right "7", and "muted"
                    // replaces the number on a synced side that reports mute.
                    if (program.isSynced() && secondaryMute) {
                        volumeRightValue.setText(R.string.advancedsound_balance_muted);
                    } else {
                        volumeRightValue.setText(String.valueOf(secondaryVolume + 1));
                    }

                    if (program.isSynced() && primaryMute) {
                        volumeLeftValue.setText(R.string.advancedsound_balance_muted);
                    } else {
                        volumeLeftValue.setText(String.valueOf(primaryVolume + 1));
                    }
                }
                break;
            // Right is fixed to the unknown label and left shows the primary side; RightOfTwo
            // below is the mirror image, using the secondary side.
            case LeftOfTwo:

                muteImage.setVisibility(View.GONE);
                leftRightLayout.setVisibility(View.VISIBLE);
                volumeValue.setVisibility(View.GONE);

                volumeRightValue.setText(R.string.batterystatus_unknown);
                if (program.isSynced() && primaryMute) {
                    volumeLeftValue.setText(R.string.advancedsound_balance_muted);
                } else {
                    volumeLeftValue.setText(String.valueOf(primaryVolume + 1));
                }
                break;
            case RightOfTwo:

                muteImage.setVisibility(View.GONE);
                leftRightLayout.setVisibility(View.VISIBLE);
                volumeValue.setVisibility(View.GONE);

                volumeLeftValue.setText(R.string.batterystatus_unknown);
                if (program.isSynced() && secondaryMute) {
                    volumeRightValue.setText(R.string.advancedsound_balance_muted);
                } else {
                    volumeRightValue.setText(String.valueOf(secondaryVolume + 1));
                }
                break;
            // With a single side, one value is shown, or the mute icon when the program is synced
            // and that side reports mute; LeftOfOne uses the primary values and RightOfOne the
            // secondary.
            case LeftOfOne:

                if (program.isSynced() && primaryMute) {

                    muteImage.setVisibility(View.VISIBLE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.GONE);

                } else {

                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.VISIBLE);
                    volumeValue.setText(String.valueOf(primaryVolume + 1));
                }
                break;
            case RightOfOne:

                if (program.isSynced() && secondaryMute) {

                    muteImage.setVisibility(View.VISIBLE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.GONE);
                } else {

                    muteImage.setVisibility(View.GONE);
                    leftRightLayout.setVisibility(View.GONE);
                    volumeValue.setVisibility(View.VISIBLE);
                    volumeValue.setText(String.valueOf(secondaryVolume + 1));
                }
                break;
        }
    }

    /**
     * Bass, middle and treble show soundState's offset, length and width as raw numbers, with none
     * of the +1 shift applied to volume indices.
     */
    private void updateToneValues() {
        bassValueView.setText(String.valueOf(soundState.getOffset()));
        middleValueView.setText(String.valueOf(soundState.getLength()));
        trebleValueView.setText(String.valueOf(soundState.getWidth()));
    }

    /**
     * Shown only for an unsynced program whose two sides both report enabled, and then always with
     * the surroundings-off text. Unlike updateVolumeValues, it calls getPrimary() and
     * getSecondary() without a null check, so both must be present.
     */
    private void updateSurroundings() {

        if (!program.isSynced() && soundState.getPrimary().isEnabled() && soundState.getSecondary().isEnabled()) {
            surroundingsLayout.setVisibility(View.VISIBLE);
            surroundingsValue.setText(R.string.advancedsound_mixer_surroundings_off);
        } else {
            surroundingsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Height 50 is the neutral point. Below it the row shows more surroundings, above it the Zen
     * text for Zen mode or the other text otherwise, and exactly 50 keeps the equal text.
     * Examples: 30 gives surroundings-more, 70 in Zen gives zen-more.
     */
    private void updateSoundMixer() {

        // The mixer row appears only when program.isEnabled() is true; otherwise it is hidden
        // whatever the height.
        if (program.isEnabled()) {

            mixerLayout.setVisibility(View.VISIBLE);

            int mixerLevel = R.string.advancedsound_mixer_equal;
            int dinamicBallancePosition = soundState.getHeight();

            if (dinamicBallancePosition < 50) {  // More environment
                mixerLevel = R.string.advancedsound_mixer_surroundings_more;
            } else if (dinamicBallancePosition > 50) {  // Less environment
                if (program.getProgramMode() == ProgramMode.Zen) {
                    mixerLevel = R.string.advancedsound_mixer_zen_more;
                } else {
                    mixerLevel = R.string.advancedsound_mixer_mt_more;
                }
            }

            mixerValue.setText(mixerLevel);

        } else {
            mixerLayout.setVisibility(View.GONE);
        }
    }
}
