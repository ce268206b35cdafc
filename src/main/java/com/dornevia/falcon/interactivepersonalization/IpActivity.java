/*
 * Activity hosting the interactive personalization screen. It binds to a service through
 * ScreenNavigator and, once connected, wraps the binder in a MessengerServiceClient. It then
 * requests the current program, volume, mute and equalizer state and registers itself for later
 * changes. Service callbacks are routed into h holders or the volume and mute helpers. A broadcast
 * receiver, registered in onResume and removed in onPause, feeds connection state into the same
 * holder as the service callback.
 */
package com.dornevia.falcon.interactivepersonalization;

import android.a.h;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import com.dornevia.falcon.PhotoHostActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.interactivepersonalization.model.RateSettings;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;

import java.util.Arrays;
import java.util.List;

public class IpActivity extends PhotoHostActivity
        implements ServiceClient.ConnectionStateListener, ServiceClient.EqualizerListener,
        ServiceClient.ProgramListener, ServiceClient.VolumeListener,
        InteractivePersonalizationView {

    public static final String TAG = IpActivity.class.getSimpleName();
    
    private View placeholderView;

    private ScreenNavigator.Screen screen;
    private ScreenNavigator.Binding screenSession;
    private ConnectionReceiver connectionReceiver;
    
    private ServiceClient service = null;
    /**
     * Set true only after onServiceConnected has finished all requests and registrations, and
     * false again on disconnect. onResume checks it before re-requesting the equalizer.
     */
    private boolean bound = false;

    /**
     * Left and right equalizer updates both end up here.
     */
    private final h<Finetuning> intensityQueue = new h<>(null);
    private final h<RateSettings> personalizationQueue = new h<>(null);


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.logDebug(TAG, "onServiceConnected()");

            // Replaced on every connect. Until the first connect it is null, so methods that use
            // it must not run earlier.
            IpActivity.this.service = new MessengerServiceClient(IpActivity.this, service);

            // Replies to these one-off requests come back through the listener methods this
            // activity implements.
            IpActivity.this.service.getActiveProgram(IpActivity.this);
            IpActivity.this.service.getConnectionState(IpActivity.this);
            IpActivity.this.service.getVolume2(IpActivity.this);
            IpActivity.this.service.getMutedStatus2(IpActivity.this);
            IpActivity.this.service.getEqualizer(IpActivity.this);
            IpActivity.this.service.registerProgramListener(IpActivity.this);
            IpActivity.this.service.registerFinetuningListener(IpActivity.this);
            IpActivity.this.service.registerVolumeListener(IpActivity.this);

            IpActivity.this.bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logDebug(TAG, "onServiceDisconnected()");
            
            // Relies on onServiceConnected having set service first.
            IpActivity.this.service.unsubscribeFromProgramChange2();
            IpActivity.this.service.unsubscribeFromFinetuningChange();
            IpActivity.this.service.unsubscribeFromVolumeChange2();
            IpActivity.this.service.disconnect();

            IpActivity.this.bound = false;
        }
    };

    @Override
    public void onConnectionState(ConnectionState state) {
        // Same holder that getConnectionEvents returns and that ConnectionReceiver writes to, so
        // both sources merge into one stream.
        deviceStatus.a(state);
    }

    @Override
    public void onScreenChanged(ScreenNavigator.Screen screenChange) {
        // The screen name is kept in the intent so that onCreate can restore it with valueOf when
        // the activity is recreated.
        getIntent().putExtra("ScreenExtra", screenChange.name());
    }

    @Override
    public void onProgramsReceived(List<ProgramSettings> programs) {
    }

    @Override
    public void applyValues(int[] values) {
        // Needs a connected service, because service is null before onServiceConnected.
        this.service.setEqualizer2(values);
    }

    @Override
    public void onMuteChanged(Side side, boolean state) {
        changeMuted(side, state);
    }

    @Override
    public void onVolumeChanged(Side side, int newValue, int oldValue) {
        changeVolume(side, newValue, oldValue);
    }

    @Override
    public void onProgramSelected(ProgramSettings programSettings) {
        // The selected program becomes the background session, which onBackPressed later checks.
        // It is also published to the device queue.
        BackgroundManager.getInstance().setSession(programSettings);
        getDeviceQueue().a(programSettings);
        if (programSettings.isSecondaryProgram()) {
            closeIfScreenMatched();
        }
    }

    @Override
    public void onLeftEqualizerChanged(int[] values) {
        Logger.logDebug(TAG, Arrays.toString(values));
        // Values are converted with FinetuningUtils.fromArray before publishing. Right-side
        // changes reuse this method, so both sides land in one queue.
        intensityQueue.a(FinetuningUtils.fromArray(values));
    }

    @Override
    public void onVolumeReceived(Side side, int newValue, int oldValue) {
        changeVolume(side, newValue, oldValue);
    }

    @Override
    public void onProgramChanged(ProgramSettings programSettings) {
    }

    @Override
    public void onMuteReceived(Side side, boolean state) {
        // Initial mute replies and later mute changes share the same handling.
        onMuteChanged(side, state);
    }

    @Override
    public void onRightEqualizerChanged(int[] values) {
        onLeftEqualizerChanged(values);
    }

    @Override
    public void onProgramIdChanged(int legacyLevel) {
    }

    @Override
    public void onBackPressed() {
        // While the session is a secondary program, back just finishes the activity. Otherwise
        // ScreenNavigator.goBack handles it, and default back runs only when goBack returns false.
        if (BackgroundManager.getInstance().getSession() != null &&
                BackgroundManager.getInstance().getSession().isSecondaryProgram()) {
            finish();
        } else if (!ScreenNavigator.goBack(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();

        // Seeds the personalization holder so observers start with a default RateSettings.
        personalizationQueue.a(new RateSettings());

        // The intent must carry ScreenExtra, because screen is dereferenced below. valueOf throws
        // IllegalArgumentException for an unknown name.
        if (intent.hasExtra("ScreenExtra")) {
            screen = ScreenNavigator.Screen.valueOf(intent.getStringExtra("ScreenExtra"));
        }

        // The connection callbacks arrive later and asynchronously. The returned session is reused
        // by registerReceiver, stopListening and unbind.
        screenSession = ScreenNavigator.bind(this, screen, serviceConnection);
        
        placeholderView = findViewById(R.id.placeholder);

        // The stored background is applied only on top-level screens, and only when one exists.
        if (screen.isTopLevel() && BackgroundManager.getInstance().getBackground() != null) {
            placeholderView.setBackground(BackgroundManager.getInstance().getBackground().getBackgroundDrawable());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // the service may not have connected yet
        if (service != null) {
            service.unsubscribeFromProgramChange2();
            service.unsubscribeFromFinetuningChange();
            service.unsubscribeFromVolumeChange2();
        }

        // Unbinding comes after unsubscribing, so no listener remains registered on a client whose
        // binding is gone.
        ScreenNavigator.unbind(screenSession);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Reports every item as handled, including ones the switch ignores.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenNavigator.stopListening(screenSession);
        // Pairs with the registration in onResume, so each receiver is unregistered exactly once.
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigator.registerReceiver(screenSession);
        // A fresh receiver is created on each resume and replaces the one unregistered in onPause.
        connectionReceiver = new ConnectionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ActionConnected");
        intentFilter.addAction("ActionVolumeChanged");
        registerReceiver(connectionReceiver, intentFilter);

        // On first start the equalizer is fetched by onServiceConnected. On later resumes it is
        // fetched here so the values reflect changes made while paused.
        if (bound) {
            service.getEqualizer(this);
        }
    }

    @Override
    public h<ProgramSettings> getDeviceQueue() {
        // The device queue is the selected-device holder supplied by the base activity.
        return getSelectedDeviceLiveData();
    }

    @Override
    public h<ConnectionState> getConnectionEvents() {
        return this.deviceStatus;
    }

    @Override
    public h<RateSettings> getPersonalizationEvents() {
        return personalizationQueue;
    }

    public static class ConnectionReceiver extends BroadcastReceiver {
        private final IpActivity activity;

        public ConnectionReceiver(IpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a parseable ExtraConnectionState on ActionConnected changes state. If
            // fromString returns null the current state is kept.
            if ("ActionConnected".equals(intent.getAction())) {
                if (intent.hasExtra("ExtraConnectionState")) {
                    ConnectionState state = ConnectionState.fromString(intent.getStringExtra("ExtraConnectionState"));
                    if (state != null) {
                        activity.deviceStatus.a(state);
                    }
                }
            }
        }
    }
}
