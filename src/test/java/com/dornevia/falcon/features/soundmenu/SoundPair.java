package com.dornevia.falcon.features.soundmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.device.HaRegistry;

/** Asks the simulated pair, through a client of its own, for its sound settings, and sets them as another app would. */
public class SoundPair implements ServiceClient.EqualizerListener, ServiceClient.SoundMixerListener, ServiceClient.VolumeListener {

    private final AndroidHost host;
    public final MessengerServiceClient client;
    public int[] equalizer;
    public int mixer = -1;
    public int left = -1;
    public int right = -1;
    public Boolean muted;

    /**
     * The simulated pair lives in static fields that outlast a test: both aids go back to their
     * first program, as the pair starts, before the app is made.
     */
    public static AndroidHost freshHost() {
        for (HaDevice aid : new HaDevice[]{HaRegistry.leftDevice, HaRegistry.rightDevice}) {
            if (aid != null && aid.getPrograms() != null && !aid.getPrograms().isEmpty()) {
                aid.getVolumeSettings().setProgramKey(aid.getPrograms().get(0).getProgramKey());
            }
        }
        return new AndroidHost();
    }

    public SoundPair(AndroidHost host) {
        this.host = host;
        client = new MessengerServiceClient(host.app, host.service.onBind(new Intent(host.app, HaDeviceService.class)));
    }

    public SoundPair read() {
        equalizer = null;
        mixer = left = right = -1;
        muted = null;
        client.getEqualizer(this);
        client.getSoundMixer2(this);
        client.getVolume2(this);
        client.getMutedStatus2(this);
        host.settle(500);
        return this;
    }

    /** From Home, taps the Sound button and then the given button of the Sound menu. */
    public static Activity open(AndroidHost host, int button) {
        Activity home = host.launchToHome();
        home.findViewById(R.id.btn_sound_menu).performClick();
        Activity menu = host.settle(1500);
        View view = menu.findViewById(button);
        view.performClick();
        return host.settle(2500);
    }

    /** A finger takes the bar's thumb and drags it to the fraction of the track. */
    public static void drag(SeekBar bar, float fraction) {
        Rect thumb = bar.getThumb().getBounds();
        float y = thumb.exactCenterY();
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.exactCenterX(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (thumb.exactCenterX() + x) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The options menu the activity makes (the developer menu in DEV builds). */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Override public void onLeftEqualizerChanged(int[] values) { equalizer = values; }
    @Override public void onRightEqualizerChanged(int[] values) { equalizer = values; }
    @Override public void onProgramIdChanged(int value) { mixer = value; }
    @Override public void onMixerRightChanged(int value) { mixer = value; }
    @Override public void onVolumeReceived(Side side, int l, int r) { left = l; right = r; }
    @Override public void onMuteReceived(Side side, boolean value) { muted = value; }
    @Override public void onVolumeChanged(Side side, int l, int r) { }
    @Override public void onMuteChanged(Side side, boolean value) { }
}
