/*
 * Shows an untitled alert saying the item cannot be edited, with one OK button that dismisses it.
 * newInstance attaches the host activity and an empty arguments bundle, as the other dialogs in
 * this package do.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;

public class NotEditableDialog extends BaseDialog{

    private BaseActivity host;

    public static NotEditableDialog newInstance(BaseActivity activity){
        NotEditableDialog dialog = new NotEditableDialog();
        dialog.setHost(activity);
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setHost(BaseActivity host) {
        this.host = host;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // Built on getActivity(), so the fragment must be attached when onCreateDialog runs.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.programs_editnotpossible)
           .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getDialog() returns the alert created below in onCreateDialog, so this
                    // closes the fragment's own dialog.
                    NotEditableDialog.this.getDialog().dismiss();
                }
           });

        return builder.create();
    }

}
