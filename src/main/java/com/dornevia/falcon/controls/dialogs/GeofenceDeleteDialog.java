/*
 * Asks the user to confirm deleting a geofence and, on OK, reports the removal to a
 * FeatureActivity. The owner given to newInstance is kept in a field. When that owner is null, the
 * handler falls back to the hosting activity, so a FeatureActivity host is still reached. Cancel
 * only dismisses.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeatureActivity;

public class GeofenceDeleteDialog extends BaseDialog {

    private BaseActivity owner;

    public static GeofenceDeleteDialog newInstance(BaseActivity owner) {
        GeofenceDeleteDialog result = new GeofenceDeleteDialog();
        result.setOwner(owner);

        // Prepare arguments for the dialog
        Bundle args = new Bundle();
        result.setArguments(args);

        return result;
    }

    public void setOwner(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.programs_editgeofence_confirmdelete)
                .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // With no owner set, getActivity() is used instead; if neither is a
                        // FeatureActivity, OK just closes the dialog.
                        Object target = owner != null ? owner : getActivity();
                        // The call always passes 0, since the empty arguments bundle holds no
                        // location that could be passed instead.
                        if (target instanceof FeatureActivity) {
                            ((FeatureActivity) target).onLocationRemoved(0);
                        }

                        getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.advancedsound_save_cancelbutton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().dismiss();
                    }
                });

        return builder.create();
    }
}
