/*
 * Shows an alert with a title, a message saying the geofences are too close, and an OK button that
 * only dismisses it. newInstance attaches the host activity and an empty arguments bundle before
 * the fragment is shown.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;

public class GeofenceLimitDialog extends BaseDialog {

    private BaseActivity host;

    public static GeofenceLimitDialog newInstance(BaseActivity activity){
        GeofenceLimitDialog dialog = new GeofenceLimitDialog();
        dialog.setHost(activity);
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setHost(BaseActivity host) {
        this.host = host;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only the dialog built by the builder below is returned.
        super.onCreateDialog(savedInstanceState);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.programs_no_more_geofences_title)
                .setMessage(R.string.programs_geofences_too_close)
                .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getDialog() returns the dialog created in onCreateDialog, so this closes
                        // the fragment's own alert.
                        GeofenceLimitDialog.this.getDialog().dismiss();
                    }
                });

        return builder.create();
    }
}
