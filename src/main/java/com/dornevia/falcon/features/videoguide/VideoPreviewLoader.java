/*
 * Plays one of three bundled guide videos in a VideoView. onStartScreen reads the video number
 * from the host intent, picks the matching raw resource and title, seeks to the saved position and
 * starts playback only once that seek completes. When the video ends, the screen navigates back.
 * savePositionAndPause, called from the fragment's onPause, stores the position for the next
 * start, and onStopScreen does nothing.
 */
package com.dornevia.falcon.features.videoguide;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.util.ImageUtils;

public class VideoPreviewLoader extends BaseScreen {

    private VideoView videoView;
    /**
     * Initial seek target of 1 ms; replaced by the paused position in savePositionAndPause and
     * consumed by the seekTo in onStartScreen.
     */
    private int playbackPosition = 1;

    public VideoPreviewLoader(BaseActivity hostActivity, int screenId, ScreenFragment contentView) {
        super(hostActivity, screenId, contentView);
    }

    public static void show(BaseActivity activity, int idRes, ScreenFragment screenFragment) {
        screenFragment.setScreen(new VideoPreviewLoader(activity, idRes, screenFragment));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, screenFragment, "vm_fragment").commitAllowingStateLoss();
    }

    @Override
    public void onStartScreen() {

        int resource = 0;
        int titleResource = 0;

        videoView = (VideoView) hostActivity.findViewById(R.id.video_view);
        // Defaults to VIDEO_ONE when the intent has no extra; a value outside 1 to 3, such as the
        // list's 0, leaves resource and titleResource at 0.
        int videoID = ((AppCompatActivity) hostActivity).getIntent().getIntExtra(VideoPreviewFragment.EXTRA_VIDEO_ID_KEY, VideoPreviewFragment.VIDEO_ONE);

        switch (videoID) {
            case VideoPreviewFragment.VIDEO_ONE:
                resource = R.raw.video_one;
                titleResource = R.string.videoguides_battery_short;
                break;
            case VideoPreviewFragment.VIDEO_TWO:
                resource = R.raw.video_two;
                titleResource = R.string.videoguides_onoff_short;
                break;
            case VideoPreviewFragment.VIDEO_THREE:
                resource = R.raw.video_three;
                titleResource = R.string.videoguides_waxguard_short;
                break;
            default:
                break;
        }

        showTitleFromResource(true, titleResource);

        videoView.setVideoURI(ImageUtils.getResourceUri(hostActivity.getBaseContext(), resource));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the video leaves the preview without any user action.
                ScreenNavigator.goBack(hostActivity);
            }
        });

        // Set resumed position
        videoView.seekTo(playbackPosition);

        // Set listener to know when video seek position is updated so we can start video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek-complete listener is set on the prepared player, so start() waits until
                // the seek to playbackPosition has finished instead of playing from the beginning.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            }
        });
    }

    @Override
    public void onStopScreen() {
    }

    public void savePositionAndPause() {
        // Requires onStartScreen to have run, since videoView is only assigned there; the position
        // is in milliseconds, the unit seekTo takes.
        playbackPosition = videoView.getCurrentPosition();
        videoView.pause();
    }
}
