/*
 * Provides a progress dialog in a dedicated style with a fixed waiting message. newInstance turns
 * cancellation off before returning the fragment.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;

public class LoadingDialog extends BaseDialog {

    private BaseActivity owner;

    public static LoadingDialog newInstance(BaseActivity owner) {
        LoadingDialog result = new LoadingDialog();
        // With cancellation off, back presses and outside touches do not close the dialog, so the
        // code that shows it has to dismiss it itself.
        result.setCancelable(false);
        result.setOwner(owner);

        // Prepare arguments for the dialog
        Bundle args = new Bundle();
        result.setArguments(args);

        return result;
    }

    public void setOwner(BaseActivity _owner) {
        this.owner = _owner;
    }

    @SuppressWarnings({"UnusedParameters"})
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ProgressDialog mProgressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogCloud);
        // Uses the host activity's context, which is available again after recreation.
        mProgressDialog.setMessage(getActivity().getString(R.string.programs_edit_select_background_image_waiting));

        return mProgressDialog;
    }

}
