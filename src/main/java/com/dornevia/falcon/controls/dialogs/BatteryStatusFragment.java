/*
 * Displays left and right battery levels and link state for a pair of devices, and switches
 * between a two-sided layout and a single-side layout. Three h fields hold the left level, the
 * right level and the connection state. onCreateView hands each field its g.a callback through
 * a(...) and then calls a() on each, and the public setters pass new values through a(state). Each
 * callback returns early when the fragment has no activity, reads its value with b() on the h it
 * receives, and then either redraws one battery column or runs applyConnectionState. Views are
 * looked up only in onCreateView, and both the callbacks and applyConnectionState rely on them.
 */
package com.dornevia.falcon.controls.dialogs;

import android.a.g;
import android.a.h;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.SignalLevel;
import com.dornevia.falcon.ui.BatteryIcons;

public class BatteryStatusFragment extends Fragment {
    private View rootView;

    /**
     * Handles to UI
     */
    private int screenWidth;
    private ImageView leftBatteryIcon;
    private ImageView rightBatteryIcon;
    private TextView leftBatteryText;
    private TextView rightBatteryText;
    private ImageView leftBluetoothIcon;
    private ImageView rightBluetoothIcon;
    private TextView leftBluetoothText;
    private TextView rightBluetoothText;
    private View verticalLine;
    private View leftBatteryContainer;
    private TextView rightTitle;

    /**
     * Holds what connection.b() returned just before setConnectionState passed a new value. It
     * starts as Disconnected and is read only by the TwoOfTwo branch.
     */
    private ConnectionState connectionState = ConnectionState.Disconnected;

    /**
     * Constructed with UNKNOWN and Disconnected. setLeftBattery, setRightBattery and
     * setConnectionState are the only places here that pass them other values.
     */
    h<SignalLevel> leftBattery = new h<>(SignalLevel.UNKNOWN);
    h<SignalLevel> rightBattery = new h<>(SignalLevel.UNKNOWN);
    h<ConnectionState> connection = new h<>(ConnectionState.Disconnected);

    /**
     * Sets the icon for any level, then sets text and colour per case. CRITICAL shows the low text
     * in the critical colour, LOW shows the medium text in the low colour, and FULL and UNKNOWN
     * use the normal dialog colour. CRITICAL and LOW also track the low-or-critical analytics
     * event on every call, so each redraw at those levels is counted again. A level with no case
     * here keeps the previous text but still gets its icon.
     */
    private void updateBatteryView(SignalLevel level, ImageView batteryImage, TextView batteryText) {

        batteryImage.setImageDrawable(BatteryIcons.getBatteryStatusDialogIcon(getActivity(), level));
        switch (level) {

            case CRITICAL:
                batteryText.setText(getString(R.string.batterystatus_low));
                batteryText.setTextColor(getResources().getColor(R.color.battery_status_critical, null));
                FalconEvent.batteryStatusLowOrCritical().track();
                break;

            case FULL:
                batteryText.setText(getString(R.string.batterystatus_high));
                batteryText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));
                break;

            case LOW:
                batteryText.setText(getString(R.string.batterystatus_medium));
                batteryText.setTextColor(getResources().getColor(R.color.battery_status_low, null));
                FalconEvent.batteryStatusLowOrCritical().track();
                break;

