/*
 * Shows a message screen whose texts and button action depend on a mode passed in its arguments.
 * Mode 0 shows an update message and opens this app's store listing. Mode 1 shows a not-compatible
 * message and opens the given URL in a viewer. The arguments are read in onCreate, which the
 * fragment lifecycle runs before onCreateView, so the mode and URL are set by the time the views
 * are filled.
 */
package com.dornevia.falcon.gameover;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornevia.util.IntentUtils;
import com.dornevia.falcon.R;
import com.dornevia.falcon.service.logging.Logger;

public class GameOverFragment extends Fragment {

    public static final String TAG = GameOverFragment.class.getSimpleName();
    private static final String EXTRA_WHAT = TAG + ".what";
    private static final String EXTRA_URL = TAG + ".url";
    private int what;
    private TextView titleView;
    private TextView bodyView;
    private Button actionButton;
    private String url;

    /**
     * Instances should come from this factory, because onCreate reads getArguments() without a
     * null check and would fail on a fragment created without arguments.
     */
    public static GameOverFragment newInstance(int what, String url) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_WHAT, what);
        args.putString(EXTRA_URL, url);
        GameOverFragment fragment = new GameOverFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_google_play, container, false);
        titleView = (TextView) root.findViewById(R.id.title);
        bodyView = (TextView) root.findViewById(R.id.body);
        actionButton = (Button) root.findViewById(R.id.button);

        // Views and listeners are rebuilt on every onCreateView, so after a view is recreated the
        // screen again reflects the stored mode.
        switch (what){
            case 0:
                titleView.setText(R.string.message_to_play_stroe);
                bodyView.setText(R.string.messages_updatetext);
                actionButton.setText(R.string.message_to_play_stroe);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes ".debug" from the package name, so a debug build opens the
                        // listing of the package without that suffix. replace removes every
                        // occurrence, not just a trailing one.
                        final String packageName = getContext().getPackageName().replace( ".debug", "");
                        IntentUtils.openStoreListing(getActivity(), packageName);
                    }
                });
                break;

            case 1:
                titleView.setText(R.string.error_not_compatible_title);
                bodyView.setText(R.string.error_not_compatible_android);
                actionButton.setText(R.string.message_to_play_stroe);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // url must be non-null here, because Uri.parse throws on null. The
                            // mode-1 arguments built by newUrlArgs are what supply it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK allows the start from a context that may not be an
                            // activity, and NO_HISTORY keeps the opened viewer out of the back
                            // stack once the user leaves it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);

                    }
                });
                break;

            // Any other mode leaves the layout's own texts in place and sets no click listener on
            // the button.
            default:
                break;
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as 0 and null, which selects mode 0.
        what = getArguments().getInt(EXTRA_WHAT);
        url = getArguments().getString(EXTRA_URL);
        Logger.logDebug(TAG, "onCreate() | what: " + what + ", url: " + url);
    }



}
