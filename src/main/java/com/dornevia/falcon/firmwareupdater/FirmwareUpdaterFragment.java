/*
 * Supplies the firmware-update screen's fragment, inflating fragment_firmware_updater without
 * attaching it to the container.
 */
package com.dornevia.falcon.firmwareupdater;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class FirmwareUpdaterFragment extends ScreenFragment {

    /**
     * Takes no arguments and returns a new instance on each call.
     */
    public static FirmwareUpdaterFragment newInstance() {
        return new FirmwareUpdaterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ScreenFragment version runs first, but its returned view is discarded in favour of
        // the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_firmware_updater, container, false);

        return rootView;
    }
}
