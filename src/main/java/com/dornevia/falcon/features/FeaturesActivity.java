/*
 * Hosts one feature screen, picked by the "ScreenExtra" intent string, and links it to a bound
 * hearing-aid service through the ServiceClient listener interfaces. onCreate resolves the screen
 * and binds through ScreenNavigator with serviceConnection. Once the service connects, persistent
 * screens request the active program, volume, program list, mute state, equalizer and sound mixer,
 * and subscribe to their changes. Service callbacks write results into the h fields, which screens
 * read through the FeatureActivity getters, while user actions go out through hearingAidService.
 * onResume and onPause register and unregister the broadcast receiver as a pair, and onDestroy or
 * a service disconnect drops the persistent subscriptions.
 */
package com.dornevia.falcon.features;

import android.a.h;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dornevia.falcon.PhotoHostActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.controls.dialogs.DemoExitDialog;
import com.dornevia.falcon.controls.dialogs.GeofenceLimitDialog;
import com.dornevia.falcon.controls.dialogs.NotEditableDialog;
import com.dornevia.falcon.controls.dialogs.ProgramDeleteDialog;
import com.dornevia.falcon.controls.dialogs.GeofenceDeleteDialog;
import com.dornevia.falcon.controls.dialogs.SaveProgramDialog;
import com.dornevia.falcon.controls.dialogs.SearchingDialog;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.finetuning.Finetuning;
import com.dornevia.falcon.d.finetuning.FinetuningUtils;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.menu.DeveloperMenu;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;

import java.util.Arrays;
import java.util.List;

/**
 * The activity implements every listener itself, so each service request passes this (or
 * FeaturesActivity.this) as the callback target.
 */
