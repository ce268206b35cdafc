/*
 * Contract between the personalization screen and its host. The host hands out h sources for the
 * selected program, connection state and rating settings, and applies equalizer values.
 */
package com.dornevia.falcon.interactivepersonalization;

import android.a.h;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.interactivepersonalization.model.RateSettings;
import com.dornevia.falcon.service.ProgramSettings;

public interface InteractivePersonalizationView extends BaseActivity {
    h<ProgramSettings> getDeviceQueue();

    h<ConnectionState> getConnectionEvents();

    h<RateSettings> getPersonalizationEvents();

    void applyValues(int[] values);
}
