/*
 * Drives the home screen by binding to the device service through ScreenNavigator, asking it for
 * connection, program, battery, mute and volume state, and keeping the answers in holders that the
 * views read through the HomeView getters. Service callbacks such as connection flow, connection
 * state, program list, volume, mute and battery arrive on the listener methods and update those
 * holders. User actions from the views, such as volume, mute, program selection and deletion, are
 * sent to the service and, for volume, selection and deletion, also mirrored locally. The
 * connection state decides which side a volume or mute value applies to. deviceService stays null
 * until onServiceConnected runs; onResume, onDestroy and the register and unregister methods check
 * for that.
 */
package com.dornevia.falcon.home;

import android.a.h;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;

import com.dornevia.falcon.PhotoHostActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.client.MessengerServiceClient;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.controls.dialogs.DemoExitDialog;
import com.dornevia.falcon.controls.dialogs.HelpDialog;
import com.dornevia.falcon.controls.dialogs.ProgramDeleteDialog;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.menu.DeveloperMenu;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen activity. Binds to the device service and exposes the program, volume and
 * mute state to its views.
 */
public class HomeActivity extends PhotoHostActivity implements ServiceClient.BatteryListener,
        ServiceClient.ConnectionFlowListener, ServiceClient.ConnectionStateListener, ServiceClient.ProgramListener,
        ServiceClient.VolumeListener, HomeView {

    /**
     * Tag passed to each Logger call in this class.
     */
    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * The device service used to retrieve program settings from the service.
     */
    private ServiceClient deviceService = null;

    /**
     * Flag for service availability.
     */
    private boolean serviceBound = false;

    /**
     * The placeholder view whose background follows the current background session.
     */
    private View placeholderView;

    /**
     * The left volume value.
     */
    private final h<Integer> leftVolume = new h<>(0);

    /**
     * The right volume value.
     */
    private final h<Integer> rightVolume = new h<>(0);

    /**
     * Whether the output is currently muted.
     */
    public h<Boolean> muted = new h<>(false);

    /**
     * Simple holder for a left and a right value.
     */
    public static class VolumePair {
        /**
         * Package-private, so code in this package can read and write the two values without the
         * accessors; being boxed, either may be null.
         */
        Integer left, right;

        /**
         * Stores the two values as given, with no range or null check.
         */
        public VolumePair(Integer leftValue, Integer rightValue) {
            this.left = leftValue;
            this.right = rightValue;
        }

        public Integer getLeftValue() {
            return left;
        }

        public void setLeftValue(Integer leftValue) {
            this.left = leftValue;
        }

        public Integer getRightValue() {
            return right;
        }

        public void setRightValue(Integer rightValue) {
            this.right = rightValue;
        }
    }

    /**
     * Whether the help dialog has already been shown.
     */
    private boolean welcomeShown = false;

    /**
     * A flag indicating if the program is loading.
     */
    private boolean programLoading = false;

    /**
     * Set when a left volume change arrives, cleared when a left volume read arrives.
     */
    private boolean leftMuted = false;

    /**
     * Set when a right volume change arrives, cleared when a right volume read arrives.
     */
    private boolean rightMuted = false;


    /**
     * Handle returned by ScreenNavigator.bind in onCreate; onResume, onPause and onDestroy pass it
     * back to register, stop listening and unbind. It stays null when onCreate returns early for
     * an inactive app.
     */
    private ScreenNavigator.Binding binding;

    /**
     * Shows the welcome/help dialog.
     */
    private void maybeShowWelcomeDialog() {
        // Reached on every program list arrival, so welcomeShown limits the dialog to one per
        // activity instance; a recreated activity starts with the flag false. The onboarding pager
        // must already have been shown, DEV builds never get the dialog, and demo mode ignores the
        // stored need-help flag. For example, a non-DEV build in normal mode whose need-help flag
        // is already true shows nothing.
        final SharedPreferences prefs = getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE);
        final boolean onBoardingPagerShown = prefs.getBoolean(UiUtils.KEY_ONBOARDING_DIALOG_SHOWN, false);
        final boolean needHelpDialogShown = prefs.getBoolean(UiUtils.KEY_NEED_HELP_DIALOG_SHOWN, false);
        if (onBoardingPagerShown && !welcomeShown && (AppConfig.serverMode == AppConfig.AppMode.DEMO || !needHelpDialogShown) && !AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            showDialog(HelpDialog.newInstance());
            welcomeShown = true;
        }
    }

    /**
     * Computes the mute state from the left/right muted states depending on the connection state.
     *
     * @return <code>true</code> if all connected sides are muted, <code>false</code> otherwise.
     */
    private boolean computeMuteState() {
        // Only connected sides count: LeftOfOne and LeftOfTwo use the left flag, RightOfOne and
        // RightOfTwo the right flag, TwoOfTwo needs both, and Disconnected stays false. For
        // example, TwoOfTwo with left muted and right not muted gives false.
        boolean mute_state = false;
        switch (getConnectionState().b()) {
            case LeftOfOne:
            case LeftOfTwo:
                mute_state = mutedLeft.b();
                break;
            case RightOfOne:
            case RightOfTwo:
                mute_state = mutedRight.b();
                break;
            case TwoOfTwo:
                mute_state = mutedLeft.b() && mutedRight.b();
                break;
            case Disconnected:
                break;
        }
        return mute_state;
    }

    /**
     * Returns the index of the program with the given legacy level, or -1 if there is none.
     *
     * @param program the program level.
     */
    private int indexOfProgram(final int program) {
        // Returns the first match when several entries share a level; removeProgram needs this
        // position to delete the entry in place.
        for (int i = 0; i < getProgramsState().b().size(); i++) {
            if (getProgramsState().b().get(i).getLegacyLevel() == program) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the program selected by its legacy level.
     *
     * @param program the program level.
     */
    private ProgramSettings findProgram(final int program) {
        // Walks the same holder as indexOfProgram, because getProgramsState returns
        // getDevicesLiveData; returns null when no entry has the level.
        for (ProgramSettings item : getDevicesLiveData().b()) {
            if (item.getLegacyLevel() == program) {
                return item;
            }
        }
        return null;
    }

    /**
     * Program list and selection are the inherited device holders, so HomeView callers and this
     * class work on one shared list.
     */
    @Override
    public h<List<ProgramSettings>> getProgramsState() {
        return getDevicesLiveData();
    }

    @Override
    public h<ProgramSettings> getSelectedProgramState() {
        return getSelectedDeviceLiveData();
    }

    /**
     * Return the fields themselves, not copies.
     */
    @Override
    public h<Integer> getLeftVolumeState() {
        return leftVolume;
    }

    @Override
    public h<Integer> getRightVolumeState() {
        return rightVolume;
    }

    /**
     * True only while onProgramSelected is applying a new selection; a program list arrival also
     * resets it to false.
     */
    @Override
    public boolean isLoadingState() {
        return programLoading;
    }

    /**
     * Sends the exit straight to the service; exitDemo below only opens the confirmation dialog,
     * which receives this activity.
     */
    @Override
    public void exitDemoMode() {
        deviceService.exitDemoMode2();
    }

    @Override
    public void exitDemo() {
        showDialog(DemoExitDialog.newInstance(this));
    }

    /**
     * Both sides arrive in one call and are split into one onDeviceBatteryChanged call per side,
     * left first.
     */
    @Override
    public void onBatteryLevelChanged(final int battery1, final int battery2){
        onDeviceBatteryChanged(Side.Left, battery1);
        onDeviceBatteryChanged(Side.Right, battery2);
    }

    /**
     * Sets the volume of the two sides.
     *
     * @param leftVol       the new volume for the left receiver.
     * @param rightVol      the new volume for the right receiver.
     */
    @Override
    public void setVolume(final int leftVol, final int rightVol, final boolean notify) {
        // The connection state picks the side, and the unused side is sent as -1. For example,
        // LeftOfTwo with (5, 7, true) becomes applyVolume(Left, 5, -1, true). Disconnected falls
        // to default, so nothing reaches the service.
        Logger.logDebug(TAG, "mConnectionState.get()| " + "setVolume(" + deviceStatus.b().name() + ", " + leftVol + "," + rightVol + ", " + notify + ")");
        switch (deviceStatus.b()) {
            case LeftOfOne:
            case LeftOfTwo:
                applyVolume(Side.Left, leftVol, -1, notify);
                break;
            case RightOfOne:
            case RightOfTwo:
                applyVolume(Side.Right, -1, rightVol, notify);
                break;
            case TwoOfTwo:
                applyVolume(Side.Both, leftVol, rightVol, notify);
                break;
            default:
                break;
        }
    }

    /**
     * NotConnected opens the connection screen, and HaUpdateNeeded finishes this activity before
     * opening the firmware updater. Any other flow state asks the service for the connection
     * state, which is handled in onConnectionState.
     */
    @Override
    public void onConnectionFlowState(final ConnectionFlowState connectionFlow) {
        if (ConnectionFlowState.NotConnected.equals(connectionFlow)) {
            ScreenNavigator.navigateTo(this, ScreenNavigator.Screen.Connection);
        } else if (ConnectionFlowState.HaUpdateNeeded.equals(connectionFlow)) {
            finish();
            ScreenNavigator.navigateTo(this, ScreenNavigator.Screen.FirmwareUpdater);
        } else {
            deviceService.getConnectionState(this);
        }
    }

    @Override
    public void onConnectionState(ConnectionState value) {
        Logger.logDebug(TAG, "onConnectionStateReady(" + value + ")");
        // Computed before deviceStatus is written, so it compares the old state with the new one.
        // For example, going from LeftOfOne to TwoOfTwo requests battery, mute and volume, while a
        // repeated TwoOfTwo or any Disconnected value requests nothing.
        final boolean stateUpdated = new Boolean(!deviceStatus.b().equals(value));
        // We set the newly available value
        deviceStatus.a(value);
        if (value != ConnectionState.Disconnected && stateUpdated) {
            Logger.logDebug(TAG, "onConnectionStateUpdated(" + value + ")");
            deviceService.getBatteryLevel2(this);
            deviceService.getMutedStatus2(this);
            deviceService.getVolume2(this);
        }
    }

    /**
     * Writes the level into leftVolume or rightVolume according to the side, and also calls the
     * no-argument a() on that holder when the level equals the previous value. A side other than
     * Left or Right changes nothing.
     */
    @Override
    public void onDeviceBatteryChanged(final Side side, int batteryLevel) {
        if (side.equals(Side.Left)) {
            int prevValue = leftVolume.b();
            leftVolume.a(batteryLevel);
            if (prevValue == batteryLevel) {
                leftVolume.a();
            }
        } else if (side.equals(Side.Right)) {
            int prevValue = rightVolume.b();
            rightVolume.a(batteryLevel);
            if (prevValue == batteryLevel) {
                rightVolume.a();
            }
        }
    }

    /**
     * Applies the provided volumes to the signal path(s) depending on the provided laterality.
     *
     * @param side         the {@link Side} on which the volume is applied.
     * @param newLeftVol   the new volume for the left receiver.
     * @param newRightVol  the new volume for the right receiver.
     * @param immediateSet passed on to the service together with the volume change.
     */
    public void applyVolume(final Side side, final int newLeftVol, final int newRightVol, final boolean immediateSet) {
        // The service is told first, then the same side and values go to changeVolume without
        // waiting for a service callback.
        Logger.logDebug(TAG,"setVolume(" + side.name() + ", " + newLeftVol + "," + newRightVol + ", " + immediateSet + ")");
        deviceService.setVolume2(side,newLeftVol,newRightVol,immediateSet);
        changeVolume(side, newLeftVol, newRightVol);
    }

    /**
     * Writes the screen name into this activity's own launch intent under "ScreenExtra"; no
     * navigation happens here.
     */
    @Override
    public void setScreen(final ScreenNavigator.Screen screen) {
        getIntent().putExtra("ScreenExtra", screen.name());
    }

    @Override
    public void onProgramsReceived(final List<ProgramSettings> programItems) {
        // Clears the loading flag and replaces the list before maybeShowWelcomeDialog, which
        // therefore runs for every list that arrives, including the one requested again on each
        // resume.
        Logger.logDebug(TAG, "onProgramListReady | size:" + programItems.size());
        programLoading = false;
        getDevicesLiveData().a(programItems);
        maybeShowWelcomeDialog();
    }

    @Override
    public void onVolumeChanged(final Side side, final int localLeftVolume, final int localRightVolume) {
        // Sets the flags for the sides named by the change: Both sets both, while Left or Right
        // sets only its own; onVolumeReceived clears the same flags.
        switch (side) {
            case Both:
                leftMuted = rightMuted = true;
                break;
            case Left:
                leftMuted = true;
                break;
            case Right:
                rightMuted = true;
                break;
            default:
                break;
        }
        changeVolume(side, localLeftVolume, localRightVolume);
    }

    @Override
    public void onMuteChanged(final Side side, final boolean muted) {
        // The combined value is computed after changeMuted, from the per-side holders and the
        // current connection state, and is stored in muted.
        Logger.logDebug(TAG,"onMuteStateChanged() | " + side.name() + ".muted: " + muted);
        changeMuted(side, muted);
        final boolean isMuted = computeMuteState();
        this.muted.a(isMuted);
    }

    @Override
    public void onProgramSelected(final ProgramSettings program) {
        Logger.logDebug(TAG,"onSelectedProgramChanged() | selectedProgram: " + program);
        // Nothing happens for null or for a program that isDeviceSelected reports as already
        // chosen. currentProgram is read before the holder is overwritten because the level
        // comparison below needs the previous selection.
        if (program != null && !isDeviceSelected(program)) {
            final ProgramSettings currentProgram = getSelectedProgramState().b();
            getSelectedDeviceLiveData().a(program);
            BackgroundManager.getInstance().setSession(program);
            Logger.logDebug(TAG, "onSelectedProgramChanged(" + ProgramResources.getProgramDescription(this.getBaseContext(),program) + ")");
            // Reset to false at the end of this method, so it is true only while this call runs.
            programLoading = true;

            // For entries at another level: if the new program is primary and the entry's level is
            // -100, the entry takes over its level and all three indices; otherwise any primary
            // entry gets level -100. For example, selecting primary level 3 gives a -100 entry
            // level 3 and sets a primary level-5 entry to -100.
            for (int i=0;i<getProgramsState().b().size();i++) {
                if ((getProgramsState().b().get(i).getLegacyLevel() != program.getLegacyLevel())) {
                    if (program.isPrimaryProgram() && (getProgramsState().b().get(i).getLegacyLevel() == -100)) {
                        getProgramsState().b().get(i).setLegacyLevel(program.getLegacyLevel());
                        getProgramsState().b().get(i).setPrimaryIndex(program.getPrimaryIndex());
                        getProgramsState().b().get(i).setSecondaryIndex(program.getSecondaryIndex());
                        getProgramsState().b().get(i).setLegacyIndex(program.getLegacyIndex());
                    }
                    else if (getProgramsState().b().get(i).isPrimaryProgram()) getProgramsState().b().get(i).setLegacyLevel(-100);
                }
            }

            getVisibleState().a(true);
            getVisibleState().a();

            // Applies only when the level changed. Leaving a primary program for a non-primary one
            // replaces the list with a new one that keeps only non-primary entries whose level is
            // not -100. Any other change calls a() on the existing list holder.
            if ((currentProgram == null) || (currentProgram.getLegacyLevel() != program.getLegacyLevel())) {
                if ((currentProgram != null) && currentProgram.isPrimaryProgram() && (!program.isPrimaryProgram())) {
                    // Drop primary programs and placeholder entries from the list
                    final List<ProgramSettings> filteredPrograms = getProgramsState().b();
                    List<ProgramSettings> listNewPrograms = new ArrayList<>();
                    for (ProgramSettings item : filteredPrograms) {
                        if (!item.isPrimaryProgram() && (item.getLegacyLevel() != -100)) {
                            listNewPrograms.add(item);
                        }
                    }
                    getProgramsState().a(listNewPrograms);
                }
                else
                   getProgramsState().a();
            }

            // The combined muted flag takes the new program's hasFlags value directly, without
            // computeMuteState.
            muted.a(program.hasFlags());
            programLoading = false;
        }
    }

    /**
     * The program id, equalizer and program-changed callbacks update nothing on this screen.
     */
    @Override
    public void onProgramIdChanged(int program) {

    }

    @Override
    public void onLeftEqualizerChanged(int[] params) {

    }

    @Override
    public void onVolumeReceived(final Side side, final int localLeftVolume, final int localRightVolume) {

        Logger.logInfo(TAG, "onVolumeRead("+ side.name() + "," + localLeftVolume + "," + localRightVolume + ")");
        // Clears the flags for the sides named by the read, mirroring onVolumeChanged, then passes
        // the values to changeVolume just as a change does.
        switch (side) {
            case Both:
                leftMuted = rightMuted = false;
                break;
            case Left:
                leftMuted = false;
                break;
            case Right:
                rightMuted = false;
                break;
            default:
                break;
        }
        changeVolume(side, localLeftVolume, localRightVolume);
    }

    @Override
    public void onMuteReceived(Side side, boolean muted) {
        // Reads are routed through onMuteChanged, so a read and a change update the mute state in
        // the same way.
        Logger.logInfo(TAG, "onMuteStateRead(" + side.name() + "," + muted + ")");
        onMuteChanged(side, muted);
    }

    @Override
    public void onProgramChanged(ProgramSettings value) {

    }

    @Override
    public void setMuteAll(final boolean muted) {
        // Only sends the request; no local holder is written here.
        deviceService.setMutedStatus2(muted);
    }

    /**
     * Selects the provided legacy program to be the active signal processing.
     *
     * @param legacyProgramLevel the program level to set.
     */
    @Override
    public void onProgramSelected(final int legacyProgramLevel) {
        // The request goes to the service before the local lookup, so it is sent even when the
        // level is not in the list.
        deviceService.selectProgram2(legacyProgramLevel);

        final ProgramSettings program = findProgram(legacyProgramLevel);
        if (program != null && program.isUsable()) {
            // With one device (LeftOfOne or RightOfOne), both holders take hasFlags. Otherwise
            // right follows hasUpperThreshold and left follows hasLowerThreshold. A program that
            // is not found or not usable clears both.
            if(deviceStatus.b().equals(ConnectionState.RightOfOne) || deviceStatus.b().equals(ConnectionState.LeftOfOne)) {
                mutedRight.a(program.hasFlags());
                mutedLeft.a(program.hasFlags());
            }else{
                mutedRight.a(program.hasUpperThreshold());
                mutedLeft.a(program.hasLowerThreshold());
            }
        }
        else {
            mutedRight.a(false);
            mutedLeft.a(false);
        }

        // Runs on both holders after every branch, including the not-found case.
        mutedRight.a();
        mutedLeft.a();
    }

    /**
     * Removes a personal program.
     *
     * @param legacyProgramLevel the legacy level of the program to remove.
     */
    @Override
    public void removeProgram(final int legacyProgramLevel) {
        // The service delete is sent even when the level is not listed. The local entry is removed
        // in place, followed by a() on the holder, only when indexOfProgram finds it, since -1
        // means absent.
        deviceService.deletePersonalProgram2(legacyProgramLevel);

        int positionOfProgram = indexOfProgram(legacyProgramLevel);
        if (positionOfProgram != -1) {
            getProgramsState().b().remove(positionOfProgram);
            getProgramsState().a();
        }
    }

    @Override
    public void showProgramOptions(int legacyLevel) {
        // The dialog receives this activity and the level.
        showDialog(ProgramDeleteDialog.newInstance(this, legacyLevel));
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes precedence and turns the back press into a() on the visible-state
        // holder. Otherwise a non-Home screen returns to Home, and only on Home does the default
        // back handling run.
        if (isDialogShowing()) {
            Logger.logDebug(TAG, "onBackPressed() | Send back event to dialog");
            getVisibleState().a();
        }
        else if (!ScreenNavigator.Screen.Home.equals(ScreenNavigator.getInstance().getCurrent())) {
            Logger.logDebug(TAG, "onBackPressed() | Navigate to home");
            ScreenNavigator.navigateTo(this, ScreenNavigator.Screen.Home);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first as Android requires. For an inactive app the method
        // returns right after it, leaving no binding, placeholder view or service connection.
        super.onCreate(savedInstanceState);

        // Check access
        if (!DorneviaBeyondApp.getInstance().isActive()) {
            return;
        }

        // Brand dev theme
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            setTheme(R.style.AppTheme);
        }

        // Reset connection state
        deviceStatus.a(ConnectionState.Disconnected);
        // Starts from an empty program list, so lookups and size loops see zero entries until the
        // service sends one.
        getDevicesLiveData().a(new ArrayList<>());

        // Create the connection between this activity and the service
        final ServiceConnection deviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder factory) {
                Logger.logDebug(TAG, "onServiceConnected");

                // deviceService is non-null only from this point on, which the null checks
                // elsewhere depend on.
                deviceService = new MessengerServiceClient(HomeActivity.this, factory);

                // One-off requests for the current state are sent first; the listeners for later
                // changes are registered after them.
                deviceService.getConnectionState(HomeActivity.this);
                deviceService.getActiveProgram(HomeActivity.this);
                deviceService.getProgramList2(HomeActivity.this);
                deviceService.getBatteryLevel2(HomeActivity.this);
                deviceService.getMutedStatus2(HomeActivity.this);

                deviceService.registerConnectionListener(HomeActivity.this);
                deviceService.registerProgramListener(HomeActivity.this);
                deviceService.registerVolumeListener(HomeActivity.this);
                deviceService.registerBatteryListener(HomeActivity.this);

                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.logDebug(TAG, "onServiceDisconnected");

                // Drops the subscriptions and disconnects the client; deviceService itself is not
                // set back to null here.
                deviceService.unsubscribeFromConnectionFlow();
                deviceService.unsubscribeFromProgramChange2();
                deviceService.unsubscribeFromVolumeChange2();
                deviceService.unsubscribeFromBatteryLevelChange();
                deviceService.disconnect();
                serviceBound = false;
            }
        };
        // The returned handle is kept for onResume, onPause and onDestroy.
        binding = ScreenNavigator.bind(this, ScreenNavigator.Screen.Home, deviceConnection);

        requestLocationPermissionDelayed();

        // Looked up after binding; onResume sets its background.
        placeholderView = findViewById(R.id.placeholder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The developer menu is added only on DEV builds.
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV)) {
            DeveloperMenu.setupDeveloperMenu(this, this.getMenuInflater(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are dropped only if a service connection created the client; unbind runs
        // in every case.
        if (deviceService != null) {
            deviceService.unsubscribeFromConnectionFlow();
            deviceService.unsubscribeFromProgramChange2();
            deviceService.unsubscribeFromVolumeChange2();
            deviceService.unsubscribeFromBatteryLevelChange();
        }
        ScreenNavigator.unbind(binding);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches onResume, which registers the receiver only when the app is active.
        if (DorneviaBeyondApp.getInstance().isActive()) {
            ScreenNavigator.stopListening(binding);
        }
    }

    @Override
    protected void onResume() {
        // The background is set before super.onResume. An index of -10000 selects the blurred
        // drawable, any other index the plain one, and no background leaves the view as it is.
        if (BackgroundManager.getInstance().getBackground() != null) {
            if (BackgroundManager.getInstance().getBackground().getIndex() == -10000) {
                placeholderView.setBackground(BackgroundManager.getInstance().getBackground().getBlurredBackgroundDrawable());
            }
            else placeholderView.setBackground(BackgroundManager.getInstance().getBackground().getBackgroundDrawable());
        }

        super.onResume();

        // An inactive app is sent to ConnectionActivity and this activity finishes instead of
        // registering or refreshing.
        if (!DorneviaBeyondApp.getInstance().isActive()) {
            startActivity(new Intent(this, ConnectionActivity.class));
            finish();
        }
        else {
            ScreenNavigator.registerReceiver(binding);

            // Skipped before the first service connection, where onServiceConnected sends its own
            // requests.
            if (deviceService != null) {
                // Request the current state again
                deviceService.getProgramList2(HomeActivity.this);
                deviceService.getConnectionFlowState2(HomeActivity.this);
                deviceService.getMutedStatus2(HomeActivity.this);
                deviceService.getVolume2(HomeActivity.this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void registerListeners() {
        // Sends only one-off requests for the active program and battery level; nothing happens
        // before deviceService exists.
        if (deviceService != null) {
            deviceService.getActiveProgram(this);
            deviceService.getBatteryLevel2(this);
        }
    }

    @Override
    public void unregisterListeners() {
        if (deviceService != null) {
            deviceService.getProgramList2(this);
            deviceService.getActiveProgram(this);
            deviceService.getMutedStatus2(this);
        }
    }

    @Override
    public h<ConnectionState> getConnectionState() {
        return deviceStatus;
    }

    /**
     * These holders, apart from muted, are not declared in this class.
     */
    @Override
    public h<VolumePair> getStateHolder() {
        return volumeLevels;
    }

    @Override
    public h<Boolean> getLeftMutedState() {
        return mutedLeft;
    }

    @Override
    public h<Boolean> getRightMutedState() {
        return mutedRight;
    }

    @Override
    public h<Boolean> getMutedState() {
        return muted;
    }
}
