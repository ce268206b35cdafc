/*
 * Shows the About screen. The view is built with a fixed app version string, and on each resume
 * the firmware field gets the newer of the AssetVersion values returned by FirmwareUpdateState's
 * left and right listeners.
 */
package com.dornevia.falcon.features.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.service.FirmwareUpdateState;
import com.dornevia.falcon.service.device.AssetVersion;

/**
 * Presents a screen with information about the application
 */
public class AboutFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView appVersionTV = (TextView) view.findViewById(R.id.txt_appVersion);
        // The version is a literal, so it does not follow the installed package's versionName.
        appVersionTV.setText("1.2.2 (10202029)");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so getView() is set here.
        TextView currentFirmwareVer = (TextView) getView().findViewById(R.id.txt_ha_firmwareVersion);
        // 0.0.0 is the value that gets formatted when the left b() returns null.
        AssetVersion leftVersion = new AssetVersion(0,0,0);
        if (FirmwareUpdateState.leftListeners.b() != null) {
            leftVersion = FirmwareUpdateState.leftListeners.b();
        }
        AssetVersion hiAidCurrentVersion = leftVersion;

        // Show the newer of the left and right firmware versions
        if (FirmwareUpdateState.rightListeners.b() != null) {
            leftVersion = FirmwareUpdateState.rightListeners.b();
            // The right value wins only when compareTo returns exactly 1; any other result keeps
            // the left one.
            if (leftVersion.compareTo(hiAidCurrentVersion) == 1)
                hiAidCurrentVersion = leftVersion;
        }

        currentFirmwareVer.setText(hiAidCurrentVersion.formatVersion());
    }
}
