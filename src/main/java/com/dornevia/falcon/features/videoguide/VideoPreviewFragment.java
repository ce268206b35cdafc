/*
 * Hosts the video preview layout and, when paused, has its VideoPreviewLoader save the playback
 * position and pause, so the next start resumes there. The extra key and the VIDEO_* numbers
 * defined here are shared by the guide list, which writes them, and the preview loader, which
 * reads them.
 */
package com.dornevia.falcon.features.videoguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

/**
 * Shows the video player; its screen must be a VideoPreviewLoader, because onPause() casts to it.
 */
public class VideoPreviewFragment extends ScreenFragment {

    // ------------------------------------------ FIELDS -------------------------------------------

    public static final String TAG = VideoPreviewFragment.class.getSimpleName();
    /**
     * Key under which the chosen video number travels on the host activity's intent and on the
     * navigation bundle.
     */
    public static final String EXTRA_VIDEO_ID_KEY = "VideoPreviewFragment_EXTRA_VIDEO_ID_KEY";
    /**
     * Video numbers start at 1; 0 is what the list sends for an unknown row.
     */
    public static final int VIDEO_ONE = 1;
    public static final int VIDEO_TWO = 2;
    public static final int VIDEO_THREE = 3;

    // -------------------------------------- OVERRIDE METHODS -------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    @Override
    public void onPause() {
        // super.onPause() runs first, then the loader stores the current position that its next
        // onStartScreen seeks to.
        super.onPause();
        ((VideoPreviewLoader) screen).savePositionAndPause();
    }
}
