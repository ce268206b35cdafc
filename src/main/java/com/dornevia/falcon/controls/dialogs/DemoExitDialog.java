/*
 * Shows an OK/cancel confirmation for leaving demo mode. newInstance keeps the owning activity in
 * a field and attaches an empty argument bundle. onCreateDialog then builds the AlertDialog, and
 * its OK handler sends the exit request to the owner according to the owner's runtime type before
 * closing the dialog.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.home.HomeView;

public class DemoExitDialog extends BaseDialog {

    /**
     * Set only through newInstance or setOwner, not through the arguments bundle, so it is null on
     * an instance built without setOwner; instanceof is false for null, and OK then only
     * dismisses.
     */
    private BaseActivity owner;

    public static DemoExitDialog newInstance(BaseActivity owner) {
        DemoExitDialog result = new DemoExitDialog();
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
        // The base class result is discarded; the dialog actually returned is the one the builder
        // creates below.
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.baseframe_demomode_exit)
                .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // A FeatureActivity or a HomeView leaves demo mode; other owners do
                        // nothing.
                        if (owner instanceof FeatureActivity) {
                            ((FeatureActivity) owner).exitDemoMode();
                        }
                        else if (owner instanceof HomeView) {
                            ((HomeView) owner).exitDemoMode();
                        }

                        // Dismissal comes after the exit call, so the owner's exitDemoMode runs
                        // while this dialog is still showing.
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