            case UNKNOWN:
                batteryText.setText(getString(R.string.batterystatus_unknown));
                batteryText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));
                break;
        }
    }

    /**
     * Returns without drawing when getActivity() is null, because getString and getResources need
     * the fragment to be attached.
     */
    g.a leftBatteryCallback = new g.a() {
        @Override
        public void a(g observable, int i) {

            Context context = getActivity();
            if (context == null)
                return;

            SignalLevel leftLevel = ((h<SignalLevel>) observable).b();
            // connection.b() is read at callback time. Under LeftOfOne the left level goes to the
            // right column; under any other state, RightOfOne included, it goes to the left
            // column.
            if (connection.b() == ConnectionState.LeftOfOne) { // monaural config. we have the battery for the right side but the data is being sent by the left side
               updateBatteryView(leftLevel, rightBatteryIcon, rightBatteryText);
            } else {
                updateBatteryView(leftLevel, leftBatteryIcon, leftBatteryText);
            }
        }
    };

    /**
     * Always draws into the right column, whatever the connection state.
     */
    g.a rightBatteryCallback = new g.a() {
        @Override
        public void a(g observable, int i) {

            Context context = getActivity();
            if (context == null)
                return;

            SignalLevel rightLevel = ((h<SignalLevel>) observable).b();
            updateBatteryView(rightLevel, rightBatteryIcon, rightBatteryText);
        }
    };

    /**
     * Forwards every connection value to applyConnectionState, which ignores null.
     */
    g.a connectionCallback = new g.a() {
        @Override
        public void a(g observable, int i) {

            Context context = getActivity();
            if (context == null)
                return;

            ConnectionState state = ((h<ConnectionState>) observable).b();
            applyConnectionState(state);
        }
    };

    /**
     * Overrides
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.control_battery_status, container, false);

        leftBatteryIcon = (ImageView) rootView.findViewById(R.id.img_leftBatteryStatus);
        rightBatteryIcon = (ImageView) rootView.findViewById(R.id.img_rightBatteryStatus);
        leftBatteryText = (TextView) rootView.findViewById(R.id.txt_leftBatteryStatus);
        rightBatteryText = (TextView) rootView.findViewById(R.id.txt_rightBatteryStatus);
        leftBluetoothIcon = (ImageView) rootView.findViewById(R.id.img_leftBluetoothStatus);
        rightBluetoothIcon = (ImageView) rootView.findViewById(R.id.img_rightBluetoothStatus);
        leftBluetoothText = (TextView) rootView.findViewById(R.id.txt_leftBluetoothStatus);
        rightBluetoothText = (TextView) rootView.findViewById(R.id.txt_rightBluetoothStatus);
        verticalLine = rootView.findViewById(R.id.verticalLine);
        leftBatteryContainer = rootView.findViewById(R.id.leftBatteryContainer);
        rightTitle = (TextView) rootView.findViewById(R.id.rightTitle);

        // Order matters: all views are assigned above, and each callback is handed to its field
        // before the no-argument a() calls below.
        rightBattery.a(rightBatteryCallback);
        leftBattery.a(leftBatteryCallback);
        connection.a(connectionCallback);

        rightBattery.a();
        leftBattery.a();
        connection.a();

        return rootView;
    }

    /**
     * Exposed methods
     *
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    public void setLeftBattery(SignalLevel state){
        leftBattery.a(state);
    }

    /**
     * Copies connection.b() into connectionState before handing the new state to connection.a, so
     * the TwoOfTwo branch compares against the value read here.
     */
    public void setConnectionState(ConnectionState state){
        connectionState = connection.b();
        connection.a(state);
    }

    public void setRightBattery(SignalLevel state){
        rightBattery.a(state);
    }

    /**
     * Switches the bluetooth icons, texts and layout for one state. Null, and states without a
     * case such as Disconnected, change nothing.
     */
    public void applyConnectionState(ConnectionState state) {
        if (state != null) {
            switch (state) {
                // Left linked, right not: the right battery column is reset to UNKNOWN and the
                // right link text turns the critical colour.
                case LeftOfTwo:

                    // set bilateral stuff
                    leftBluetoothIcon.setImageDrawable(BatteryIcons.getBatteryDialogIcon(getActivity()));
                    rightBluetoothIcon.setImageDrawable(BatteryIcons.getDisconnectedBatteryIcon(getActivity()));
                    updateBatteryView(SignalLevel.UNKNOWN, rightBatteryIcon, rightBatteryText);

                    // set the text
                    leftBluetoothText.setText(getString(R.string.batterystatus_connected));
                    leftBluetoothText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));
                    rightBluetoothText.setText(getString(R.string.batterystatus_notconnected));
                    rightBluetoothText.setTextColor(getResources().getColor(R.color.battery_status_critical, null));

                    break;

                // Mirror of LeftOfTwo, with the left column reset and the left link text in the
                // critical colour.
                case RightOfTwo:

                    // set bilateral stuff
                    leftBluetoothIcon.setImageDrawable(BatteryIcons.getDisconnectedBatteryIcon(getActivity()));
                    rightBluetoothIcon.setImageDrawable(BatteryIcons.getBatteryDialogIcon(getActivity()));
                    updateBatteryView(SignalLevel.UNKNOWN, leftBatteryIcon, leftBatteryText);

                    // set the text
                    leftBluetoothText.setText(getString(R.string.batterystatus_notconnected));
                    rightBluetoothText.setText(getString(R.string.batterystatus_connected));
                    leftBluetoothText.setTextColor(getResources().getColor(R.color.battery_status_critical, null));
                    rightBluetoothText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));

                    break;

                // The divider and left column are shown again, and the root widened to
                // MATCH_PARENT, only when connectionState is LeftOfOne or RightOfOne, the states
                // that hid them. Coming from LeftOfTwo or RightOfTwo, the layout is left as it is.
                case TwoOfTwo:

                    // set bilateral stuff
                    if (connectionState == ConnectionState.LeftOfOne || connectionState == ConnectionState.RightOfOne) {
                        verticalLine.setVisibility(View.VISIBLE);
                        leftBatteryContainer.setVisibility(View.VISIBLE);
                        // The cast requires rootView's parent to be a LinearLayout; any other
                        // parent type makes this throw ClassCastException.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rootView.setLayoutParams(lp);
                        rootView.invalidate();
                    }
                    rightTitle.setText(R.string.batterystatus_right);
                    leftBluetoothIcon.setImageDrawable(BatteryIcons.getBatteryDialogIcon(getActivity()));
                    rightBluetoothIcon.setImageDrawable(BatteryIcons.getBatteryDialogIcon(getActivity()));
                    leftBattery.a();
                    rightBattery.a();
                    leftBluetoothText.setText(getString(R.string.batterystatus_connected));
                    leftBluetoothText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));
                    rightBluetoothText.setText(getString(R.string.batterystatus_connected));
                    rightBluetoothText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));

                    break;

                // Single-side layout: the divider and left column use GONE so they take no space,
                // and the root is set to half the screen width, for example 540 px on a 1080 px
                // wide display.
                case LeftOfOne:
                case RightOfOne:

                    // set monaural stuff
                    verticalLine.setVisibility(View.GONE);
                    leftBatteryContainer.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    lp.width = getResources().getDisplayMetrics().widthPixels / 2;
                    rootView.setLayoutParams(lp);
                    rightBluetoothIcon.setImageDrawable(BatteryIcons.getBatteryDialogIcon(getActivity()));

                    // set the text
                    rightBluetoothText.setText(getString(R.string.batterystatus_connected));
                    rightBluetoothText.setTextColor(getResources().getColor(R.color.dialog_text_color, null));

                    // Only one battery field gets a() here: rightBattery for RightOfOne and
                    // leftBattery otherwise. Under LeftOfOne, leftBatteryCallback is the one that
                    // routes its level into the right column.
                    if(connection.b() == ConnectionState.RightOfOne) {
                        rightBattery.a();
                    } else {
                        leftBattery.a();
                    }

                    // The right column's title becomes the monaural label; TwoOfTwo sets it back
                    // to the right label.
                    rightTitle.setText(R.string.batterystatus_monaural);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
