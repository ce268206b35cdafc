/*
 * Shows a non-cancelable message dialog whose title and message are read from the arguments
 * bundle, and may notify a status listener when OK is pressed. One factory stores a listener type
 * integer next to the texts; the other leaves it out. The OK handler calls onStatusChanged with
 * that integer only when a listener was set and the key is present. A dialog from the two-argument
 * factory therefore never notifies, even with a listener.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.map.geofence.MapCallbacks;

public class LocationUnavailableDialog extends BaseDialog {

    /**
     * Set through setListener after construction and not kept in the arguments, so it stays null
     * unless set on this instance.
     */
    private MapCallbacks.StatusListener listener;

    public static LocationUnavailableDialog newInstance(String dialogTitle, String dialogMessage,
                                                        int listenerType) {

        LocationUnavailableDialog result = new LocationUnavailableDialog();

        // Prepare arguments for the dialog
        Bundle args = new Bundle();
        args.putString("location_unavailable_title_key", dialogTitle);
        args.putString("location_unavailable_message_key", dialogMessage);
        // The presence of this key, not its value, decides whether OK notifies; a type of 0 still
        // leads to the call.
        args.putInt("location_unavailable_type_key", listenerType);

        result.setArguments(args);

        // Both factories turn cancellation off, so the OK button is the only way to close the
        // dialog.
        result.setCancelable(false);

        return result;
    }

    public static LocationUnavailableDialog newInstance(String dialogTitle, String dialogMessage) {

        LocationUnavailableDialog result = new LocationUnavailableDialog();

        // Prepare arguments for the dialog
        Bundle args = new Bundle();
        args.putString("location_unavailable_title_key", dialogTitle);
        args.putString("location_unavailable_message_key", dialogMessage);

        result.setArguments(args);

        result.setCancelable(false);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setListener(MapCallbacks.StatusListener l) {
        listener = l;
    }

    @SuppressWarnings({"UnusedParameters"})
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("location_unavailable_title_key"))
                .setMessage(getArguments().getString("location_unavailable_message_key"))
                .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissal is requested before the listener runs, and the arguments read
                        // afterwards are still held by the fragment.
                        getDialog().dismiss();
                        if (listener != null && getArguments().containsKey("location_unavailable_type_key")) {
                            listener.onStatusChanged(getArguments().getInt("location_unavailable_type_key"));
                        }
                    }
                });

        return builder.create();
    }

}
