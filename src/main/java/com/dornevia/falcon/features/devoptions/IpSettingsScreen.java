/*
 * Drives a developer screen that shows the stored logger IP address, enables its change button
 * only while the typed text matches an IP address pattern, and wires a firmware-update test
 * button. show builds the screen, hands it to the fragment and adds that fragment under the
 * placeholder container; onStartScreen then looks its views up on the host activity, so the
 * fragment's layout must be inflated first. The firmware button is wired only in DEV builds or
 * DEMO server mode.
 */
package com.dornevia.falcon.features.devoptions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.service.FirmwareUpdateState;
import com.dornevia.falcon.service.device.DeviceSessionManager;
import com.dornevia.falcon.util.UiUtils;

public class IpSettingsScreen extends BaseScreen {
    private EditText ipEditText;
    private TextView ipAddressText;
    private TextView ipChangeButton;
    private Button devFwUpdateButton;

    public IpSettingsScreen(final BaseActivity hostActivity, final int contentViewId,
                            final ScreenFragment screen) {
        super(hostActivity, contentViewId, screen);
    }

    /**
     * The screen is linked to the fragment before the transaction is committed, so the fragment
     * already holds it when attached; commitAllowingStateLoss lets the add proceed even after the
     * activity state was saved.
     */
    public static void show(
            final BaseActivity activity,
            final int contentViewId,
            final ScreenFragment fragment ) {

        final IpSettingsScreen screen = new IpSettingsScreen( activity, contentViewId, fragment );
        fragment.setScreen( screen );

        activity.getSupportFragmentManager()
                .beginTransaction()
                .add( R.id.placeholder, fragment, "vm_fragment" )
                .commitAllowingStateLoss();
    }

    @Override
    public void onStartScreen() {

        showTitleFromResource( true, R.string.ip_dev_options );


        this.ipEditText = (EditText) this.hostActivity.findViewById(R.id.ip_edit_text);
        this.ipAddressText = (TextView) this.hostActivity.findViewById(R.id.ip_address_text);
        this.ipChangeButton = (TextView) this.hostActivity.findViewById(R.id.ip_address_change_btn);
        this.devFwUpdateButton = (Button) this.hostActivity.findViewById(R.id.dev_fw_updater);

        // The button is kept only when the build type is DEV or the server mode is DEMO; every
        // other combination removes it from layout with GONE.
        if (!AppConfig.buildType.equals(AppConfig.BuildType.DEV)
                && !AppConfig.serverMode.equals(AppConfig.AppMode.DEMO)) {
            devFwUpdateButton.setVisibility(View.GONE);
        } else {


            if (devFwUpdateButton != null) {
                devFwUpdateButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Forces the build type to DEV and the current firmware to the
                                // FIRMWARE_5_12_1 constant before the session manager retries, so
                                // the retry sees these values; both are static and stay set
                                // process-wide until reassigned.
                                AppConfig.buildType = AppConfig.BuildType.DEV;
                                FirmwareUpdateState.currentFirmware = FirmwareUpdateState.FIRMWARE_5_12_1;

                                DeviceSessionManager.getInstance().onRetry();
                            }
                        });
            }
        }

        // Reads the saved logger address from the private preferences file, falling back to an
        // empty string when none was stored, and formats it into the ip_label string.
        final SharedPreferences prefs = hostActivity.getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE);
        final String loggerIpAddress = prefs.getString(UiUtils.KEY_LOGGER_IP_ADDRESS, "");

        this.ipAddressText.setText(String.format(this.hostActivity.getBaseContext().getString(R.string.ip_label), loggerIpAddress));
        this.ipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Patterns.IP_ADDRESS.matcher(s).matches()) {
                    ipChangeButton.setEnabled(true);
                } else {
                    ipChangeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.ipChangeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {


                throw new IllegalStateException("Syslog have been disabled, due to new logging system - please re-implement");
            }
        });
    }

    @Override
    public void onStopScreen() {

    }
}
