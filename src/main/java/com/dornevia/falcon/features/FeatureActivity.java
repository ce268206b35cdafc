/*
 * Sets the contract between feature screens and the activity that hosts them. Getters return h
 * holders for programs, volume, tuning, connection, RSSI and loading state, which FeaturesActivity
 * fills from service callbacks. The other methods carry screen actions back to it, such as saving
 * or deleting programs, changing volume, tuning and sound mixer, and opening dialogs.
 */
package com.dornevia.falcon.features;

import android.a.h;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.controls.dialogs.BaseDialog;
import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.List;

public interface FeatureActivity extends BaseActivity {

    h<List<ProgramSettings>> getProgramList();

    h<Integer> getLeftVolume();

    h<Integer> getRightVolume();

    h<Boolean> getLeftEnabled();

    h<Boolean> getRightEnabled();

    h<Integer> getLeftFineTuning();

    h<Integer> getRightFineTuning();

    h<Integer> getLeftTuningValue();

    h<Integer> getRightTuningValue();

    void readVolumes();

    h<Boolean> getVisibleState();

    void exitDemoMode();

    void exitDemo();

    void showProgramPicker();

    void showSavePersonalProgramDialog();

    void showRemoveLocationDialog2();

    void onAddLocationCreated();

    void showCantAddLocationDialog2();

    h<Boolean> getLocationRemovedState();

    void onChangeNameRequested();

    ScreenNavigator.Screen getScreenType();

    void savePersonalProgram(int id, int photo);

    /**
     * The implementation picks the side from the connection state and sends -1 for the side it
     * does not address.
     */
    void setVolume(int leftVolume, int rightVolume, boolean disabled);

    void updateProgramPicture2(int id, boolean photo, String floppy);

    void updateShowOnStartScreen2(int id, boolean photo, boolean showOnStart);

    void showDialog(BaseDialog dialog);

    h<ProgramSettings> getSelectedProgramState();

    h<ConnectionState> getConnectionState();

    void setActiveSide(Side side);

    /**
     * Sends the levels to the service as given, with no connection-state check.
     */
    void setVolumeForSide(Side side, int leftVolume, int rightVolume, boolean disabled);

    h<Finetuning> getFinetuningState();

    h<Integer> getSoundMixerState();

    void setFinetuning(int[] tuningValues);

    /**
     * Saves and then closes the hosting activity.
     */
    void saveProgramAndFinish(int id, int photo);

    void refreshSide(Side side);

    h<com.dornevia.falcon.service.rssi.ProgramSettings> getDeviceState();

    h<Boolean> getLoadingState();

    void createPhotoFile(int mixerValue);

    void onLocationRemoved(int deletedId);

    void deletePersonalProgram3(int id);

    void viewProgramSettings(int id);

    void showProgramOptions(int id);

    /**
     * Returns null when no program in the current list has the id.
     */
    ProgramSettings findProgramById(int id);

    void setSoundMixerLevel(int soundMixerLevel);

    h<Integer> getPersonalProgramCountState();

    /**
     * Tells whether the activity's placeholder already shows the blurred background.
     */
    BlurState getBlurState();

    interface BlurState {
        boolean isBlurred();
    }
}
