/*
 * Shows a help introduction with a custom layout and a single confirm button. onCreateDialog
 * inflates the layout and places it in an AlertDialog. The confirm handler stores a flag in the
 * app's private shared preferences saying the dialog was shown, but only while the server mode is
 * LIVE. In every other mode the stored flag is left untouched and the button only dismisses.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.util.UiUtils;

public class HelpDialog extends BaseDialog {

    /**
     * Inflated with a null parent, so no parent applies the layout parameters of the layout's root
     * view.
     */
    private View contentView;

    public static HelpDialog newInstance() {

        HelpDialog result = new HelpDialog();

        // Prepare arguments for the dialog
        Bundle args = new Bundle();

        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates unchanged; what the user sees comes from the AlertDialog built in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressWarnings({"UnusedParameters"})
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_need_help, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.help_intro_title)
                // Add action buttons
                .setPositiveButton(R.string.help_intro_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button

                        if (AppConfig.serverMode == AppConfig.AppMode.LIVE) {
                            SharedPreferences mPrefs = getActivity().getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putBoolean(UiUtils.KEY_NEED_HELP_DIALOG_SHOWN, true);
                            // apply() writes to disk asynchronously, so the dismiss below does not
                            // wait for it, while later reads of the same preferences object
                            // already see true.
                            editor.apply();
                        }

                        getDialog().dismiss();
                    }
                })
                .setView(contentView);

        return builder.create();
    }

}
