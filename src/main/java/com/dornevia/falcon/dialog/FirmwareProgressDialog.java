/*
 * Shows firmware-update progress for a left and a right device, each with a bar and a percentage
 * label, on top of the inherited title and text. The factory stores an optional connection state
 * in the arguments, and onCreateView reads it and shows or hides each side to match. Callers then
 * push values through setLeftProgress and setRightProgress, which move the bar and pass through
 * updateProgressLabel. That method picks the label format from the connection state and checks the
 * last shown value for each side, kept in two int fields, so a label does not fall to a lower
 * non-zero number. setConnectionState clears those stored values and redraws the labels for the
 * sides in use.
 */
package com.dornevia.falcon.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterView;
import com.dornevia.falcon.service.logging.Logger;

public class FirmwareProgressDialog extends FirmwareInfoDialog {
    private ProgressBar leftBar, rightBar;
    private TextView leftLabel, rightLabel;
    /**
     * Null when no state was passed to the factory and setConnectionState has not been called;
     * null selects the prefixed, id-matched label format in updateProgressLabel.
     */
    private ConnectionState connectionState;
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Last percentage written to each label, where 0 means nothing shown yet or a shown zero;
     * canShowProgress compares each new value against these.
     */
    private int leftProgressValue, rightProgressValue;


