/*
 * A support-library fragment that shows a firmware-update message made of a title and a body text.
 * newInstance packs both strings into the arguments Bundle under fixed keys, and onCreateView
 * inflates the info layout and copies them into the two text views. The subclasses reuse the same
 * keys and the protected view fields, and each inflates its own layout.
 */
package com.dornevia.falcon.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.falcon.R;

public class FirmwareInfoDialog extends Fragment {
    protected View rootView;
    protected TextView titleView;
    protected TextView messageView;

    public static FirmwareInfoDialog newInstance(String title, String text) {
        Bundle args = new Bundle();
        args.putString("FIRMWAREUPDATE_DIALOG_TITLE", title);
        args.putString("FIRMWAREUPDATE_DIALOG_TEXT", text);

        FirmwareInfoDialog fragment = new FirmwareInfoDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_firmwareupdate_info, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        messageView = (TextView) rootView.findViewById(R.id.txt_text);
        // getArguments() returns null unless arguments were set, as newInstance does, so building
        // this fragment another way fails here.
        titleView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TITLE"));
        messageView.setText(getArguments().getString("FIRMWAREUPDATE_DIALOG_TEXT"));

        return rootView;
    }
}
