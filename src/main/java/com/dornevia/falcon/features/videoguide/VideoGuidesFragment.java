/*
 * Inflates the video guides layout and, each time that view is created, records a named analytics
 * event and a debug log line before returning the view.
 */
package com.dornevia.falcon.features.videoguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.service.logging.Logger;

public class VideoGuidesFragment extends ScreenFragment {

    // ------------------------------------------ FIELDS -------------------------------------------

    public static final String TAG = VideoGuidesFragment.class.getSimpleName();

    // --------------------------------- PUBLIC STATIC METHODS -------------------------------------

    public static VideoGuidesFragment newInstance() {
        // No arguments are set, so a new instance carries no state of its own.
        return new VideoGuidesFragment();
    }

    // -------------------------------------- OVERRIDE METHODS -------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The event is sent once per view creation, not once per fragment instance, so every
        // recreation of the view records it again.
        trackVideoGuidesShown();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_video_guide, container, false);
    }

    // --------------------------------------- PRIVATE METHODS -------------------------------------

    private void trackVideoGuidesShown() {
        FalconEvent.namedEvent("video_guides_shown").track();
        Logger.logDebug(TAG, "sendVideoGuideTrackingEvent()");
    }
}
