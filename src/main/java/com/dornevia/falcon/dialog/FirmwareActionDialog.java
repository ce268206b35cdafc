/*
 * Shows a firmware-update screen with a title, a body text and one action button, building on the
 * info dialog's title and text handling. The factory stores all three strings in the fragment
 * arguments, and onCreateView reads them back when it inflates the action layout. A click listener
 * can be set before or after the view exists. It is kept in a field, applied to the button when
 * the view is inflated, and also applied at once if the button is already built.
 */
package com.dornevia.falcon.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornevia.falcon.R;

public class FirmwareActionDialog extends FirmwareInfoDialog {
    private Button actionButton;
    private View.OnClickListener clickListener;

    public static FirmwareActionDialog newInstance(String title, String text, String buttonText) {
        Bundle args = new Bundle();
        args.putString("FIRMWAREUPDATE_DIALOG_TITLE", title);
        args.putString("FIRMWAREUPDATE_DIALOG_TEXT", text);
        args.putString("FIRMWAREUPDATE_BUTTON_TEXT", buttonText);

        FirmwareActionDialog fragment = new FirmwareActionDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_firmwareupdate_action, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        messageView = (TextView) rootView.findViewById(R.id.txt_text);
        titleView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TITLE"));
        messageView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TEXT"));

        actionButton = (Button) rootView.findViewById(R.id.btn_action);
        actionButton.setText(getArguments().getString("FIRMWAREUPDATE_BUTTON_TEXT"));
        // If setOnClickListener has not been called yet, this passes null and the button has no
        // handler until that call arrives.
        actionButton.setOnClickListener(clickListener);
        return rootView;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Before onCreateView the button field is still null, so the listener is only stored here
        // and attached when the view is inflated.
        if (actionButton != null) {
            actionButton.setOnClickListener(clickListener);
        }
    }
}
