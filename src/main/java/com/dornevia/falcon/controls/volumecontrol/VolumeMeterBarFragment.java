/*
 * Drives a volume slider flanked by minus and plus icons, turning whole volume steps into seek bar
 * progress scaled by the bar's smoothness factor and back again. Input arrives from drags
 * (onProgressChanged and start and stop tracking), from icon presses (onTouch and onClick) and
 * from VolumeControlSeekBar's own listener callbacks. Each path rounds or truncates progress to a
 * whole step, passes it to volumeData.a and reports it to the VolumeChangeListener. Going the
 * other way, progressObserver, attached between onResume and onPause, pushes volumeData.b() into
 * the bar through setVolume. The tracking flag, set while a finger is down on the bar or an icon,
 * keeps outside values from moving the bar under the user.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.a.g;
import android.a.h;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ResourceIds;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.StatusDrawables;

public class VolumeMeterBarFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, VolumeControlSeekBar.SeekBarListener {

    public static final String TAG = VolumeMeterBarFragment.class.getSimpleName();
    /**
     * View holder for low volume icon
     */
    private ImageView volumeLowView;

    /**
     * View holder for high volume icon
     */
    private ImageView volumeHighView;

    /**
     * SeekBar View holder
     */
    private VolumeControlSeekBar seekBar;

    /**
     * View holder for this fragment
     */
    private View rootView;

    /**
     * Listener set by suscriber to be notified about volume changes
     */
    private VolumeChangeListener volumeListener;

    /**
     * Maximum volume setting for the device
     */
    private Integer maxVolume;

    /**
     * Keeps current volume value
     */
    private final h<Integer> volumeData = new h<>();

    /**
     * Field to track whether or not a "finger down" touch event has been fired.
     */
    private boolean tracking = false;

    /**
     * Constructs an instance of this class
     */
    public VolumeMeterBarFragment() {
    }

    /**
     * Returns the view built in onCreateView, so it is null before that runs.
     */
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onResume() {
        // data-to-handler binding
        super.onResume();
        // Paired with the volumeData.b call in onPause, so progressObserver is attached only while
        // the fragment is resumed.
        volumeData.a(progressObserver);

    }

    @Override
    public void onPause() {
        // data-to-handler unbind
        super.onPause();
        volumeData.b(progressObserver);
    }


    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Index 2 gives maxVolume and index 1 the starting value handed to volumeData; either is
        // -1 when the attribute is absent.
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs, ResourceIds.Styleable.VolumeMeterBarColors);
        maxVolume = typedArray.getInt(2, -1);
        //default coming from styles
        volumeData.a(typedArray.getInt(1, -1));
        typedArray.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.control_volume_meter_bar, container, false);
        // get views
        volumeLowView = (ImageView) rootView.findViewById(R.id.img_volumeLow);
        volumeHighView = (ImageView) rootView.findViewById(R.id.img_volumeHigh);
        // The scaled max set next unboxes maxVolume, which relies on onInflate having set it; with
        // smoothness 20 and maxVolume 5 the bar runs from 0 to 100, though setVolume may then
        // replace the max from the session.
        seekBar = (VolumeControlSeekBar) rootView.findViewById(R.id.sb_volume);
        // set seekbar params
        seekBar.setMax(maxVolume * seekBar.getVolumeControlSmootheness());
        //initialize
        setVolume(volumeData.b());
        // attach listeners
        seekBar.setOnSeekBarChangeListener(this);
        // The fragment listens both as the standard change listener and as VolumeControlSeekBar's
        // own listener, which reports taps and step moves.
        seekBar.setSeekbarListener(this);
        volumeHighView.setOnClickListener(this);
        volumeLowView.setOnClickListener(this);
        // Touch listeners only set tracking and recolor icons; they return false, so the click
        // listeners still fire.
        volumeHighView.setOnTouchListener(this);
        volumeLowView.setOnTouchListener(this);
        updateIcons(false);
        return rootView;
    }


    @Override
    public void onSeekbarValueChanged(SeekBar seekBar) {

        // VolumeControlSeekBar calls this after a tap beside the thumb moves progress by 20, and
        // after a release that changed progress. The division truncates: progress 47 with
        // smoothness 20 gives 2.
        updateIcons(false);
        /* protection against precision in seekbar :) */
        int tmpValue = seekBar.getProgress() / (this.seekBar.getVolumeControlSmootheness());
        Log.d(TAG, "onSeekbarValueChanged() | CurrentVal:" + String.valueOf(volumeData.b()) + " === TmpValue: " + tmpValue);
        // Only a change of whole step is reported, and it is reported as persisted.
        if (tmpValue != (volumeData.b())) {
            volumeData.a(tmpValue);
            if (volumeListener != null)
                volumeListener.onVolumeChanged(volumeData.b(), true);
        }

    }

    public void setVolumeListener(VolumeChangeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
        // Uses seekBar, so this works only after onCreateView has found it.
        seekBar.setMax(this.maxVolume * seekBar.getVolumeControlSmootheness());
    }

    public void setVolume(int volume) {

        // When a session exists the max follows it: a program value of 6 gives maxVolume 5.
        ProgramSettings currProgram = BackgroundManager.getInstance().getSession();
        if (currProgram != null) {
            setMaxVolume(currProgram.getProgram() - 1);
        }
        // Progress set here reaches onProgressChanged with fromUser false, so it is not reported
        // back to the listener.
        seekBar.setProgress(volume * seekBar.getVolumeControlSmootheness());
    }

    public void updateVolume(int volume) {
        // Ignored while a finger is down, so outside values do not fight a drag or icon press.
        if (!tracking) {
            volumeData.a(volume);
            volumeData.a();
        }
    }

    @Override
    public void onSeekBarTap() {
        // Forwards the bar's tap to the volume listener without changing any value.
        if (volumeListener != null)
            volumeListener.onVolumeTap();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_volumeLow: {
                // Steps down one whole volume: progress 60 with smoothness 20 becomes 40, volume
                // 2. Nothing happens at volume 0.
                if (seekBar.getProgress() / seekBar.getVolumeControlSmootheness() > 0) {
                    seekBar.setProgress(seekBar.getProgress() - seekBar.getVolumeControlSmootheness());
                    int tmpVal = seekBar.getProgress() / seekBar.getVolumeControlSmootheness();
                    volumeData.a(tmpVal);
                    if (volumeListener != null)
                        volumeListener.onVolumeChanged(tmpVal, true);
                }

                break;

            }
            case R.id.img_volumeHigh: {
                // Steps up only while below maxVolume, so the top step is never passed.
                if ((seekBar.getProgress() / seekBar.getVolumeControlSmootheness()) < maxVolume) {
                    seekBar.setProgress(seekBar.getProgress() + seekBar.getVolumeControlSmootheness());
                    int tmpVal = seekBar.getProgress() / seekBar.getVolumeControlSmootheness();
                    volumeData.a(tmpVal);
                    if (volumeListener != null)
                        volumeListener.onVolumeChanged(tmpVal, true);
                }

                break;

            }

            default:
                break;
        }

        // onTouch set tracking on ACTION_DOWN; it is cleared here as well, so outside updates
        // resume after the click.
        tracking = false;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int currentValue, boolean fromUser) {

        // prevValue is the progress half a step below the stored volume: volume 3 with smoothness
        // 20 gives 3*20-10 = 50. A currentValue equal to it is skipped.
        int prevValue = (volumeData.b()) * ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() - ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2;
        // rounded is the nearest whole step: progress 49 gives (49+10)/20 = 2, and 50 gives 3.
        int rounded = (currentValue + ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2) / ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness();
        if (prevValue != currentValue) {
            // Only user drags are reported, marked as not persisted; progress set from code is
            // ignored here.
            if (fromUser) {
                volumeData.a(rounded);
                if (volumeListener != null)
                    volumeListener.onVolumeChanged(rounded, false);
            }

        }
    }

    /**
     * Update Icons for the two volume images associated with the seek bar
     *
     * @param isChecked whether or not the icon should be marked as selected
     */
    private void updateIcons(boolean isChecked) {
        updateLowIcon(isChecked);
        updateHighIcon(isChecked);
    }

    /**
     * Update the image view associated with low volume
     *
     * @param isChecked whether or not the icon should be marked as selected
     */
    private void updateLowIcon(boolean isChecked) {

        if (isChecked) {
            // Needs the fragment attached, since the drawable is looked up through getActivity.
            Drawable drawableSelected = StatusDrawables.getSelectedIcon(getActivity(), R.drawable.ic_volume_min);
            volumeLowView.setImageDrawable(drawableSelected);
        } else {
            Drawable drawableUnselected = StatusDrawables.getUnselectedIcon(getActivity(), R.drawable.ic_volume_min);
            volumeLowView.setImageDrawable(drawableUnselected);
        }
    }

    /**
     * Update the image view associated with high volume
     *
     * @param isChecked whether or not the icon should be marked as selected
     */
    private void updateHighIcon(boolean isChecked) {
        if (isChecked) {
            Drawable drawableSelected = StatusDrawables.getSelectedIcon(getActivity(), R.drawable.ic_volume_max);
            volumeHighView.setImageDrawable(drawableSelected);
        } else {
            Drawable drawableUnselected = StatusDrawables.getUnselectedIcon(getActivity(), R.drawable.ic_volume_max);
            volumeHighView.setImageDrawable(drawableUnselected);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops updateVolume and progressObserver from moving the bar during the drag, and
        // highlights both icons.
        tracking = true;
        updateIcons(true);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        tracking = false;
        updateIcons(false);
        // Rounds to the nearest step: progress 55 gives (55+10)/20 = 3. The result is always
        // reported as persisted, even when the step has not changed.
        int tmpValue = (((seekBar.getProgress() + ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness() / 2) / ((VolumeControlSeekBar) seekBar).getVolumeControlSmootheness()));
        volumeData.a(tmpValue);
        if (volumeListener != null)
            volumeListener.onVolumeChanged(volumeData.b(), true);
        // Snaps the thumb onto the exact step, for example from 55 to 60.
        seekBar.setProgress(tmpValue * this.seekBar.getVolumeControlSmootheness());

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Marks tracking while the icon is held and highlights only that icon.
                tracking = true;
                if (v.getId() == R.id.img_volumeLow)
                    updateLowIcon(true);
                else if (v.getId() == R.id.img_volumeHigh)
                    updateHighIcon(true);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like release, so tracking cannot stay set after an interrupted
                // press.
                tracking = false;
                if (v.getId() == R.id.img_volumeLow)
                    updateLowIcon(false);
                else if (v.getId() == R.id.img_volumeHigh)
                    updateHighIcon(false);

                break;
            default:
                break;
        }
        // Returning false leaves the event to the click listener.
        return false;
    }

    /**
     * local observer to monitor volume changes
     */
    private final g.a progressObserver = new g.a() {

        @Override
        public void a(g data, int fieldId) {
            // keep the seek bar in sync unless the user is dragging it
            if (!tracking) {
                // Skipped during a drag or icon press, so the user's position is not overwritten.
                setVolume(volumeData.b());
            }
        }
    };

}
