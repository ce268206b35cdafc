/*
 * Fragment that inflates the control_volume_meter layout through data binding, passes itself to
 * the binding's setVolumeControl, and keeps the binding's root view for getView.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.a.e;
import android.a.h;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.databinding.ControlVolumeMeterBinding;

/**
 * sideLabel and volumeValue are public and not assigned in this class, so they stay null until
 * other code sets them.
 */
public class VolumeMeterFragment extends Fragment {

    /**
     * Device side
     */
    public h<String> sideLabel;
    /**
     * Volume
     */
    public h<Integer> volumeValue;

    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ControlVolumeMeterBinding binding = e.a(inflater, R.layout.control_volume_meter, container, false);
        binding.setVolumeControl(this);
        rootView = binding.e(); // master root view.

        return rootView;
    }


    @Override
    public View getView() {
        // Null until onCreateView runs.
        return rootView;
    }


}
