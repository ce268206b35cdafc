/*
 * Shows the firmware-update success screen: the inherited title and body text plus an image view
 * that runs a loading animation. The factory fills the same argument keys the info dialog uses.
 * onCreateView inflates the success layout, binds the two texts and then hands the image view to
 * LoadingAnimations.
 */
package com.dornevia.falcon.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ui.LoadingAnimations;

public class FirmwareSuccessDialog extends FirmwareInfoDialog {
    /**
     * Set only in onCreateView, so it is null until the view is built.
     */
    private ImageView imageView;

    /**
     * Calling newInstance on this class instead would reach the inherited static factory and
     * return a plain FirmwareInfoDialog.
     */
    public static FirmwareSuccessDialog newSuccessInstance(String title, String text) {
        Bundle args = new Bundle();
        args.putString("FIRMWAREUPDATE_DIALOG_TITLE", title);
        args.putString("FIRMWAREUPDATE_DIALOG_TEXT", text);

        FirmwareSuccessDialog fragment = new FirmwareSuccessDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_firmwareupdate_success, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        messageView = (TextView) rootView.findViewById(R.id.txt_text);
        titleView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TITLE"));
        messageView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TEXT"));

        imageView = (ImageView) rootView.findViewById(R.id.imageLoadingIndicator);
        // The animation starts each time the view is built, with the context from getActivity().
        LoadingAnimations.startLoader(getActivity(), imageView);

        return rootView;
    }
}
