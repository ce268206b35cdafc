/*
 * Shows an alert with a title, a custom view inflated from the location-service layout and a
 * single proceed button. newInstance attaches the host activity before the dialog is shown.
 * Pressing proceed stores a shown flag in the private preferences file, asks the host for coarse
 * and fine location permission, and then dismisses the dialog.
 */
package com.dornevia.falcon.controls.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.util.UiUtils;

/**
 * simple dialog
 */
public class  ActivateLocationDialog extends BaseDialog{

    /**
     * Set only through setHost. The proceed handler calls requestPermission on it, so it must be
     * set before that button is pressed.
     */
    private BaseActivity host;

    private View dialogView;

    public static ActivateLocationDialog newInstance(BaseActivity activity){
        ActivateLocationDialog dialog = new ActivateLocationDialog();
        dialog.setHost(activity);
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setHost(BaseActivity host) {
        this.host = host;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // Inflated with a null parent because the builder's setView attaches it, so layout params
        // from the XML root are not applied.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_activate_location_service, null);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.findmyhas_location_activate)
            .setPositiveButton(R.string.findmyhas_proceed, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // set a flag to indicate that we showed this dialog
                   SharedPreferences.Editor editor = getActivity().getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE).edit();
                   // apply writes asynchronously: the flag is visible in memory at once, but the
                   // permission request does not wait for it to reach disk.
                   editor.putBoolean(UiUtils.KEY_ONBOARDING_DIALOG_SHOWN, true);
                   editor.apply();

                   // request the system dialog to show itself now
                   host.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

                   // dismiss ours
                   ActivateLocationDialog.this.getDialog().dismiss();
               }
            }).setView(dialogView);

        return builder.create();
    }
}
