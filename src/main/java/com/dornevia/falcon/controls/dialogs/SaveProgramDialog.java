/*
 * Offers to save the current program settings as a new personal favorite when the owner's
 * connection state allows it and a limit is not reached. newInstance keeps the owner and the
 * settings in fields. For a FeatureActivity owner, onCreateDialog checks the connection state and
 * picks one of three contents: a save/cancel prompt when fewer than five personal programs exist,
 * a limit notice at five or more, or a not-possible notice for the other states.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.service.ProgramSettings;

public class SaveProgramDialog extends BaseDialog {

    private static final String TAG = SaveProgramDialog.class.getSimpleName();
    private BaseActivity owner;

    /**
     * Held only in memory; its legacy level is read when the save button is pressed, not when the
     * dialog is built.
     */
    private ProgramSettings programInfo;

    public static SaveProgramDialog newInstance(BaseActivity owner, ProgramSettings programInfo) {
        SaveProgramDialog result = new SaveProgramDialog();
        result.setOwner(owner);
        result.setProgramInfo(programInfo);

        // Prepare arguments for the dialog
        Bundle args = new Bundle();
        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setOwner(BaseActivity owner) {
        this.owner = owner;
    }

    public void setProgramInfo(ProgramSettings info) {
        programInfo = info;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (owner instanceof FeatureActivity) {

            // Only LeftOfOne, RightOfOne and TwoOfTwo allow saving; LeftOfTwo, RightOfTwo,
            // Disconnected and any other state show the not-possible message.
            ConnectionState state = ((FeatureActivity) owner).getConnectionState().b();

            switch (state) {
                case LeftOfOne:
                case RightOfOne:
                case TwoOfTwo: {
                    int programCount = ((FeatureActivity) owner).getPersonalProgramCountState().b();

                    // The limit is five personal programs: with 4, saving is offered; with 5 or
                    // more, the limit notice appears instead.
                    if (programCount < 5) {
                        builder
                            .setMessage(R.string.advancedsound_save_title)
                            .setPositiveButton(R.string.programs_saveasbutton, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The fragment is dismissed first, so that the back that
                                    // saving ends with leaves the screen instead of popping the
                                    // dialog's back stack entry.
                                    dismiss();

                                    ((FeatureActivity) owner).savePersonalProgram(programInfo.getLegacyLevel(), ProgramType.Favorite.getCode());
                                }
                            })
                            .setNegativeButton(R.string.advancedsound_save_cancelbutton, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Cancel only closes the dialog; nothing is saved.
                                    getDialog().dismiss();
                                }
                            });
                    }
                    else {
                        builder
                                .setMessage(R.string.programs_no_more_programs)
                                .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        getDialog().dismiss();
                                    }
                                });
                    }
                }
                break;

                // Reached by every state not listed in the cases above.
                default: {
                    builder
                            .setMessage(R.string.programs_createnotpossible)
                            .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getDialog().dismiss();
                                }
                            });
                }
            }
        }

        return builder.create();
    }
}