    public static FirmwareProgressDialog newInstance(String title, String text,
                                                     ConnectionState connectionState) {
        Bundle args = new Bundle();
        args.putString("FIRMWAREUPDATE_DIALOG_TITLE", title);
        args.putString("FIRMWAREUPDATE_DIALOG_TEXT", text);
        args.putSerializable("FIRMWAREUPDATE_CONNECTION_STATE", connectionState);

        FirmwareProgressDialog fragment = new FirmwareProgressDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Refreshes one side's label from the bar passed in and records the shown value; the view must
     * already be built, because the stored bars and labels are dereferenced.
     */
    private void updateProgressLabel(ProgressBar progressBar, Side side) {
        // These flags are recomputed on every call, so a matching side's bar is reset to 100 even
        // right after a lower value was set, and its label then reads 100%.
        final boolean isLeftSuccess = com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware.compareTo
                (com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b()) == 0;
        final boolean isRightSuccess = com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware.compareTo
                (com.dornevia.falcon.service.FirmwareUpdateState.rightListeners.b()) == 0;

        // A side that already matches the current firmware is shown as complete
        if (side == Side.Left && isLeftSuccess) {
            progressBar.setProgress(100);
        } else if (side == Side.Right && isRightSuccess) {
            progressBar.setProgress(100);
        }

        // With no connection state, the bar is identified by comparing view ids with the two
        // stored bars, and the label gets a short side name. For example, the left bar at 40 gives
        // the left short string, a colon, a space and 40%.
        if (connectionState == null) {
            if (progressBar.getId() == leftBar.getId()) {
                if (canShowProgress(Side.Left, progressBar, false)) {

                    if (leftLabel.getVisibility() == View.GONE
                            || leftLabel.getVisibility() == View.INVISIBLE) {
                        leftLabel.setVisibility(View.VISIBLE);
                    }

                    leftLabel.setText(getString(R.string.findmyhas_left_short) + ": " +
                            progressBar.getProgress() + "%");
                    leftProgressValue = progressBar.getProgress();
                }
            } else if (progressBar.getId() == rightBar.getId()) {
                if (canShowProgress(Side.Right, progressBar, false)) {
                    if (rightLabel.getVisibility() == View.GONE
                            || rightLabel.getVisibility() == View.INVISIBLE) {
                        rightLabel.setVisibility(View.VISIBLE);
                    }
                    rightLabel.setText(getString(R.string.findmyhas_right_short) + ": " +
                            progressBar.getProgress() + "%");
                    rightProgressValue = progressBar.getProgress();
                }
            }
        } else if (connectionState.equals(ConnectionState.RightOfOne)) {
            if (canShowProgress(Side.Right, progressBar, true)) {
                if (rightLabel.getVisibility() == View.GONE
                        || rightLabel.getVisibility() == View.INVISIBLE) {
                    rightLabel.setVisibility(View.VISIBLE);
                }
                rightLabel.setText(progressBar.getProgress() + "%");
                rightProgressValue = progressBar.getProgress();
            }
        } else if (connectionState.equals(ConnectionState.LeftOfOne)) {
            if (canShowProgress(Side.Left, progressBar, true)) {
                if (leftLabel.getVisibility() == View.GONE
                        || leftLabel.getVisibility() == View.INVISIBLE) {
                    leftLabel.setVisibility(View.VISIBLE);
                }
                leftLabel.setText(progressBar.getProgress() + "%");
                leftProgressValue = progressBar.getProgress();
            } else {
                // Reached when both the new value and the stored left value are non-zero and the
                // new one is not above the stored one.
                Logger.logDebug(logTag, "FALSE LeftOfOne progress = " + progressBar.getProgress());
            }
        } else if (progressBar.getId() == leftBar.getId() && leftLabel.isAttachedToWindow()) {
            if (canShowProgress(Side.Left, progressBar, false)) {
                if (leftLabel.getVisibility() == View.GONE
                        || leftLabel.getVisibility() == View.INVISIBLE) {
                    leftLabel.setVisibility(View.VISIBLE);
                }
                leftLabel.setText(getString(R.string.findmyhas_left_short) + ": " +
                        progressBar.getProgress() + "%");
                leftProgressValue = progressBar.getProgress();
            }
        } else if (progressBar.getId() == rightBar.getId() && rightLabel.isAttachedToWindow()) {
            if (canShowProgress(Side.Right, progressBar, false)) {
                if (rightLabel.getVisibility() == View.GONE
                        || rightLabel.getVisibility() == View.INVISIBLE) {
                    rightLabel.setVisibility(View.VISIBLE);
                }
                rightLabel.setText(getString(R.string.findmyhas_right_short) + ": " +
                        progressBar.getProgress() + "%");
                rightProgressValue = progressBar.getProgress();
            }
        }
    }

    private void updateLeftVisibility(boolean show) {
        if (getContext() != null) {
            // The context must be a FirmwareUpdaterView or this cast throws; with no context the
            // method does nothing at all.
            FirmwareUpdateState currentFwState =
                    ((FirmwareUpdaterView) getContext()).getLeftUpdateState().b();
            Logger.logDebug(logTag, "setLeftVisibility() FWLeftStatus ->" + currentFwState);
            // Showing rebuilds the label from the bar's current value directly, without
            // canShowProgress and without updating leftProgressValue; a SUCCEEDED side stays
            // hidden even when show is true.
            if (show && currentFwState != FirmwareUpdateState.SUCCEEDED) {
                leftLabel.setVisibility(View.VISIBLE);
                leftBar.setVisibility(View.VISIBLE);
                leftLabel.setText(getString(R.string.findmyhas_left_short) + ": " +
                        leftBar.getProgress() + "%");
            } else {
                leftLabel.setVisibility(View.GONE);
                leftBar.setVisibility(View.GONE);
                leftLabel.setText("");
            }
        }
    }

    // False only when the bar would fall below the last shown non-zero value
    private boolean canShowProgress(Side side, ProgressBar progressBar, boolean mono) {
        // Worked cases: stored 40 and new 30 gives false, and stored 40 and new 40 also gives
        // false. Stored 40 and new 0, or stored 0 and any new value, gives true.
        return !((Side.Left.equals(side) ? leftProgressValue : rightProgressValue) != 0
                && progressBar.getProgress() != 0 && (Side.Left.equals(side) ?
                leftProgressValue : rightProgressValue) >= progressBar.getProgress());
    }

    /**
     * Maps each connection state to the sides it shows; the default case leaves both sides as the
     * layout inflated them.
     */
    private void applyConnectionVisibility(ConnectionState state) {
        switch (state) {
            case LeftOfOne:
            case LeftOfTwo:
                setSideVisibility(Side.Left, true);
                setSideVisibility(Side.Right, false);
                break;
            case RightOfOne:
            case RightOfTwo:
                setSideVisibility(Side.Left, false);
                setSideVisibility(Side.Right, true);
                break;
            case TwoOfTwo:
                setSideVisibility(Side.Left, true);
                setSideVisibility(Side.Right, true);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors the left version, reading the right update state from the host context under the
     * same cast and null-context rules.
     */
    private void updateRightVisibility(boolean show) {
        if (getContext() != null) {
            FirmwareUpdateState currentFwState =
                    ((FirmwareUpdaterView) getContext()).getRightUpdateState().b();
            Logger.logDebug(logTag, "setRightVisibility() FWRightStatus ->" + currentFwState);
            if (show && currentFwState != FirmwareUpdateState.SUCCEEDED) {
                rightLabel.setVisibility(View.VISIBLE);
                rightBar.setVisibility(View.VISIBLE);
                rightLabel.setText(getString(R.string.findmyhas_right_short) + ": " +
                        rightBar.getProgress() + "%");
            } else {
                rightLabel.setVisibility(View.GONE);
                rightBar.setVisibility(View.GONE);
                rightLabel.setText("");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_firmwareupdate_progress, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        messageView = (TextView) rootView.findViewById(R.id.txt_text);
        titleView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TITLE"));
        messageView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TEXT"));

        leftBar = (ProgressBar) rootView.findViewById(R.id.sb_l);
        rightBar = (ProgressBar) rootView.findViewById(R.id.sb_r);
        leftLabel = (TextView) rootView.findViewById(R.id.txt_L);
        rightLabel = (TextView) rootView.findViewById(R.id.txt_R);
        // Read only after the bars and labels are bound, because applyConnectionVisibility writes
        // to them; a null state leaves the layout's own visibility in place.
        connectionState =
                (ConnectionState) getArguments().getSerializable("FIRMWAREUPDATE_CONNECTION_STATE");
        if (connectionState != null) {
            applyConnectionVisibility(connectionState);
        }

        return rootView;
    }

    /**
     * Resetting both stored values to 0 lets the next update show any value, even one lower than
     * before. cs must not be null, since a switch on a null enum throws, and the view must be
     * built because the bars are passed on and dereferenced.
     */
    public void setConnectionState(ConnectionState cs) {
        connectionState = cs;
        leftProgressValue = rightProgressValue = 0;

        // States without a case here change only the stored state and the reset values; no label
        // is redrawn.
        switch (cs) {
            case LeftOfOne:
            case LeftOfTwo:
                Logger.logDebug(logTag, "setConnectionStates LeftOfOne || LeftOfTwo");
                updateProgressLabel(leftBar, Side.Left);
                break;
            case RightOfOne:
            case RightOfTwo:
                Logger.logDebug(logTag, "setConnectionStates RightOfTwo || RightOfOne");
                updateProgressLabel(rightBar, Side.Right);
                break;
            case TwoOfTwo:
                Logger.logDebug(logTag, "setConnectionStates TwoOfTwo");
                updateProgressLabel(leftBar, Side.Left);
                updateProgressLabel(rightBar, Side.Right);
                break;
        }
    }

    /**
     * Both applies the same flag to each side, and each side still stays hidden once its update
     * state is SUCCEEDED.
     */
    public void setSideVisibility(Side side, boolean show) {
        switch (side) {
            case Left:
                updateLeftVisibility(show);
                break;
            case Right:
                updateRightVisibility(show);
                break;
            case Both:
                updateLeftVisibility(show);
                updateRightVisibility(show);
                break;
        }
    }

    /**
     * Must be called after onCreateView, because leftBar is used without a check. The bar becomes
     * visible even if setSideVisibility hid it, but the label changes only when canShowProgress
     * allows it.
     */
    public void setLeftProgress(int progress) {
        if (leftBar.getVisibility() == View.GONE || leftBar.getVisibility() == View.INVISIBLE) {
            leftBar.setVisibility(View.VISIBLE);
        }
        leftBar.setProgress(progress);
        // The label is touched only when the fragment's isAdded() check passes; the bar value is stored
        // regardless.
        if (isAdded()) {
            updateProgressLabel(leftBar, Side.Left);
        }
    }

    /**
     * Right-hand mirror of setLeftProgress, with the same call-order and visibility rules.
     */
    public void setRightProgress(int progress) {
        if (rightBar.getVisibility() == View.GONE || rightBar.getVisibility() == View.INVISIBLE) {
            rightBar.setVisibility(View.VISIBLE);
        }
        rightBar.setProgress(progress);
        if (isAdded()) {
            updateProgressLabel(rightBar, Side.Right);
        }
    }
}
