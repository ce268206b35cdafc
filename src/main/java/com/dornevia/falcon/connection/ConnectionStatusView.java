/*
 * Drives the connection screen's status text and buttons from the host activity's connection
 * state. onStartScreen posts a 1-second runnable and registers a transition callback: the callback
 * sets pendingUpdate and subscribes at once, while the runnable subscribes only if pendingUpdate
 * is already set. Subscribing adds stateObserver to the activity's field, applies its current
 * value, and schedules the loading indicator and the demo button. onStopScreen cancels the
 * mainHandler callbacks and removes the observer. Buttons collapse while Connecting and expand in
 * other states.
 */
package com.dornevia.falcon.connection;

import android.databinding.Observable;
import android.databinding.ObservableField;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.transition.TransitionListener;
import com.dornevia.falcon.ui.LoadingAnimations;

/**
 * The ViewModel (MV-VM pattern) for the connection screen.
 *
 * Observes the connection flow state of the host activity.
 */

public class ConnectionStatusView extends BaseScreen {
    private final String logTag = this.getClass().getName();
    /**
     * Set once the 1-second start delay has run; it stays true for later starts of the screen.
     */
    private boolean delayElapsed = false;
    /**
     * Set once the parent transition is applied, so a later onStartScreen subscribes without
     * waiting for the transition again.
     */
    private boolean pendingUpdate = false;
    private ImageView loadingIndicator;
    private View statusText;
    private Button findMyHaButton;
    private Button connectionGuideButton;
    private Button demoModeButton;

