/*
 * Contract the connection view model uses to reach its host activity: it reads the shared
 * connection-state field and forwards the three button taps.
 */
package com.dornevia.falcon.connection;

import android.databinding.ObservableField;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.d.mode.ConnectionFlowState;

/**
 * Callbacks from the connection screen to its activity
 */
public interface ConnectionCallbacks extends BaseActivity {
    ObservableField<ConnectionFlowState> getConnectionState();

    void onDemoModeClicked();
    void onConnectionGuideClicked();
    void onFindMyHaClicked();
}
