/*
 * Either asks the user to confirm deleting a program or tells them deletion is not possible,
 * depending on the owner's connection state. onCreate reads the program key from the arguments and
 * calls determineVariant. That method sets variant to 2 for LeftOfTwo and RightOfTwo and to 1 for
 * every other state. onCreateDialog then builds either an OK/cancel confirmation that passes the
 * key to the owner or an OK-only notice. The variant must be settled in onCreate because
 * onCreateDialog only reads it.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.home.HomeView;

public class ProgramDeleteDialog extends BaseDialog {

    private BaseActivity owner;
    private int programId;
    /**
     * 1 means delete allowed, 2 means not possible. It starts at 1, so an owner that is neither
     * HomeView nor FeatureActivity, or a null owner, gets the confirmation.
     */
    private int variant = 1;

    /**
     * Both branches apply the same rule and differ only in the owner type used to reach
     * getConnectionState; for example, RightOfTwo gives 2 and TwoOfTwo gives 1.
     */
    private void determineVariant() {
        if (owner instanceof HomeView) {

            // b() is unboxed by the switch, so a null connection state throws here.
            ConnectionState state = ((HomeView) owner).getConnectionState().b();

            switch (state) {
                case LeftOfTwo:
                case RightOfTwo:

                    // Delete not allowed
                    variant = 2;

                    break;

                // Delete allowed
                default:
                    variant = 1;
                    break;
            }
        }
        else if (owner instanceof FeatureActivity) {
            ConnectionState state = ((FeatureActivity) owner).getConnectionState().b();

            switch (state) {
                case LeftOfTwo:
                case RightOfTwo:

                    // Delete not allowed
                    variant = 2;

                    break;

                // Delete allowed
                default:
                    variant = 1;
                    break;
            }
        }
    }

    public static ProgramDeleteDialog newInstance(BaseActivity owner, int programKey) {

        ProgramDeleteDialog result = new ProgramDeleteDialog();
        result.setOwner(owner);

        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the fragment retains, so the key is read back in
        // onCreate rather than taken from a field.
        args.putInt("programKey", programKey);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the key is missing from the bundle.
        this.programId = getArguments().getInt("programKey");
        determineVariant();
    }

    public void setOwner(BaseActivity _owner) {
        owner = _owner;
    }

    @SuppressWarnings({"UnusedParameters"})
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Only 1 and 2 occur, because determineVariant assigns no other value.
        switch (variant) {
            case 1: {
                // Delete allowed
                builder.setTitle(R.string.programs_delete)
                        .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Here dismissal comes before the delete call, so the owner
                                // handles the deletion with the dialog already closing.
                                getDialog().dismiss();
                                // A null or other owner matches neither branch, and OK then only
                                // closes the dialog.
                                if (owner instanceof HomeView) {
                                    ((HomeView) owner).removeProgram(programId);
                                }
                                else if (owner instanceof FeatureActivity) {
                                    ((FeatureActivity) owner).deletePersonalProgram3(programId);
                                }
                            }
                        })
                        .setNegativeButton(R.string.advancedsound_save_cancelbutton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getDialog().dismiss();
                            }
                        });
            }
            break;

            case 2: {
                // Delete not possible
                builder.setMessage(R.string.programs_deletenotpossible)
                        .setPositiveButton(R.string.messages_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getDialog().dismiss();
                            }
                        });
            }
            break;
        }

        return builder.create();
    }
}
