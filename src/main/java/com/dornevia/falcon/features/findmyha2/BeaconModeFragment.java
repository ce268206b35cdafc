/*
 * Runs a proximity search screen for a left or right hearing device. The provider's
 * ConnectionState decides which device images show and which side is selected. Tuning observers
 * feed a 0–6 level into BeaconView and the status hint. A selection clears the hint, shows the
 * searching dialog after 100 ms and, in the listed states, posts enableTask two seconds later.
 * enableTask closes the dialog, re-enables the images and shows the side prompt, which
 * SearchHintTask replaces three seconds later. Becoming visible or resuming starts tracking, and
 * hiding or pausing stops it. Both timers share one Handler.
 */
package com.dornevia.falcon.features.findmyha2;

import android.a.g;
import android.a.h;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.beacon.BeaconView;
import com.dornevia.falcon.controls.dialogs.SearchingDialog;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.features.findmyha.FindMyHaFragment;
import com.dornevia.falcon.service.logging.Logger;

public class BeaconModeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = BeaconModeFragment.class.getSimpleName();
    /**
     * Connection state from the previous updateScreen pass, read by the TwoOfTwo branch. Because
     * it starts as Disconnected, a first TwoOfTwo selects left.
     */
    private ConnectionState reflectedState = ConnectionState.Disconnected;

    private BeaconView beaconView;
    private ImageView leftHaImage;
    private ImageView rightHaImage;
    private ImageView selectedHaImage;
    private TextView statusText;
    private SearchingDialog dialog;
    private Runnable enableTask;
    private SearchHintTask hintTask;
    /**
     * Delays in milliseconds: enableDelay runs from a selection to enableTask, and hintDelay from
     * the side prompt to SearchHintTask.
     */
    private final int enableDelay = 2000;
    private final int hintDelay = 3000;
    /**
     * Selected side, or null when none is chosen. updateScreen treats null as a cue to pick a
     * side.
     */
    private Side side;
    /**
     * While false, updateSearchHint leaves statusText alone, so the side prompt stays on screen.
     * SearchHintTask sets it and each selection clears it.
     */
    protected boolean hintShown = false;
    /**
     * Holds both enableTask and hintTask, so removeCallbacks on it can cancel either.
     */
    private Handler handler = new Handler();
    private FindMyHaFragment.DialogListener stateListener;
    private FindMyHaFragment stateProvider;
    private boolean userVisible;
    /**
     * True from enableTask running until the next delayed dialog show or resetSelection, and
     * exposed through isSwitching.
     */
    private boolean busy = false;
    /**
     * Latest level passed to startAnimation2, so SearchHintTask can show a hint for the current
     * distance when it fires.
     */
    private int distanceLevel;
    /**
     * -1 means no level recorded yet, so a first level of 1 or 3 still sets text.
     */
    private int lastLevel = -1;

    /**
     * stateProvider is set only here; the no-arg constructor leaves it null, while selection,
     * tracking and onPause all read it.
     */
    public static BeaconModeFragment newInstance(FindMyHaFragment provider) {
        BeaconModeFragment fragment = new BeaconModeFragment();
        fragment.stateProvider = provider;
        return fragment;
    }

    public BeaconModeFragment() {
        // Ends a selection: marks busy, shows the side prompt, re-enables both images and closes
        // the dialog. It uses views from onCreateView.
        enableTask = new Runnable() {
            @Override
            public void run() {
                busy = true;
                showSearchHint();
                leftHaImage.setEnabled(true);
                rightHaImage.setEnabled(true);
                dialog.dismiss();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.logVerbose(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_beacon_mode, container, false);
        beaconView = (BeaconView) view.findViewById(R.id.biew_Beacon);
        leftHaImage = (ImageView) view.findViewById(R.id.img_leftHa);
        rightHaImage = (ImageView) view.findViewById(R.id.img_rightHa);
        selectedHaImage = (ImageView) view.findViewById(R.id.img_selectedHa);
        statusText = (TextView) view.findViewById(R.id.textStatus);
        dialog = SearchingDialog.newInstance();
        leftHaImage.setOnClickListener(this);
        rightHaImage.setOnClickListener(this);
        return view;

    }

    /**
     * Only leftLevel drives the beacon and the hint; rightLevel is just logged.
     */
    void startAnimation2(int leftLevel, int rightLevel) {
        distanceLevel = leftLevel;
        Log.d(TAG, "startAnimation(" + leftLevel + "," + rightLevel + ")");
        // proximity levels run from 0 to 6
        float percent = 100f * leftLevel / 6f;
        // A level of 3 gives 100 * 3 / 6 = 50 percent, which BeaconView converts to a signal
        // strength.
        float newSignalStrength = beaconView.percentToRssi(percent);
        beaconView.setSignalStrength(newSignalStrength);
        updateSearchHint(leftLevel);
    }

    /**
     * On any change this rereads both left values from the activity and passes the fine-tuning one
     * as the level.
     */
    private g.a leftListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            FeatureActivity activity = (FeatureActivity) getActivity();
            startAnimation2(activity.getLeftFineTuning().b(), activity.getLeftTuningValue().b());
        }
    };

    private g.a rightListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            FeatureActivity activity = (FeatureActivity) getActivity();
            startAnimation2(activity.getRightFineTuning().b(), activity.getRightTuningValue().b());
        }
    };

    /**
     * Runs hintDelay after the side prompt, switching statusText from the prompt to a distance
     * hint.
     */
    public class SearchHintTask implements Runnable {
        @Override
        public void run() {
            hintShown = true;
            updateSearchHint(distanceLevel);
        }
    }

    /**
     * Maps levels to text: 0 gives "here", 1–2 give "close", and 3–6 give "away". Values outside
     * 0–6 change no text.
     */
    void updateSearchHint(int leftLevel) {
        if (hintShown) {
            switch (leftLevel) {
                case 0: {
                    statusText.setText(R.string.findmyhas_search_here);
                    break;
                }
                case 1: {
                    // Level 1 keeps the existing text when coming from 0, and 3 keeps it when
                    // coming from 2. So 0→1 keeps "here", and 2→3 keeps "close".
                    if (lastLevel != 0) {
                        statusText.setText(R.string.findmyhas_search_close);
                    }
                    break;
                }
                case 2: {
                    statusText.setText(R.string.findmyhas_search_close);
                    break;
                }
                case 3: {
                    if (lastLevel != 2) {
                        statusText.setText(R.string.findmyhas_search_away);
                    }
                    break;
                }
                case 4: {
                    statusText.setText(R.string.findmyhas_search_away);
                    break;
                }
                case 5: {
                    statusText.setText(R.string.findmyhas_search_away);
                    break;
                }
                case 6: {
                    statusText.setText(R.string.findmyhas_search_away);
                    break;
                }
            }
            // Updated only while hintShown is true, so levels seen earlier do not count.
            lastLevel = leftLevel;
        }
    }

    /**
     * Needs side to be set, which each select path does before enableTask can run.
     */
    private void showSearchHint() {
        String currentSideText = (side.equals(Side.Left)) ? getString(R.string.findmyhas_search_left) : getString(R.string.findmyhas_search_right);
        currentSideText += "\n" + getString(R.string.findmyhas_search_movearound);
        // Cancels any pending hint so only one is queued and its timer restarts from this prompt.
        if (hintTask != null) {
            handler.removeCallbacks(hintTask);
        }
        statusText.setText(currentSideText);
        hintTask = new SearchHintTask();
        handler.postDelayed(hintTask, hintDelay);
    }

    /**
     * Does nothing when the side is unchanged. Otherwise it passes rightListener to the right
     * fine-tuning's b and leftListener to the left's a for Left, and the reverse for Right.
     */
    private void setSide(Side aSide) {
        if (side != aSide) {
            side = aSide;
            FeatureActivity activity = (FeatureActivity) getActivity();
            if (Side.Left.equals(side)) {
                activity.getRightFineTuning().b(rightListener);
                activity.getLeftFineTuning().a(leftListener);
            } else {
                activity.getLeftFineTuning().b(leftListener);
                activity.getRightFineTuning().a(rightListener);
            }
        }
    }

    /**
     * rightHaImage is enabled at once, while leftHaImage, disabled by onClick, waits for
     * enableTask.
     */
    void selectLeft() {
        ConnectionState connectionState = stateProvider.getState().b();
        rightHaImage.setEnabled(true);
        applyLeftSelection();
        if (connectionState.equals(ConnectionState.LeftOfOne) || connectionState.equals(ConnectionState.LeftOfTwo)) {
            // Posted after applyLeftSelection removed enableTask, so this post survives. In other
            // states nothing is posted, and the images stay as set here.
            handler.postDelayed(enableTask, enableDelay);
        } else if (connectionState.equals(ConnectionState.TwoOfTwo)) {
            handler.postDelayed(enableTask, enableDelay);
        }
    }

    /**
     * Resets the hint, switches the side and mirrors the selection on the activity and the images.
     * It then cancels the pending timers, closes any dialog and queues it to reopen.
     */
    private void applyLeftSelection() {
        statusText.setText("");
        hintShown = false;
        setSide(Side.Left);
        FeatureActivity activity = (FeatureActivity) getActivity();
        activity.refreshSide(Side.Right);
        activity.setActiveSide(Side.Left);
        leftHaImage.setBackgroundResource(R.drawable.ic_sheald_icon_selected);
        rightHaImage.setBackgroundResource(R.drawable.ic_sheald_icon_not_selected);
        // The selected image is flipped horizontally for Right (-1) and shown unflipped for Left
        // (1).
        selectedHaImage.setScaleX(1);
        handler.removeCallbacks(enableTask);
        handler.removeCallbacks(hintTask);
        dismissDialog();
        // Posted on a separate Handler with no kept reference, so no removeCallbacks in this class
        // cancels it. stateListener must be set before this runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stateListener.showDialog(dialog);
                busy = false;
            }
        }, 100);
    }

    public void setStateListener(FindMyHaFragment.DialogListener stateListener) {
        this.stateListener = stateListener;
    }

    public void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Treats the dialog as showing when it is added to a fragment manager.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isAdded();
    }

    public boolean isSwitching() {
        return busy;
    }

    /**
     * Mirrors selectLeft with the sides swapped.
     */
    void selectRight() {
        ConnectionState connectionState = stateProvider.getState().b();
        leftHaImage.setEnabled(true);
        applyRightSelection();
        if (connectionState.equals(ConnectionState.RightOfOne) || connectionState.equals(ConnectionState.RightOfTwo)) {
            handler.postDelayed(enableTask, enableDelay);
        } else if (connectionState.equals(ConnectionState.TwoOfTwo)) {
            handler.postDelayed(enableTask, enableDelay);
        }
    }

    /**
     * Mirrors applyLeftSelection with the sides swapped.
     */
    private void applyRightSelection() {
        statusText.setText("");
        hintShown = false;
        setSide(Side.Right);
        FeatureActivity activity = (FeatureActivity) getActivity();
        activity.refreshSide(Side.Left);
        activity.setActiveSide(Side.Right);
        leftHaImage.setBackgroundResource(R.drawable.ic_sheald_icon_not_selected);
        rightHaImage.setBackgroundResource(R.drawable.ic_sheald_icon_selected);
        selectedHaImage.setScaleX(-1);
        handler.removeCallbacks(enableTask);
        handler.removeCallbacks(hintTask);
        dismissDialog();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stateListener.showDialog(dialog);
                busy = false;
            }
        }, 100);
    }

    /**
     * Cancels enableTask and reopens the dialog immediately, without the 100 ms delay. It leaves
     * hintTask and side as they are.
     */
    public void resetSelection() {
        handler.removeCallbacks(enableTask);
        dismissDialog();
        stateListener.showDialog(dialog);
        busy = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.logDebug(TAG, "setUserVisibleHint() User visible -> " + isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            startTracking();
        } else {
            FeatureActivity activity = (FeatureActivity) getActivity();
            // Skipped when no activity is attached, since every step below goes through it.
            if (activity != null) {
                if (Side.Left.equals(side)) {
                    activity.getLeftFineTuning().b(leftListener);
                    activity.refreshSide(Side.Left);
                } else {
                    activity.getRightFineTuning().b(rightListener);
                    activity.refreshSide(Side.Right);
                }
                stateProvider.getState().b(connectionListener);
                handler.removeCallbacks(enableTask);
                dismissDialog();
            }
        }
    }

    /**
     * Clears the side so updateScreen picks one afresh. setSide(null) then does nothing, because
     * side is already null.
     */
    private void startTracking() {
        side = null;
        setSide(side);
        stateProvider.getState().a(connectionListener);
        updateScreen();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_leftHa:
                leftHaImage.setEnabled(false);
                selectLeft();
                break;
            case R.id.img_rightHa:
                rightHaImage.setEnabled(false);
                selectRight();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logVerbose(TAG, "onResume()");
        if (userVisible) {
            startTracking();
        }
    }

    /**
     * Listeners are removed before super.onPause(). Tracking is stopped for the left side when side is
     * Left, and for the right side in every other case, including null.
     */
    @Override
    public void onPause() {
        FeatureActivity activity = (FeatureActivity) getActivity();
        activity.getLeftFineTuning().b(leftListener);
        activity.getRightFineTuning().b(rightListener);
        stateProvider.getState().b(connectionListener);
        handler.removeCallbacks(enableTask);
        if (Side.Left.equals(side)) {
            activity.refreshSide(Side.Left);
        } else {
            activity.refreshSide(Side.Right);
        }
        super.onPause();
        Logger.logVerbose(TAG, "onPause()");
    }

    private g.a connectionListener = new g.a() {
        @Override
        public void a(g observable, int i) {
            // The value logged here is only for the log; updateScreen reads the state again from
            // the provider.
            if (observable instanceof h) {
                ConnectionState newLevel = (ConnectionState) ((h) observable).b();
                Logger.logDebug(TAG, "onPropertyChanged() | BN-3322 mConnectionState = " + newLevel.toString());
                if (!getActivity().isFinishing() && userVisible) {
                    updateScreen();
                }
            }
        }
    };

    /**
     * Matches the screen to the provider's current ConnectionState and records it as
     * reflectedState for the next pass.
     */
    private void updateScreen() {
        ConnectionState connectionState = stateProvider.getState().b();
        Logger.logDebug(TAG, "initScreen() | BN-3322 mConnectionState = " + connectionState.toString());
        switch (connectionState) {
            case Disconnected:
                leftHaImage.setVisibility(View.GONE);
                rightHaImage.setVisibility(View.GONE);
                resetSelection();
                break;
            case LeftOfOne:
                leftHaImage.setVisibility(View.GONE);
                rightHaImage.setVisibility(View.GONE);
                // With one device, none selected picks it. A selection on the other side is reset
                // and cleared, and the next update then picks this side.
                if (side == null) {
                    selectLeft();
                } else {
                    if (side.equals(Side.Right)) {
                        statusText.setText("");
                        resetSelection();
                        side = null;
                    }
                }
                break;
            case RightOfOne:
                leftHaImage.setVisibility(View.GONE);
                rightHaImage.setVisibility(View.GONE);
                if (side == null) {
                    selectRight();
                } else {
                    if (side.equals(Side.Left)) {
                        statusText.setText("");
                        resetSelection();
                        side = null;
                    }
                }
                break;
            case LeftOfTwo:
                leftHaImage.setVisibility(View.VISIBLE);
                rightHaImage.setVisibility(View.VISIBLE);
                if (dialog.isAdded()) {
                    dialog.dismiss();
                }
                // Only the two-device states check userVisible here. The one-device states select
                // even when hidden.
                if (userVisible) {
                    if (side == null) {
                        selectLeft();
                    } else {
                        if (side.equals(Side.Right)) {
                            statusText.setText("");
                            resetSelection();
                            side = null;
                        }
                    }
                }
                break;
            case RightOfTwo:
                leftHaImage.setVisibility(View.VISIBLE);
                rightHaImage.setVisibility(View.VISIBLE);
                if (dialog.isAdded()) {
                    dialog.dismiss();
                }
                if (userVisible) {
                    if (side == null) {
                        selectRight();
                    } else {
                        if (side.equals(Side.Left)) {
                            statusText.setText("");
                            resetSelection();
                            side = null;
                        }
                    }
                }
                break;
            // Coming from RightOfOne or LeftOfOne, reflectedState matches neither list, so no side
            // is selected on this pass.
            case TwoOfTwo:
                if (dialog.isAdded()) {
                    dialog.dismiss();
                }
                leftHaImage.setVisibility(View.VISIBLE);
                rightHaImage.setVisibility(View.VISIBLE);
                if (userVisible) {
                    // When moving into TwoOfTwo, the side picked is the opposite of the previous
                    // one-connected state: coming from LeftOfTwo selects right, and coming from
                    // TwoOfTwo, Disconnected or RightOfTwo selects left. It runs only when no side
                    // or that same side is selected.
                    if (reflectedState.equals(ConnectionState.LeftOfTwo)) {
                        if (side == null || side.equals(Side.Right)) {
                            selectRight();
                        }
                    } else if (reflectedState.equals(ConnectionState.TwoOfTwo) || reflectedState.equals(ConnectionState.Disconnected) || reflectedState.equals(ConnectionState.RightOfTwo)) {
                        if (side == null || side.equals(Side.Left)) {
                            selectLeft();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Saved after the switch so the TwoOfTwo branch above compared against the previous state.
        reflectedState = connectionState;
        Logger.logDebug(TAG, "initScreen() | BN-3322 mScreenReflectedState = " + reflectedState.toString());
    }
}