    /**
     * Last state applied; updateButtons reads it, so it must be set before the buttons refresh.
     */
    private ConnectionFlowState connectionState = ConnectionFlowState.NotConnected;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable delayedShowRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
            // Subscribes only if the transition was already applied; otherwise onApplied does it.
            if (pendingUpdate) {
                subscribeToState();
            }
        }
    };

    /**
     * Starts empty and is set to the searching message in the constructor.
     */
    public ObservableField<String> statusMessage =
            new ObservableField<>("");

    public ConnectionStatusView(BaseActivity activity, int container, ScreenFragment fragment) {
        super(activity, container, fragment);

        showSearchingMessage();
    }

    /**
     * The fragment is added to R.id.placeholder; the container argument goes only to the
     * constructor.
     */
    public static void attachTo(BaseActivity activity, int container, ScreenFragment fragment) {
        ConnectionStatusView viewModel = new ConnectionStatusView(activity, container, fragment);

        fragment.setScreen(viewModel);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
    }

    /**
     * Sets the message only for Connecting and NoHearingAids; other states leave the previous text
     * in place.
     */
    private void updateForState(ConnectionFlowState state) {
        connectionState = state;

        switch (state) {
            case Connecting:
                // In demo server mode the connecting message is skipped, so the previous text
                // stays.
                if (AppConfig.serverMode != AppConfig.AppMode.DEMO) {
                    statusMessage.set(hostActivity.getBaseContext().getString(R.string.discover_connecting));
                }
                break;

            case NoHearingAids:
                statusMessage.set(hostActivity.getBaseContext().getString(R.string.discover_both_disconnected));
                break;
        }

        // Posted on a fresh main-looper handler rather than mainHandler, so onStopScreen's cancel
        // does not remove it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        });
    }

    private void subscribeToState() {
        ((ConnectionCallbacks) hostActivity).getConnectionState().addOnPropertyChangedCallback(stateObserver);

        // initial value
        connectionState = ((ConnectionCallbacks) hostActivity).getConnectionState().get();
        updateForState(connectionState);

        // Load initial connection guide state
        updateButtons();

        // Indicator after 300 ms, demo button after 8000 ms. These use mainHandler, so
        // onStopScreen cancels them.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadingIndicator();
            }
        }, 300);

        // Show demo mode button after a delay
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Expands the demo button after 8 s whatever the state; a later update to
                // Connecting collapses it again.
                LoadingAnimations.expandButtons(getContentView().getContext(), demoModeButton, View.VISIBLE);
            }
        }, 8000);
    }

    private void showLoadingIndicator() {
        loadingIndicator = (ImageView) getContentView().findViewById(R.id.imageLoadingIndicator);
        statusText = getContentView().findViewById(R.id.textStatus);

        LoadingAnimations.bounceIn(loadingIndicator);
        LoadingAnimations.bounceIn(statusText);

        LoadingAnimations.startLoader(getContentView().getContext(), loadingIndicator);
    }

    private void updateButtons() {
        // Hide buttons while connecting
        if (connectionState == ConnectionFlowState.Connecting) {
            findMyHaButton.getLayoutParams().height = 0;
            findMyHaButton.setVisibility(View.GONE);
            connectionGuideButton.getLayoutParams().height = 0;
            connectionGuideButton.setVisibility(View.GONE);
            demoModeButton.getLayoutParams().height = 0;

            demoModeButton.setVisibility(View.GONE);
        } else {
            // Activate find my HA button only if app is paired to Home
            boolean pairedToHome = DorneviaBeyondApp.getInstance().getFalconState().isHaConnected();
            LoadingAnimations.expandButtons(getContentView().getContext(), findMyHaButton, pairedToHome ?
                    View.VISIBLE:View.GONE);
            LoadingAnimations.expandButtons(getContentView().getContext(), connectionGuideButton, View.VISIBLE);
        }
    }

    Observable.OnPropertyChangedCallback stateObserver = new Observable.OnPropertyChangedCallback() {

        @Override
        public void onPropertyChanged(Observable observable, int status) {
            // The cast assumes this observer is registered only on the connection-state field.
            ConnectionFlowState serviceState = (ConnectionFlowState) ((ObservableField) observable).get();

            Logger.logDebug(logTag, "ConnectionFlowStateChanged: onConnectionChanged(" + serviceState.name() + ")");

            updateForState(serviceState);
        }
    };

    private void showSearchingMessage() {
        statusMessage.set(hostActivity.getBaseContext().getString(R.string.discover_searching));
    }

    @Override
    public void onStartScreen() {
        // The buttons must be looked up before any subscription, because updateButtons uses these
        // fields without null checks.
        findMyHaButton = (Button)getContentView().findViewById(R.id.button_findMyHas);
        connectionGuideButton = (Button)getContentView().findViewById(R.id.button_connectionGuide);
        demoModeButton = (Button)getContentView().findViewById(R.id.button_demoMode);
        reblurBackground();

        setParentCallback(new TransitionListener() {
            @Override
            public void onApplied() {
                // Marks the transition applied, drops the delayed runnable and subscribes right
                // away.
                pendingUpdate = true;
                mainHandler.removeCallbacks(delayedShowRunnable);
                subscribeToState();
            }

            @Override
            public void onCancelled() {

            }
        });

        // On the first start it waits 1 s; on later starts it subscribes at once if the transition
        // was already applied.
        if (!delayElapsed) {
            mainHandler.postDelayed(delayedShowRunnable, 1000);
        } else {
            if (pendingUpdate) {
                subscribeToState();
            }
        }
    }

    @Override
    public void onStopScreen() {
        // Passing null removes every mainHandler callback: the start delay, the indicator and the
        // demo-button runnables.
        mainHandler.removeCallbacksAndMessages(null);
        ((ConnectionCallbacks)hostActivity).getConnectionState().removeOnPropertyChangedCallback(stateObserver);
    }
    @Override
    public View getContentView() {
        return contentView;
    }


    /**
     * These handlers forward taps to the host activity, which must implement ConnectionCallbacks.
     */
    public void onDemoModeClicked() {
        ((ConnectionCallbacks)hostActivity).onDemoModeClicked();
    }

    public void onConnectionGuideClicked() {
        ((ConnectionCallbacks)hostActivity).onConnectionGuideClicked();
    }

    public void onFindMyHaClicked() {
        ((ConnectionCallbacks)hostActivity).onFindMyHaClicked();
    }
}
