/*
 * Drives the video guides list. show() attaches a new loader to the given fragment and adds that
 * fragment to the host's placeholder. onStartScreen() then binds the three guide rows, fills their
 * fixed duration labels and passes blurResultListener to a() on the selected program state;
 * onStopScreen() passes the same listener to b(). Tapping a row maps its view id to a video
 * number, writes it to the host activity's intent and to a bundle, and navigates to the video
 * preview screen, whose loader reads the number back from that intent.
 */
package com.dornevia.falcon.features.videoguide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.navigation.ScreenNavigator;

/**
 * The loader is the click listener for all three rows, so onClick tells them apart only by view
 * id.
 */
public class VideoGuidesLoader extends BaseScreen implements View.OnClickListener {

    private LinearLayout videoOneLayout;
    private LinearLayout videoTwoLayout;
    private LinearLayout videoThreeLayout;

    public VideoGuidesLoader(BaseActivity hostActivity, int screenId, ScreenFragment contentView) {
        super(hostActivity, screenId, contentView);
    }

    /**
     * The screen is set on the fragment before the add transaction, so it is already in place when
     * the fragment's lifecycle starts; commitAllowingStateLoss lets the add go through even after
     * the host has saved its state.
     */
    public static void show(BaseActivity activity, int idRes, ScreenFragment screenFragment) {
        screenFragment.setScreen(new VideoGuidesLoader(activity, idRes, screenFragment));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, screenFragment, "vm_fragment").commitAllowingStateLoss();
    }

    @Override
    public void onStartScreen() {

        showTitleFromResource(true, R.string.videoguides_title);

        // Views are looked up through the host activity rather than the fragment's own view, so
        // the fragment layout must already be attached when this runs.
        videoOneLayout = (LinearLayout) hostActivity.findViewById(R.id.layout_video_one);
        videoTwoLayout = (LinearLayout) hostActivity.findViewById(R.id.layout_video_two);
        videoThreeLayout = (LinearLayout) hostActivity.findViewById(R.id.layout_video_three);

        TextView videoDuration1 = (TextView) hostActivity.findViewById(R.id.txt_first_video_duration);
        TextView videoDuration2 = (TextView) hostActivity.findViewById(R.id.txt_second_video_duration);
        TextView videoDuration3 = (TextView) hostActivity.findViewById(R.id.txt_third_video_duration);

        // Durations are fixed text appended to the localized label, giving e.g. label + ": 00:19";
        // they are not read from the video files.
        videoDuration1.setText(getContentView().getResources().getString(R.string.videoguides_duration) + ": 00:19");
        videoDuration2.setText(getContentView().getResources().getString(R.string.videoguides_duration) + ": 00:12");
        videoDuration3.setText(getContentView().getResources().getString(R.string.videoguides_duration) + ": 00:17");

        videoOneLayout.setOnClickListener(this);
        videoTwoLayout.setOnClickListener(this);
        videoThreeLayout.setOnClickListener(this);

        // Apply blurred image to screen:
        ((FeatureActivity) hostActivity).getSelectedProgramState().a(blurResultListener);
    }

    /**
     * Passes the same blurResultListener to b() that onStartScreen passed to a(), so each start is
     * paired with a stop.
     */
    @Override
    public void onStopScreen() {
        ((FeatureActivity) hostActivity).getSelectedProgramState().b(blurResultListener);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for any view id other than the three rows, a value that none of
        // VideoPreviewLoader's cases match.
        int videoID = 0;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout_video_one:
                videoID = VideoPreviewFragment.VIDEO_ONE;
                break;
            case R.id.layout_video_two:
                videoID = VideoPreviewFragment.VIDEO_TWO;
                break;
            case R.id.layout_video_three:
                videoID = VideoPreviewFragment.VIDEO_THREE;
                break;
            default:
                break;
        }


        ((AppCompatActivity) hostActivity).getIntent().putExtra(VideoPreviewFragment.EXTRA_VIDEO_ID_KEY, videoID);

        // The bundle carries the same number as the intent extra written just above;
        // VideoPreviewLoader reads only the intent, so the two writes must stay in step.
        bundle.putInt(VideoPreviewFragment.EXTRA_VIDEO_ID_KEY, videoID);
        ScreenNavigator.navigateWithBundle(((AppCompatActivity) hostActivity), ScreenNavigator.Screen.VideoPreview, bundle);
    }
}