public class FeaturesActivity extends PhotoHostActivity implements FeatureActivity,
        ServiceClient.ConnectionFlowListener, ServiceClient.ConnectionStateListener, ServiceClient.EqualizerListener, ServiceClient.LocationListener,
        ServiceClient.ProgramListener, ServiceClient.ProximityListener, ServiceClient.SoundMixerListener,
        ServiceClient.FinetuningListener, ServiceClient.VolumeListener {

    public static final String TAG = FeaturesActivity.class.getSimpleName();

    /**
     * Set from the intent in onCreate and by setScreen. onResume and serviceConnection use it
     * without a null check, so it must hold a screen before the service connects.
     */
    private ScreenNavigator.Screen screenType;
    private ScreenNavigator.Binding screenSession;

    /**
     * Holds null until the first equalizer callback arrives.
     */
    private final h<Finetuning> currentFinetuning = new h<>(null);

    /**
     * Starts at 50 and is replaced whenever the service reports a sound mixer value through
     * onProgramIdChanged.
     */
    private final h<Integer> currentMixedVolume = new h<>(50);

    /**
     * Set to 0 in onCreate and recomputed on every program list.
     */
    private final h<Integer> numberOfPersonalPrograms = new h<>();

    /**
     * A new receiver is created in each onResume and unregistered in the matching onPause.
     */
    private ConnectionReceiver connectionReceiver;
    private View placeholderView;
    private boolean backgroundBlurred = false;

    private final h<Boolean> locationRemovedState = new h<>();
    private final h<Integer> leftVolumeState = new h<>();
    private final h<Integer> rightVolumeState = new h<>();
    private final h<Integer> leftFinetuningState = new h<>();
    private final h<Integer> rightFinetuningState = new h<>();
    /**
     * Written only by onFinetuning.
     */
    private final h<com.dornevia.falcon.service.rssi.ProgramSettings> deviceState = new h<>();
    /**
     * Written only by onLocationSaved.
     */
    private final h<Boolean> loadingState = new h<>();

    /**
     * Null until onServiceConnected runs. Several actions call it without a null check, so they
     * must only run after the service has connected.
     */
    private ServiceClient hearingAidService = null;
    /**
     * True between onServiceConnected and onServiceDisconnected. onResume re-requests data only
     * while this is true.
     */
    private boolean serviceBound = false;

    /**
     * Compares the label of the intent's screen with the labels of both find-my-HA screens.
     * Enum.valueOf throws if the extra is missing or is not a screen name.
     */
    private boolean isFindMyHaScreen() {
        return (ScreenNavigator.Screen.FindMyHa.getLabel().equals(ScreenNavigator.Screen.valueOf(getIntent()
                .getStringExtra("ScreenExtra")).getLabel()))
                || ScreenNavigator.Screen.FindMyHaFromConnectionScreen.getLabel().equals(ScreenNavigator.Screen.valueOf(getIntent()
                .getStringExtra("ScreenExtra")).getLabel());
    }

    /**
     * On Android 6 and below the super call is skipped for the add-location and find-my-HA screens.
     *
     * @param outState
     */
    private void saveStateIfAllowed(Bundle outState) {
        // Only the AddLocation screen and the two find-my-HA screens can skip the superclass save.
        if (ScreenNavigator.Screen.AddLocation.getLabel().equals(ScreenNavigator.Screen.valueOf(getIntent()
                .getStringExtra("ScreenExtra")).getLabel()) || isFindMyHaScreen()) {
            // On API 23 (Android 6) and below, returning here means the superclass writes nothing
            // into outState for these screens.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Logger.logDebug(TAG, "PERMISSION "
                        + "handleSaveInstanceState() | ANDROID 6 don't call super | "
                        + "screen name = " + ScreenNavigator.Screen.valueOf(getIntent().getStringExtra("ScreenExtra")).getLabel());
                return;
            }
        }
        Logger.logDebug(TAG, "PERMISSION "
                + "handleSaveInstanceState() | ANDROID 7+ call super | "
                + "screen name = " + ScreenNavigator.Screen.valueOf(getIntent().getStringExtra("ScreenExtra")).getLabel());
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns the inherited devices holder, the same one onProgramsReceived fills.
     */
    @Override
    public h<List<ProgramSettings>> getProgramList() {
        return getDevicesLiveData();
    }

    @Override
    public h<Integer> getLeftVolume() {
        return volumeLeft;
    }

    @Override
    public h<Integer> getRightVolume() {
        return volumeRight;
    }

    @Override
    public h<Boolean> getLeftEnabled() {
        return mutedLeft;
    }

    @Override
    public h<Boolean> getRightEnabled() {
        return mutedRight;
    }

    /**
     * Hands out leftVolumeState, which onProximityChanged fills from its volumeLeft argument for
     * the left side.
     */
    @Override
    public h<Integer> getLeftFineTuning() {
        return leftVolumeState;
    }

    @Override
    public h<Integer> getRightFineTuning() {
        return rightVolumeState;
    }

    /**
     * Hands out leftFinetuningState, which onProximityChanged fills from its volumeRight argument
     * for the left side.
     */
    @Override
    public h<Integer> getLeftTuningValue() {
        return leftFinetuningState;
    }

    @Override
    public h<Integer> getRightTuningValue() {
        return rightFinetuningState;
    }

    /**
     * Only asks the service for the volume again, with this as the callback. It does nothing while
     * no service is connected.
     */
    @Override
    public void readVolumes() {
        if (hearingAidService != null) {
            hearingAidService.getVolume2(this);
        }
    }

    /**
     * Calls the service without a null check, so the service must be connected.
     */
    @Override
    public void exitDemoMode() {
        hearingAidService.exitDemoMode2();
    }

    @Override
    public void exitDemo() {
        showDialog(DemoExitDialog.newInstance(this));
    }

    @Override
    public void showProgramPicker() {
        // Passes the program currently held by getSelectedProgramState() to the dialog.
        showDialog(SaveProgramDialog.newInstance(this, getSelectedProgramState().b()));
    }

    @Override
    public void showSavePersonalProgramDialog() {
        showDialog(NotEditableDialog.newInstance(this));
    }

    @Override
    public void showRemoveLocationDialog2() {
        Logger.logDebug(TAG, "showRemoveLocationDialog() | ");
        showDialog(GeofenceDeleteDialog.newInstance(this));
    }

    @Override
    public void onAddLocationCreated() {
        Logger.logDebug(TAG, "onAddLocationCreate() | ");
        onBackPressed();
    }

    @Override
    public void showCantAddLocationDialog2() {
        Logger.logDebug(TAG, "showCantAddLocationDialog() | ");
        showDialog(GeofenceLimitDialog.newInstance(this));
    }

    @Override
    public h<Boolean> getLocationRemovedState() {
        return locationRemovedState;
    }

    /**
     * When only one of two aids is connected (LeftOfTwo or RightOfTwo), the not-editable dialog is
     * shown instead. Every other state, including TwoOfTwo, opens the ChangeName screen.
     */
    @Override
    public void onChangeNameRequested() {
        switch (deviceStatus.b()) {
            case LeftOfTwo:
            case RightOfTwo:
                showSavePersonalProgramDialog();
                break;
            default:
                ScreenNavigator.navigateTo(this, ScreenNavigator.Screen.ChangeName);
                break;
        }
    }

    @Override
    public ScreenNavigator.Screen getScreenType() {
        return screenType;
    }

    @Override
    public void onLocationSaved() {
        // Passes true first and then calls the no-argument a(); both calls go to the same holder.
        loadingState.a(true);
        loadingState.a();
    }

    /**
     * Follows the same one-of-two rule as onChangeNameRequested. In any other state it creates the
     * program on the service, records the save in analytics and app state, then goes back.
     */
    @Override
    public void savePersonalProgram(int selectedProgramId, int picType) {
        Logger.logDebug(TAG, "onSavePersonalProgram() | "
                + "I'll go and save the personal program; selectedProgram id = " + selectedProgramId);
        switch (deviceStatus.b()) {
            case LeftOfTwo:
            case RightOfTwo:
                showSavePersonalProgramDialog();
                break;
            default:
                hearingAidService.createPersonalProgram2(selectedProgramId, picType);
                FalconEvent.personalProgramCreate().track();
                DorneviaBeyondApp.getInstance().getFalconState().setProgramSaved(true);
                onBackPressed();
                break;
        }
    }

    /**
     * Chooses the side from the connection state, and the side that is not addressed gets -1. For
     * example, RightOfOne with (30, 40, false) sends Side.Right, -1, 40, false. In states not
     * listed, the call is ignored.
     */
    @Override
    public void setVolume(int leftLevel, int rightLevel, boolean mute) {
        switch (deviceStatus.b()) {
            case LeftOfTwo:
            case LeftOfOne:
                setVolumeForSide(Side.Left, leftLevel, -1, mute);
                break;

            case RightOfTwo:
            case RightOfOne:
                setVolumeForSide(Side.Right, -1, rightLevel, mute);
                break;

            case TwoOfTwo:
                setVolumeForSide(Side.Both, leftLevel, rightLevel, mute);
                break;

            default:
                break;
        }
    }

    @Override
    public void updateProgramPicture2(int dayProgramId, boolean dayPhotoAvailable, String dayProgramPhoto) {
        Logger.logDebug(TAG, "updateProgramPicture(" + dayProgramId + ", " + dayPhotoAvailable + " , " + dayProgramPhoto + ")");
        // findProgramById returns null when no program has this id.
        ProgramSettings data = findProgramById(dayProgramId);
        // id -100 falls back to the default program settings
        GeoFence geoProgramInfo = GeoFence.load(-100 == dayProgramId ? ProgramSettings.createDefault() : data);
        geoProgramInfo.setLabel(dayProgramPhoto);
        // The updated GeoFence is stored in app state under its own key.
        DorneviaBeyondApp.getInstance().getFalconState().putObject(geoProgramInfo.getKey(), geoProgramInfo);
    }

    @Override
    public void updateShowOnStartScreen2(int dayProgramId, boolean dayPhotoAvailable, boolean dayShowOnStart) {
        Logger.logDebug(TAG, "updateShowOnStartScreen(" + dayProgramId + ", " + dayPhotoAvailable + " , " + dayShowOnStart + ")");
        ProgramSettings data = findProgramById(dayProgramId);
        // Same lookup as updateProgramPicture2, but it sets the show-on-start flag instead of the
        // label.
        GeoFence geoProgramInfo = GeoFence.load(-100 == dayProgramId ? ProgramSettings.createDefault() : data);
        geoProgramInfo.setFlagged(dayShowOnStart);
        DorneviaBeyondApp.getInstance().getFalconState().putObject(geoProgramInfo.getKey(), geoProgramInfo);
    }

    /**
     * The flow's routing is done by ScreenNavigator's receiver; here the connection state is read
     * again so that the screens follow it.
     */
    @Override
    public void onConnectionFlowState(ConnectionFlowState state) {
        hearingAidService.getConnectionState(this);
    }

    @Override
    public void onConnectionState(ConnectionState connectionState) {
        // ConnectionReceiver writes to the same holder, so both the service callback and the
        // broadcast feed one connection state.
        deviceStatus.a(connectionState);
    }

    @Override
    public void setActiveSide(Side side) {
        if (hearingAidService != null) {
            hearingAidService.startRequestingProximity2(side, this);
        }
    }

    @Override
    public void setVolumeForSide(Side side, int leftLevel, int rightLevel, boolean mute) {
        hearingAidService.setVolume2(side, leftLevel, rightLevel, mute);
    }

    @Override
    public void setScreen(ScreenNavigator.Screen screen) {
        // Updates the intent extra as well as the field, so later valueOf lookups on the intent
        // (saveStateIfAllowed, isFindMyHaScreen, onCreate) give the same screen.
        getIntent().putExtra("ScreenExtra", screen.name());
        this.screenType = screen;
    }

    @Override
    public void onFinetuning(com.dornevia.falcon.service.rssi.ProgramSettings viewSettings) {
        deviceState.a(viewSettings);
    }

    @Override
    public void onProgramsReceived(List<ProgramSettings> programList) {
        Logger.logDebug(TAG, "onProgramListReady() | programs.size() = " + programList.size());
        int count = 0;
        for (int i = 0; i < programList.size(); i++) {
            if (programList.get(i).isPersonal()) {
                count++;
            }
        }
        numberOfPersonalPrograms.a(count);
        Logger.logDebug(TAG, "onProgramListReady() | numberOfPersonalPrograms = " + count);
        getDevicesLiveData().a(programList);
    }

    @Override
    public void setFinetuning(int[] finetuning) {
        // Sends the array straight to the service; the service must be connected.
        hearingAidService.setEqualizer2(finetuning);
    }

    /**
     * Unlike savePersonalProgram, this skips the connection-state check and finishes the activity
     * instead of going back.
     */
    @Override
    public void saveProgramAndFinish(int id, int type) {
        Logger.logDebug(TAG, "onSavePersonalProgram() | "
                + "I'll go and save the personal program; selectedProgram id = " + id);
        hearingAidService.updatePersonalProgram2(id, type);
        FalconEvent.personalProgramCreate().track();
        finish();
    }

    @Override
    public void refreshSide(Side side) {
        if (hearingAidService != null) {
            hearingAidService.stopRequestingProximity(side);
        }
    }

    @Override
    public void onVolumeChanged(Side side, int newLevelLeft, int newLevelRight) {
        Logger.logDebug(TAG, "onVolumeChanged() | "
                + "(" + side.toString() + ", " + newLevelLeft + ", " + newLevelRight + ")");
        // Changes pushed by the service and values read on request (onVolumeReceived) both go
        // through changeVolume.
        changeVolume(side, newLevelLeft, newLevelRight);
    }

    @Override
    public void onMuteChanged(Side side, boolean muted) {
        // Asks for the volume again before it records the new mute state for the side.
        hearingAidService.getVolume2(this);
        changeMuted(side, muted);
    }

    @Override
    public void onProgramSelected(ProgramSettings selectedProgram) {
        Logger.logDebug(TAG, "onSelectedProgramChanged() | "
                + "selectedProgram: " + selectedProgram);
        // Ignores null and a program that is already selected, so a repeated callback does not
        // refresh twice.
        if (selectedProgram != null && !isDeviceSelected(selectedProgram)) {

            Logger.logDebug(TAG, "onSelectedProgramChanged() ");
            // The background session is set before the selected state, so onBackPressed sees the
            // new program's close rule.
            BackgroundManager.getInstance().setSession(selectedProgram);
            getSelectedProgramState().a(selectedProgram);
            // Refreshes equalizer and volume for the new program when a service is connected.
            if (hearingAidService != null) {
                hearingAidService.getEqualizer(FeaturesActivity.this);
                hearingAidService.getVolume2(this);
            }

            // Programs that require closing hand over to closeIfScreenMatched.
            if (selectedProgram.isCloseRequired()) {
                closeIfScreenMatched();
            }
        }
    }

    @Override
    public void onLeftEqualizerChanged(int[] leftFinetuning) {
        Logger.logDebug(TAG, "onFinetuningChanged() | " + Arrays.toString(leftFinetuning));
        currentFinetuning.a(FinetuningUtils.fromArray(leftFinetuning));
    }

    @Override
    public void onVolumeReceived(Side side, int newLevelLeft, int newLevelRight) {
        Logger.logDebug(TAG, "onVolumeRead() | "
                + "(" + side.toString() + ", " + newLevelLeft + ", " + newLevelRight + ")");
        // Same path as onVolumeChanged, then calls the no-argument a() on both volume holders.
        changeVolume(side, newLevelLeft, newLevelRight);
        volumeLeft.a();
        volumeRight.a();
    }

    @Override
    public void onMuteReceived(Side side, boolean muted) {
        // Delegates, so a mute value that was read also triggers a fresh volume request.
        onMuteChanged(side, muted);
    }

    @Override
    public void onProgramChanged(ProgramSettings program) {

    }

    @Override
    public void onRightEqualizerChanged(int[] rightFinetuning) {
        Logger.logDebug(TAG, "onFinetuningRead() | "
                + Arrays.toString(rightFinetuning));
        // Right-side values take the same path, so currentFinetuning holds whichever side reported
        // last.
        onLeftEqualizerChanged(rightFinetuning);
    }

    @Override
    public void onProximityChanged(Side side, int volumeLeft, int volumeRight) {
        // Only Side.Left fills the left holders; any other side, Both included, fills the right
        // ones. In each pair, volumeLeft goes to the volume state and volumeRight to the
        // finetuning state.
        if (Side.Left.equals(side)) {
            leftFinetuningState.a(volumeRight);
            leftVolumeState.a(volumeLeft);
        } else {
            rightFinetuningState.a(volumeRight);
            rightVolumeState.a(volumeLeft);
        }
    }

    @Override
    public void createPhotoFile(int mixerValue) {
        // Forwards the value to the service's sound mixer setter.
        hearingAidService.setSoundMixer(mixerValue);
    }

    @Override
    public void onLocationRemoved(int deletedId) {
        Logger.logDebug(TAG, "onLocationRemove() | tag = " + deletedId);
        // An id of 0 only raises the removed flag and keeps the screen open. Any other id leaves
        // the screen through onBackPressed.
        if (deletedId == 0) {
            locationRemovedState.a(true);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void deletePersonalProgram3(int id) {
        Logger.logDebug(TAG, "deletePersonalProgram(" + id + ")");
        // Deletes on the service and closes the activity without waiting for a reply.
        hearingAidService.deletePersonalProgram2(id);
        finish();
    }

    @Override
    public void viewProgramSettings(int id) {
        // Only logs the id.
        Logger.logDebug(TAG, "viewSettingsPersonalProgram(" + id + ")");
    }

    @Override
    public void showProgramOptions(int id) {
        showDialog(ProgramDeleteDialog.newInstance(this, id));
    }

    /**
     * Scans the current program list in order and returns the first match, so with duplicate ids
     * the earliest wins. Returns null when there are no devices or no match.
     */
    @Override
    public ProgramSettings findProgramById(int id) {
        Logger.logDebug(TAG, "getProgramInfoFromPrograms(" + id + ")");
        if (hasDevices()) {
            for (ProgramSettings gpi : getDevicesLiveData().b()) {
                if (gpi.getId() == id) {
                    return gpi;
                }
            }
        }
        return null;
    }

    @Override
    public void onProgramIdChanged(int idOfProgram) {
        // onMixerRightChanged routes sound mixer readings here, so currentMixedVolume holds the
        // latest mixer value.
        currentMixedVolume.a(idOfProgram);
    }

    @Override
    public void onMixerRightChanged(int idOfProgram) {
        Logger.logInfo(TAG, "onSoundMixerRead(" + idOfProgram + ")");
        onProgramIdChanged(idOfProgram);
    }

    @Override
    public void setSoundMixerLevel(int soundMixerLevel) {
        // Passes the level to the service's getFinetuning2 request, with this as the callback.
        hearingAidService.getFinetuning2(FeaturesActivity.this, soundMixerLevel);
    }

    @Override
    public void onBackPressed() {
        // Adjustments are tracked on every back press, before any branch is chosen.
        ScreenNavigator.trackAdjustments(this);

        // A pending location request takes priority: only the visible state is touched and the
        // screen stays open.
        if (isDialogShowing()) {
            getVisibleState().a();
        } else if ((BackgroundManager.getInstance().getSession() != null) && BackgroundManager.getInstance().getSession().isCloseRequired()) {
            finish();
        } else if (!ScreenNavigator.goBack(this)) {
            super.onBackPressed();
            if ((dialog != null) && dialog instanceof SearchingDialog) {
                super.onBackPressed();
            }

            dialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // When the app is inactive, the activity finishes before binding. onResume and onPause
        // check the same flag, so they skip receiver work as well.
        if (!DorneviaBeyondApp.getInstance().isActive()) {
            finish();
        } else {
            if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
                //if build type is DEV, update the theme in runtime
                setTheme(R.style.AppTheme);
            }

            // The rest of onCreate dereferences screenType, so the intent must carry a valid
            // screen name.
            if (intent.hasExtra("ScreenExtra")) {
                screenType = ScreenNavigator.Screen.valueOf(intent.getStringExtra("ScreenExtra"));
            }

            // Binding hands over serviceConnection; the service fields are only filled once its
            // onServiceConnected runs.
            screenSession = ScreenNavigator.bind(this, screenType, serviceConnection);

            placeholderView = findViewById(R.id.placeholder);

            // Top-level screens with a background get the blurred version when the screen appears
            // in the menu, and the plain one otherwise.
            if (screenType.isTopLevel() && BackgroundManager.getInstance().getBackground() != null) {
                if (ScreenNavigator.Screen.valueOf(getIntent().getStringExtra("ScreenExtra")).isShownInMenu()) {
                    placeholderView.setBackground(BackgroundManager.getInstance().getBackground().getBlurredBackgroundDrawable());
                    backgroundBlurred = true;
                } else {
                    placeholderView.setBackground(BackgroundManager.getInstance().getBackground().getBackgroundDrawable());
                }
            }

            // Gives both holders a starting value before the program list or any location removal
            // arrives.
            numberOfPersonalPrograms.a(0);
            locationRemovedState.a(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            DeveloperMenu.setupDeveloperMenu(this, getMenuInflater(), menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persistent screens drop their change subscriptions before unbinding. This is skipped
        // when the service has not connected yet.
        if (hearingAidService != null && screenType != null && screenType.isPersistent()) {
            hearingAidService.unsubscribeFromProgramChange2();
            hearingAidService.unsubscribeFromFinetuningChange();
            hearingAidService.unsubscribeFromVolumeChange2();
            hearingAidService.unsubscribeFromSoundMixerChange2();
            hearingAidService.unsubscribeFromLocationChange2();
        }
        ScreenNavigator.unbind(screenSession);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home behaves like the back button. The method returns true for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Guarded by the same flag as onResume, so the receiver is only unregistered when it was
        // registered.
        if (DorneviaBeyondApp.getInstance().isActive()) {
            ScreenNavigator.stopListening(screenSession);

            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DorneviaBeyondApp.getInstance().isActive()) {
            ScreenNavigator.registerReceiver(screenSession);
            connectionReceiver = new ConnectionReceiver(this);
            IntentFilter filter = new IntentFilter();
            // Both actions are registered, but ConnectionReceiver only acts on "ActionConnected".
            filter.addAction("ActionConnected");
            filter.addAction("ActionVolumeChanged");

            registerReceiver(connectionReceiver, filter);

            // Before the first connection these requests are skipped; onServiceConnected makes
            // them instead.
            if (serviceBound) {
                if (screenType.isPersistent()) {
                    hearingAidService.getEqualizer(FeaturesActivity.this);
                    hearingAidService.getVolume2(this);
                }
                hearingAidService.registerConnectionListener(this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state is saved or skipped first, and only then is the call logged.
        saveStateIfAllowed(outState);
        Logger.logDebug(TAG, "PERMISSION "
                + "onSaveInstanceState()");
    }

    @Override
    public h<ProgramSettings> getSelectedProgramState() {
        return getSelectedDeviceLiveData();
    }

    @Override
    public h<ConnectionState> getConnectionState() {
        return deviceStatus;
    }

    @Override
    public h<Finetuning> getFinetuningState() {
        return currentFinetuning;
    }

    @Override
    public h<Integer> getSoundMixerState() {
        return currentMixedVolume;
    }

    @Override
    public h<com.dornevia.falcon.service.rssi.ProgramSettings> getDeviceState() {
        return deviceState;
    }

    @Override
    public h<Boolean> getLoadingState() {
        return loadingState;
    }

    @Override
    public h<Integer> getPersonalProgramCountState() {
        return numberOfPersonalPrograms;
    }

    @Override
    public BlurState getBlurState() {
        return new BlurState() {
            @Override
            public boolean isBlurred() {
                return backgroundBlurred;
            }
        };
    }

    /**
     * Creates the client for the binder and registers the connection listener for every screen.
     * Persistent screens also request their initial data and subscribe to changes. serviceBound is
     * set last, after all requests have been made.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.logDebug(TAG, "onServiceConnected()");

            hearingAidService = new MessengerServiceClient(FeaturesActivity.this, service);
            hearingAidService.registerConnectionListener(FeaturesActivity.this);
            // The screens that follow deviceStatus need the state the pair is already in.
            hearingAidService.getConnectionState(FeaturesActivity.this);
            if (screenType.isPersistent()) {
                hearingAidService.getActiveProgram(FeaturesActivity.this);
                hearingAidService.getVolume2(FeaturesActivity.this);
                hearingAidService.getProgramList2(FeaturesActivity.this);
                hearingAidService.getMutedStatus2(FeaturesActivity.this);
                hearingAidService.getEqualizer(FeaturesActivity.this);
                hearingAidService.getSoundMixer2(FeaturesActivity.this);

                hearingAidService.registerProgramListener(FeaturesActivity.this);
                hearingAidService.registerFinetuningListener(FeaturesActivity.this);
                hearingAidService.registerVolumeListener(FeaturesActivity.this);
                hearingAidService.registerSoundMixerListener(FeaturesActivity.this);
                hearingAidService.registerLocationListener(FeaturesActivity.this);
            }
            serviceBound = true;
        }

        // Mirrors onServiceConnected: persistent screens unsubscribe, the client disconnects, and
        // serviceBound is cleared. hearingAidService keeps its reference afterwards.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logDebug(TAG, "onServiceDisconnected()");

            if (screenType.isPersistent()) {
                hearingAidService.unsubscribeFromProgramChange2();
                hearingAidService.unsubscribeFromFinetuningChange();
                hearingAidService.unsubscribeFromVolumeChange2();
                hearingAidService.unsubscribeFromSoundMixerChange2();
                hearingAidService.unsubscribeFromLocationChange2();
            }

            hearingAidService.disconnect();
            serviceBound = false;
        }
    };

    /**
     * Holds the activity it was created for and writes directly into that activity's deviceStatus.
     */
    public static class ConnectionReceiver extends BroadcastReceiver {

        private final FeaturesActivity activity;

        public ConnectionReceiver(FeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ActionConnected".equals(intent.getAction())) {
                if (intent.hasExtra("ExtraConnectionState")) {
                    final ConnectionState connectionState =
                            ConnectionState.fromName(intent.getStringExtra("ExtraConnectionState"));
                    // Names that ConnectionState.fromName does not resolve give null and are
                    // ignored.
                    if (connectionState != null) {
                        activity.deviceStatus.a(connectionState);
                    }
                }
            }
        }
    }

}
