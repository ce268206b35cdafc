/*
 * Shows a searching dialog with an animated loading indicator. onCreateDialog inflates the layout,
 * starts the loader on its image view and wraps the layout in an AlertDialog. onCreateView, which
 * runs after that dialog exists, then adjusts the dialog window: rounded background, no focus, no
 * dimming, and no closing on outside touches.
 */
package com.dornevia.falcon.controls.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ui.LoadingAnimations;

public class SearchingDialog extends BaseDialog {

    private View contentView;
    private ImageView loadingIndicator;

    public static SearchingDialog newInstance() {
        SearchingDialog result = new SearchingDialog();

        // Prepare arguments for the dialog
        Bundle args = new Bundle();
        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set window background and flags
        Dialog dialog = getDialog();
        // getDialog() is already set here because DialogFragment creates the dialog through
        // onCreateDialog before onCreateView runs; only the window is checked for null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_background);
            // A non-focusable window receives no key input, and touches outside it go to the
            // window behind instead of being held by the dialog.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Clearing the dim flag keeps the content behind the dialog at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Keep the dialog open on outside touches
        dialog.setCanceledOnTouchOutside(false);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @SuppressWarnings({"UnusedParameters"})
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_searching_for_your_ha, null);
        loadingIndicator = (ImageView) contentView.findViewById(R.id.imageLoadingIndicator);

        // The animation starts while the dialog is being built, before it is shown.
        LoadingAnimations.startLoader(getActivity(), loadingIndicator);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.findmyhas_search_signal)
                .setView(contentView);

        return builder.create();
    }

}
