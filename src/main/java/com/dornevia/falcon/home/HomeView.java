/*
 * Declares what the home screen's views need from their host: state holders for programs,
 * selection, per-side volume, connection and mute, plus commands for volume, mute, program
 * selection and deletion, dialogs and leaving demo mode. HomeActivity implements every method, and
 * the paired-volume holder uses HomeActivity.VolumePair.
 */
package com.dornevia.falcon.home;

import android.a.h;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.controls.dialogs.BaseDialog;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

public interface HomeView extends BaseActivity {


    h<List<ProgramSettings>> getProgramsState();

    h<ProgramSettings> getSelectedProgramState();

    h<Integer> getLeftVolumeState();

    h<Integer> getRightVolumeState();

    boolean isLoadingState();

    void exitDemoMode();

    void exitDemo();

    /**
     * In HomeActivity, notify is passed on to the service as the immediate-set flag.
     */
    public void setVolume(final int leftVol, final int rightVol, final boolean notify);

    public void onVolumeChanged(final Side side, final int localLeftVolume, final int localRightVolume);

    public void onMuteChanged(final Side side, final boolean muted);

    public void showDialog(final BaseDialog dialog);

    public void setMuteAll(final boolean muteState);

    void onProgramSelected(final int program);

    void removeProgram(final int program);

    void showProgramOptions(int legacyProgramLevel);

    h<Boolean> getVisibleState();

    void registerListeners();
    void unregisterListeners();

    h<ConnectionState> getConnectionState();
    h<HomeActivity.VolumePair> getStateHolder();
    h<Boolean> getLeftMutedState();
    h<Boolean> getRightMutedState();
    h<Boolean> getMutedState();
}
