/*
 * Runs the sound mixer screen: a seek bar with two fading end icons, a volume meter bar and a help
 * overlay. onStartScreen finds the views, copies the activity's left and right volumes into
 * leftLevel and rightLevel, finds the VolumeMeterBarFragment inside the vm_fragment fragment and
 * hands its listeners to a(...) on the activity's states; onStopScreen hands the same listeners to
 * b(...). Meter changes reach onVolumeChanged, which spreads the level over the sides in
 * updateLevels and sends both to the activity's setVolume. Seek bar drags go to createPhotoFile
 * and the sound mixer state, and updateModeText decides from the program mode whether the seek bar
 * is live or greyed out.
 */
package com.dornevia.falcon.features.soundmixer;

import android.a.g;
import android.a.h;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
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
import com.dornevia.falcon.controls.soundmixer.SoundMixerSeekBar;
import com.dornevia.falcon.controls.volumecontrol.VolumeChangeListener;
import com.dornevia.falcon.controls.volumecontrol.VolumeMeterBarFragment;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.StatusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class SoundMixerFeature extends BaseScreen implements SeekBar.OnSeekBarChangeListener, VolumeChangeListener
{
    private View volumeTitle;
    private TextView telecoilText;
    private TextView surroundingsText;
    private TextView soundMixerText;
    private View helpPointer;
    private SoundMixerSeekBar seekBar;
    private ImageView maxIcon;
    private ImageView minIcon;
    private VolumeMeterBarFragment volumeMeterFragment;
    private final String tag = getClass().getSimpleName();
    /**
     * Local side levels: null marks a side left out, since updateLevels nulls the unused side for
     * one-sided states and onVolumeChanged then sends that side as -1.
     */
    private final h<Integer> leftLevel = new h<>();
    private final h<Integer> rightLevel = new h<>();
    /**
     * Attached to the connection state; each callback calls readVolumes on the activity.
     */
    private final g.a usedListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            ((FeatureActivity) hostActivity).readVolumes();
        }
    };

    public SoundMixerFeature(BaseActivity hostActivity, int resourceId, ScreenFragment screenFragment)
    {
        super(hostActivity, resourceId, screenFragment);
        // The FeatureActivity cast fails with ClassCastException for any other host.
        this.hostActivity = (FeatureActivity) hostActivity;
        this.blurButtons = false;
    }

    // With both sides connected the new level goes to the louder side and the other side keeps its offset
    private void updateLevels(int progress)
    {
        // A null level counts as 0 when the two sides are compared.
        int visibilityLeft = leftLevel.b() != null ? leftLevel.b() : 0;
        int visibilityRight = rightLevel.b() != null ? rightLevel.b() : 0;
        // Example with both connected: left 30, right 20 and progress 40 set left to 40 and right
        // to 40 - 10 = 30; progress 5 gives right 5 - 10 = -5, clamped to 0, so the offset is not
        // kept near the bottom. Equal levels both take the progress.
        if (ConnectionState.TwoOfTwo == ((FeatureActivity) this.hostActivity).getConnectionState().b())
        {
            if (visibilityLeft == visibilityRight)
            {
                leftLevel.a(progress);
                rightLevel.a(progress);
            }
            else if (visibilityLeft > visibilityRight)
            {
                leftLevel.a(progress);
                int offset = visibilityLeft - visibilityRight;
                int value = leftLevel.b() - offset;
                value = value >= 0 ? value : 0;
                rightLevel.a(value);
            }
            else if (visibilityRight > visibilityLeft)
            {
                rightLevel.a(progress);
                int offset = visibilityRight - visibilityLeft;
                int value = rightLevel.b() - offset;
                value = value >= 0 ? value : 0;
                leftLevel.a(value);
            }
        }
        else if (ConnectionState.LeftOfTwo == ((FeatureActivity) hostActivity).getConnectionState().b() ||
                ConnectionState.LeftOfOne == ((FeatureActivity) hostActivity).getConnectionState().b())
        {
            // One-sided states give the progress to that side alone and set the other to null; any
            // other state, null included, leaves both levels unchanged.
            leftLevel.a(progress);
            rightLevel.a((Integer) null);
        }
        else if (ConnectionState.RightOfTwo == ((FeatureActivity) hostActivity).getConnectionState().b() ||
                ConnectionState.RightOfOne == ((FeatureActivity) hostActivity).getConnectionState().b())
        {
            rightLevel.a(progress);
            leftLevel.a((Integer) null);
        }
    }

    public static void show(BaseActivity hostActivity, int fragmentContainerId, ScreenFragment screenFragment)
    {
        // Same binding and add as the sound menu; the vm_fragment tag used here is the one
        // onStartScreen looks up to reach the volume meter.
        screenFragment.setScreen(new SoundMixerFeature(hostActivity, fragmentContainerId, screenFragment));
        hostActivity
                .getSupportFragmentManager()
                .beginTransaction().add(R.id.placeholder, screenFragment, "vm_fragment")
                .commitAllowingStateLoss();
    }

    private void updateModeText(ProgramSettings mode)
    {
        // A null program leaves the controls and text as they are.
        if (mode != null)
        {

            // MT always enables the seek bar, Zen enables it only while the program is enabled,
            // and Standard disables it and clears the text; any mode not listed changes nothing.
            switch (mode.getProgramMode())
            {
                case MT:
                    enableControls();
                    telecoilText.setText(R.string.advancedsound_mixer_mt);
                    break;
                case Zen:
                    if (mode.isEnabled())
                    {
                        enableControls();
                        telecoilText.setText(R.string.advancedsound_mixer_zen);
                    }
                    else
                    {
                        disableControls();
                        telecoilText.setText("");
                    }
                    break;
                case Standard:
                    disableControls();
                    telecoilText.setText("");
                    break;
            }
        }
    }

    private void setVolumeProgress(int progress)
    {
        // Each end icon fades as the thumb moves away from it. Example: progress 20 gives max
        // alpha (120 - 20) / 100 = 1.0 and min alpha (20 + 20) / 100 = 0.4; at 50 both are 0.7.
        float maxAlpha = ((float) 120 - progress) / 100;
        float minAlpha = ((float) 20 + progress) / 100;
        maxIcon.setAlpha(maxAlpha);
        minIcon.setAlpha(minAlpha);
        seekBar.setProgress(progress);
    }

    private void disableControls()
    {
        seekBar.setEnabled(false);
        // Dropping the listener keeps a disabled seek bar from reporting progress; enableControls
        // attaches this screen again.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setThumb(null);
        // Background and progress drawables are swapped, and the drawable id in use is also stored
        // as a keyed tag on the seek bar.
        seekBar.setBackground(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_background, null));
        seekBar.setProgressDrawable(null);
        seekBar.setTag(R.drawable.volume_control_background, R.drawable.volume_control_background);
        maxIcon.setImageDrawable(StatusDrawables.getSoundMixerDisabledIcon(hostActivity.getBaseContext(), R.drawable.sound_mixer_max_min));
        minIcon.setImageDrawable(StatusDrawables.getSoundMixerDisabledIcon(hostActivity.getBaseContext(), R.drawable.sound_mixer_min_max));
        telecoilText.setTextColor(hostActivity.getBaseContext().getResources().getColor(R.color.volume_meter_bar_normal, null));
        surroundingsText.setTextColor(hostActivity.getBaseContext().getResources().getColor(R.color.volume_meter_bar_normal, null));
        soundMixerText.setTextColor(hostActivity.getBaseContext().getResources().getColor(R.color.volume_meter_bar_normal, null));
    }

    private void enableControls()
    {
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setThumb(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.volume_control_thumb, null));
        seekBar.setProgressDrawable(hostActivity.getBaseContext().getResources().getDrawable(R.drawable.sound_mixer_progress, null));
        seekBar.setBackground(null);
        seekBar.setTag(R.drawable.sound_mixer_progress, R.drawable.sound_mixer_progress);
        maxIcon.setImageDrawable(StatusDrawables.getSoundMixerEnabledIcon(hostActivity.getBaseContext(), R.drawable.sound_mixer_max_min));
        minIcon.setImageDrawable(StatusDrawables.getSoundMixerEnabledIcon(hostActivity.getBaseContext(), R.drawable.sound_mixer_min_max));
        telecoilText.setTextColor(hostActivity.getBaseContext().getResources().getColor(R.color.volume_meter_bar_text, null));
        surroundingsText.setTextColor(hostActivity.getBaseContext().getResources().getColor(R.color.volume_meter_bar_text, null));
        soundMixerText.setTextColor(hostActivity.getBaseContext().getResources().getColor(R.color.volume_meter_bar_text, null));
    }

    @Override
    public void onStartScreen()
    {
        showTitleFromResource(true, R.string.advancedsound_mixer);
        telecoilText = (TextView) hostActivity.findViewById(R.id.txt_Telecoil);
        surroundingsText = (TextView) hostActivity.findViewById(R.id.txt_Surroundings);
        soundMixerText = (TextView) hostActivity.findViewById(R.id.txt_soundMixer);
        seekBar = (SoundMixerSeekBar) hostActivity.findViewById(R.id.sb_sound_mixer);
        // The listener attached here may be dropped again by disableControls when updateModeText
        // runs further down.
        seekBar.setOnSeekBarChangeListener(this);
        maxIcon = (ImageView) hostActivity.findViewById(R.id.sm_Surroundings);
        minIcon = (ImageView) hostActivity.findViewById(R.id.sm_Telecoil);
        volumeTitle = hostActivity.findViewById(R.id.txt_Volume);
        helpPointer = hostActivity.findViewById(R.id.view_helpPointer);
        View helpView = hostActivity.findViewById(R.id.view_helpHolder);
        // dialogHolder is the overlay fragment in R.id.frag_overlay; it is hidden at once and
        // filled only when the help icon is clicked.
        dialogHolder = (DialogHolderFragment) hostActivity.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);

        dialogHolder.hideImmediately();
        // The side levels start from the activity's current volumes, so the first meter change
        // already has an offset to keep.
        leftLevel.a(((FeatureActivity) hostActivity).getLeftVolume().b());
        rightLevel.a(((FeatureActivity) hostActivity).getRightVolume().b());
        ((FeatureActivity) hostActivity).getConnectionState().a(usedListener);
        // Each click builds two fresh tips, one pointing at the seek bar and one at the volume
        // help holder, then toggles the overlay.
        setHelpIconListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<HelpOverlayTip> mInfoTiptList = new ArrayList<>();
                mInfoTiptList.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.help_soundmixer_soundmixer_title),
                        getContentView().getResources().getString(R.string.help_soundmixer_soundmixer_text), seekBar));
                mInfoTiptList.add(new HelpOverlayTip(getContentView().getResources().getString(R.string.advancedsound_mixer_overall_volume),
                        getContentView().getResources().getString(R.string.help_soundmixer_volume_text), helpView));
                dialogHolder.showHelp(v, mInfoTiptList);
                dialogHolder.toggleVisibility();
            }
        });


        // show() added this screen's fragment under vm_fragment, so the meter is searched in that
        // fragment's child fragment manager; if the fragment is not added or has no
        // R.id.volumeControl child, volumeMeterFragment stays null and the meter is not set up
        // here.
        Fragment volumeFragment = hostActivity.getSupportFragmentManager().findFragmentByTag("vm_fragment");
        FragmentManager nestedChildFragmentManager = null;
        if (volumeFragment.isAdded())
        {
            nestedChildFragmentManager = volumeFragment.getChildFragmentManager();
        }

        if (nestedChildFragmentManager != null)
        {
            volumeMeterFragment = (VolumeMeterBarFragment) nestedChildFragmentManager.findFragmentById(R.id.volumeControl);
        }
        if (volumeMeterFragment != null)
        {
            volumeMeterFragment.setVolume(computeLevel());
            volumeMeterFragment.setVolumeListener(this);
        }
        // Controls start from the session program in BackgroundManager and later follow the
        // selected-program state through programListener.
        updateModeText(BackgroundManager.getInstance().getSession());
        // The seek bar position is restored from the sound mixer state only when that state holds
        // a value.
        if (((FeatureActivity) hostActivity).getSoundMixerState().b() != null)
        {
            setVolumeProgress(((FeatureActivity) hostActivity).getSoundMixerState().b());
        }
        ((FeatureActivity) hostActivity).getSelectedProgramState().a(programListener);
        ((FeatureActivity) hostActivity).getSelectedProgramState().a();
        ((FeatureActivity) hostActivity).getLeftVolume().a(leftLevelListener);
        ((FeatureActivity) hostActivity).getRightVolume().a(rightLevelListener);
        ((FeatureActivity) hostActivity).readVolumes();
        ((FeatureActivity) hostActivity).getSoundMixerState().a(percentageListener);
        ((FeatureActivity) hostActivity).getVisibleState().a(visibilityListener);
        ViewAnimations.alphaIn(hostActivity.findViewById(R.id.soundMixerItemsHolder));
    }

    /**
     * Unlike the sound menu's listener, a null program is passed on, and updateModeText then
     * ignores it.
     */
    public g.a programListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            h<ProgramSettings> type = (h) observable;
            ProgramSettings program = type.b();
            updateModeText(program);
            setBackgroundBlur(program, false, null);
        }
    };
    /**
     * Each side listener stores the new value and redraws the meter from computeLevel, which reads
     * the activity's volumes again rather than leftLevel and rightLevel.
     */
    public g.a leftLevelListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            h<Integer> type = (h) observable;
            leftLevel.a(type.b());
            volumeMeterFragment.updateVolume(computeLevel());
        }
    };
    public g.a rightLevelListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            h<Integer> type = (h) observable;
            rightLevel.a(type.b());
            volumeMeterFragment.updateVolume(computeLevel());
        }
    };
    /**
     * The percentage is unboxed, so the state must hold a value here; the setProgress inside
     * setVolumeProgress does not reach createPhotoFile because onProgressChanged skips changes not
     * made by the user.
     */
    public g.a percentageListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            h<Integer> type = (h) observable;
            int percentage = type.b();
            Logger.logDebug(tag, "mSoundMixerPercentagePropertyChanged onPropertyChanged() | percentage = " + percentage);
            setVolumeProgress(percentage);
        }
    };

    @Override
    public void onVolumeChanged(final int leveler, boolean amExplicit)
    {
        updateLevels(leveler);
        // A side left null by updateLevels goes to setVolume as -1, and a tracking event follows
        // every change.
        int left = leftLevel.b() != null ? leftLevel.b() : -1;
        int right = rightLevel.b() != null ? rightLevel.b() : -1;

        ((FeatureActivity) hostActivity).setVolume(left, right, amExplicit);
        sendVolumeChangeTracking();
    }

    // Level shown on the volume meter for the current connection state; falls back to the right side
    private int computeLevel()
    {
        FeatureActivity activity = (FeatureActivity) this.hostActivity;

        // Here a missing volume counts as 1, unlike the 0 used in updateLevels.
        int leftLevel = activity.getLeftVolume().b() != null ? activity.getLeftVolume().b() : 1;
        int rightLevel = activity.getRightVolume().b() != null ? activity.getRightVolume().b() : 1;
        ProgramSettings activeProgram = BackgroundManager.getInstance().getSession();
        ConnectionState connectionState = activity.getConnectionState().b();
        // Example: both connected with left 30 and right 20 shows 30 unless the enabled-side
        // checks below pick one side; a one-sided state shows that side, and any other state keeps
        // the right level.
        int level = rightLevel;
        if (ConnectionState.TwoOfTwo == connectionState)
        {
            if (leftLevel > rightLevel)
            {
                level = leftLevel;
            }
            else
            {
                level = rightLevel;
            }
            if (activity.getLeftEnabled().b() && !activity.getRightEnabled().b() && activeProgram.isSynced())
            {
                level = rightLevel;
            }
            else if (activity.getRightEnabled().b() && !activity.getLeftEnabled().b() && activeProgram.isSynced())
            {
                level = leftLevel;
            }
        }
        else if (ConnectionState.RightOfTwo == connectionState || ConnectionState.RightOfOne == connectionState)
        {
            level = rightLevel;
        }
        else if (ConnectionState.LeftOfTwo == connectionState || ConnectionState.LeftOfOne == connectionState)
        {
            level = leftLevel;
        }

        return level;
    }

    /**
     * Taps on the meter do nothing on this screen.
     */
    @Override
    public void onVolumeTap()
    {

    }

    @Override
    public void onStopScreen()
    {
        // The leave event goes first, reading the seek bar progress and selected program, then
        // each listener handed to a(...) in onStartScreen is handed to b(...).
        sendLeaveTracking();
        ((FeatureActivity) hostActivity).getSelectedProgramState().b(programListener);
        ((FeatureActivity) hostActivity).getLeftVolume().b(leftLevelListener);
        ((FeatureActivity) hostActivity).getRightVolume().b(rightLevelListener);
        ((FeatureActivity) hostActivity).getSoundMixerState().b(percentageListener);
        ((FeatureActivity) hostActivity).getVisibleState().b(visibilityListener);
        ((FeatureActivity) hostActivity).getConnectionState().b(usedListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags count; progress set from the sound mixer state arrives with fromUser
        // false and is skipped.
        if (fromUser)
        {
            setVolumeProgress(seekBar.getProgress());
            Logger.logDebug(tag, "onProgressChanged() | progress = " + seekBar.getProgress());
            ((FeatureActivity) hostActivity).createPhotoFile(seekBar.getProgress());
            sendUsedTracking();
            DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        Logger.logDebug(tag, "onStartTrackingTouch() | progress = " + seekBar.getProgress());
    }

    /**
     * When a drag ends, the final progress goes to createPhotoFile again and to the sound mixer
     * state through a(...), and adjustments are flagged as made.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        Logger.logDebug(tag, "onStopTrackingTouch() | progress = " + seekBar.getProgress());
        ((FeatureActivity) hostActivity).createPhotoFile(seekBar.getProgress());
        ((FeatureActivity) hostActivity).getSoundMixerState().a(seekBar.getProgress());
        DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(true);
    }

    private void sendUsedTracking()
    {
        FalconEvent.inputMixerUsed().track();
        Logger.logDebug(tag, "sendSoundMixerUsedTrackingEvent()");
    }

    private void sendVolumeChangeTracking()
    {
        FalconEvent.inputMixerVolume().track();
        Logger.logDebug(tag, "sendSoundMixerVolumeChangeTrackingEvent()");
    }

    private void sendLeaveTracking()
    {
        // The leave event carries the current seek bar progress as text and the selected program's
        // description.
        int level = seekBar.getProgress();
        String programName = ProgramResources.getProgramDescription(hostActivity.getBaseContext(), ((FeatureActivity) hostActivity).getSelectedProgramState().b());
        FalconEvent.inputMixerLeftScreen(String.valueOf(level), programName).track();
        Logger.logDebug(tag, "sendSoundMixerOnLeaveTrackingEvent() | level = " + level + "; programName = " + programName + ";");
    }
}
