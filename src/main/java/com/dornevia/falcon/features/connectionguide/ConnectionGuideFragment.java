/*
 * Shows a five-step connection guide and tracks an analytics event each time its view is created.
 * onCreateView tracks the event first, inflates the guide layout and then fills each step's title
 * and text from string resources. Steps one to four get a number before their title and step five
 * does not. Each text starts with a dash, and extra lines follow on new lines, dashed only in step
 * five.
 */
package com.dornevia.falcon.features.connectionguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.service.logging.Logger;

public class ConnectionGuideFragment extends ScreenFragment {

    private static final String TAG = ConnectionGuideFragment.class.getSimpleName();

    /**
     * Runs once per onCreateView, so each time the fragment's view is recreated the event is
     * tracked again.
     */
    private void sendFaqTrackingEvent2() {

        FalconEvent.namedEvent("connection_guide_shown").track();
        Logger.logDebug(TAG, "sendFaqTrackingEvent()");
    }


    private void bindStepTexts(View view) {
        // bind step 1 -  preparation
        TextView preparationTitle = (TextView) view.findViewById(R.id.preparation_title);
        TextView preparationText = (TextView) view.findViewById(R.id.preparation_text);

        // The step numbers are added here rather than held in the strings, so reordering steps
        // means changing these prefixes too.
        preparationTitle.setText("1. " + getResources().getString(R.string.more_help_connectionguide_step1_title));
        preparationText.setText("- " + getResources().getString(R.string.more_help_connectionguide_step1_text_1));

        // bind step 2 -  find HA menu
        TextView findHaMenuTitle = (TextView) view.findViewById(R.id.find_ha_menu_title);
        TextView findHaMenuText = (TextView) view.findViewById(R.id.find_ha_menu_text);

        findHaMenuTitle.setText("2. " + getResources().getString(R.string.more_help_connectionguide_step2_title));
        // Only the first line is dashed; the second string follows on a new line with no prefix.
        findHaMenuText.setText("- " + getResources().getString(R.string.more_help_connectionguide_step2_text_1) + "\n"
                + getResources().getString(R.string.more_help_connectionguide_step2_text_2_android));

        // bind step 3 -  pair HA
        TextView pairHaTitle = (TextView) view.findViewById(R.id.pair_ha_title);
        TextView pairHaText = (TextView) view.findViewById(R.id.pair_ha_text);

        pairHaTitle.setText("3. " + getResources().getString(R.string.more_help_connectionguide_step3_title));
        pairHaText.setText("- " + getResources().getString(R.string.more_help_connectionguide_step3_text_1) + "\n"
                + getResources().getString(R.string.more_help_connectionguide_step3_text_2));

        // bind step 4 -  ready
        TextView readyTitle = (TextView) view.findViewById(R.id.ready_title);
        TextView readyText = (TextView) view.findViewById(R.id.ready_text);

        readyTitle.setText("4. " + getResources().getString(R.string.more_help_connectionguide_step4_title));
        readyText.setText("- " + getResources().getString(R.string.more_help_connectionguide_step4_text_1_android));

        // bind step 5 -  problems
        TextView problemsTitle = (TextView) view.findViewById(R.id.problems_title);
        TextView problemsText = (TextView) view.findViewById(R.id.problems_text);

        // The problems step has no number, and each of its five lines gets its own dash.
        problemsTitle.setText(getResources().getString(R.string.more_help_connectionguide_step5_title));
        problemsText.setText("- " + getResources().getString(R.string.more_help_connectionguide_step5_text_1) + "\n"
                + "- " + getResources().getString(R.string.more_help_connectionguide_step5_text_2) + "\n"
                + "- " + getResources().getString(R.string.more_help_connectionguide_step5_text_3) + "\n"
                + "- " + getResources().getString(R.string.more_help_connectionguide_step5_text_4) + "\n"
                + "- " + getResources().getString(R.string.more_help_connectionguide_step5_text_5_android));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sendFaqTrackingEvent2();

        View view = inflater.inflate(R.layout.fragment_connection_guide, container, false);

        // Must run after inflation, since every TextView is looked up in the inflated view.
        bindStepTexts(view);

        return view;
    }


    @Override
    public void setScreen(BaseScreen screen) {
        // Called from the presenter's start before the fragment is added.
        this.screen = screen;
    }
}
