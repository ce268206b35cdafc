/*
 * Routes the app between its screens: navigateWithBundle maps a Screen to the activity class that
 * hosts it and either starts that activity or, when the caller already is that class, has the
 * shared instance's showScreen swap in the screen's title and fragment. A static history stack,
 * pushed by showScreen and unwound by goBack, records the screens shown inside activities. An
 * activity calls bind to show its first screen and bind HaDeviceService, then registerReceiver so
 * ConnectionStateReceiver can answer connection flow broadcasts by finishing the current activity
 * and jumping to another flow screen. stopListening and unbind undo those two steps, and each
 * activity transition also sends page-change and adjustment tracking events.
 */
package com.dornevia.falcon.navigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseActivity2;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.d.mode.ConnectionFlowState;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.connection.ConnectionFragment;
import com.dornevia.falcon.connection.ConnectionStatusView;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.features.about.AboutFragment;
import com.dornevia.falcon.features.about.AboutVm;
import com.dornevia.falcon.features.addlocation.AddLocationFragment;
import com.dornevia.falcon.features.addlocation.AddLocationVm;
import com.dornevia.falcon.features.changename.ChangeNameFragment;
import com.dornevia.falcon.features.changename.ChangeNamePresenter;
import com.dornevia.falcon.features.connectionguide.ConnectionGuideFragment;
import com.dornevia.falcon.features.connectionguide.ConnectionGuidePresenter;
import com.dornevia.falcon.features.devoptions.DevOptionsFragment;
import com.dornevia.falcon.features.devoptions.IpSettingsScreen;
import com.dornevia.falcon.features.editprogram.EditProgramFragment;
import com.dornevia.falcon.features.editprogram.EditProgramPresenter;
import com.dornevia.falcon.features.equalizer.EqualizerFeature;
import com.dornevia.falcon.features.equalizer.EqualizerFragment;
import com.dornevia.falcon.features.faq.FaqFragment;
import com.dornevia.falcon.features.faq.FaqView;
import com.dornevia.falcon.features.findmyha.FindMyHaController;
import com.dornevia.falcon.features.findmyha.FindMyHaFragment;
import com.dornevia.falcon.features.videoguide.VideoGuidesFragment;
import com.dornevia.falcon.features.videoguide.VideoGuidesLoader;
import com.dornevia.falcon.features.videoguide.VideoPreviewFragment;
import com.dornevia.falcon.features.videoguide.VideoPreviewLoader;
import com.dornevia.falcon.features.viewsettings.ViewSettingsFragment;
import com.dornevia.falcon.features.viewsettings.ViewSettingsLoader;
import com.dornevia.falcon.features.soundmenu.SoundMenuFeature;
import com.dornevia.falcon.features.soundmenu.SoundMenuFragment;
import com.dornevia.falcon.features.soundmixer.SoundMixerFeature;
import com.dornevia.falcon.features.soundmixer.SoundMixerFragment;
import com.dornevia.falcon.features.volume.RightLeftVolumeFragment;
import com.dornevia.falcon.features.volume.VolumeBalanceFragment;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterActivity;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterFragment;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterFragment2;
import com.dornevia.falcon.gameover.GameOverActivity;
import com.dornevia.falcon.home.HomeActivity;
import com.dornevia.falcon.home.HomeFragment;
import com.dornevia.falcon.home.HomeScreenPresenter;
import com.dornevia.falcon.home.more.MoreFragment;
import com.dornevia.falcon.home.more.MorePresenter;
import com.dornevia.falcon.home.navbar.NavBarFragment;
import com.dornevia.falcon.home.navbar.NavBarPresenter;
import com.dornevia.falcon.home.programs.ProgramsFragment;
import com.dornevia.falcon.home.programs.ProgramsPresenter;
import com.dornevia.falcon.interactivepersonalization.IpActivity;
import com.dornevia.falcon.interactivepersonalization.ui.ParentFragment;
import com.dornevia.falcon.interactivepersonalization.ui.RateFragment;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.ServiceBinder;
import com.dornevia.falcon.service.device.HaDevice;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.util.UiUtils;

import java.util.Locale;
import java.util.Stack;

/**
 * Navigates between the app screens and reacts to connection state broadcasts.
 */
public class ScreenNavigator {
    private static final String logTag = ScreenNavigator.class.getSimpleName();
    /**
     * Lazily created by getInstance with no activity; showScreen, selectTab and goBack run on it,
     * while each Binding gets its own separate navigator.
     */
    private static ScreenNavigator instance;
    private final android.support.v7.app.AppCompatActivity activity;
    private ConnectionStateReceiver receiver;
    /**
     * Screen the connection flow logic believes is active; ConnectionStateReceiver reads it to
     * avoid relaunching a screen that is already up, and it is kept apart from current, which
     * follows the history stack.
     */
    protected Screen screen = Screen.Connection;
    /**
     * Shared by every navigator and created together with the singleton in getInstance, so goBack
     * and showScreen need getInstance to have run at least once before they touch it.
     */
    private static Stack<Screen> history;

    /**
     * Screen on top of the history as last set by showScreen or goBack; null until the first
     * showScreen call and again after goBack empties the history.
     */
    private Screen current;

    /**
     * Constructor arguments come in the order topLevel, backAllowed, modal, label, persistent,
     * shownInMenu; for example SoundMixer(true, true, true, "sound_mixer", true, true) is
     * back-navigable, and its label "sound_mixer" is what the tracking events report.
     */
    public enum Screen {
        Connection(true, false, false, "connecting", false, true),
        Home(true, false, false, "home", true, false),
        Programs(true, false, false, "programs", true, true),
        More(true, false, false, "more", true, true),
        FirmwareUpdater(true, false, false, "firmware_update", true, true),
        ConnectionGuide(false, false, false, "connection_guide", true, false),
        /**
         * Same label as ConnectionGuide but a separate constant, so the receiver can tell that the
         * guide was opened from the connection screen and close it once a connection attempt
         * starts.
         */
        ConnectionGuideFromConnectionScreen(false, false, false, "connection_guide", false, false),
        FindMyHa(false, false, false, "find_my_has", true, true),
        FindMyHaFromConnectionScreen(false, false, false, "find_my_has", false, true),
        SoundMenu(true, false, true, "sound_menu", true, false),
        SoundMixer(true, true, true, "sound_mixer", true, true),
        Equalizer(true, true, false, "equalizer", true, true),
        EqualizerFromDex(true, false, false, "equalizer", true, true),
        RightLeftSoundLevel(true, true, true, "right_left_volume", true, true),
        About(true, false, false, "about", true, true),
        Faq(false, false, false, "faq", true, false),
        DevOptions(false, false, false, "dev_options", true, false),
        EditProgram(true, false, false, "edit_program", true, false),
        InteractivePersonalization(true, false, true, "interactive_personalization", true, false),
        VideoGuides(true, false, false, "video_guides", true, true),
        VideoPreview(true, true, false, "video_preview", true, false),
        ViewSettings(true, true, false, "view_settings_screen", true, false),
        ChangeName(true, true, false, "change_name_screen", true, true),
        GOOGLE_PLAY(false, false, false, "app_update", false, true),
        AddLocation(true, true, false, "add_location_screen", true, false);


        /**
         * Analytics name of the screen, sent in page-change and adjustment events; several
         * constants share one label, such as both Equalizer variants reporting "equalizer".
         */
        String label;
        boolean topLevel;
        /**
         * Read by goBack on the screen being popped: only when it is true does goBack show the
         * screen below it.
         */
        boolean backAllowed;
        boolean modal;
        boolean persistent;
        boolean shownInMenu;

        Screen(boolean topLevel, boolean backAllowed, boolean modal, String label, boolean persistent, boolean shownInMenu) {
            this.topLevel = topLevel;
            this.backAllowed = backAllowed;
            this.modal = modal;
            this.label = label;
            this.persistent = persistent;
            this.shownInMenu = shownInMenu;
        }


        public String getLabel() {
            return label;
        }

        public boolean isTopLevel() {
            return topLevel;
        }

        public boolean isBackAllowed() {
            return backAllowed;
        }

        public boolean isModal() {
            return modal;
        }

        public boolean isPersistent() {
            return persistent;
        }

        public boolean isShownInMenu() {
            return shownInMenu;
        }
    }

    private ScreenNavigator(android.support.v7.app.AppCompatActivity activity, Screen screen) {
        this.activity = activity;
        this.screen = screen;
    }


    /**
     * Listens for connection flow broadcasts for one bound activity and decides, from the reported
     * state and the navigator's remembered screen, whether to finish that activity and move
     * elsewhere.
     */
    public static class ConnectionStateReceiver extends BroadcastReceiver {
        private final ScreenNavigator navigator;

        public ConnectionStateReceiver(ScreenNavigator navigator) {
            this.navigator = navigator;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state comes as a string extra and is turned into a ConnectionFlowState; a
            // missing or unknown value yields null and the broadcast is ignored after a debug log.
            String stateStr = intent.getStringExtra("ExtraConnectionFlowState");
            ConnectionFlowState state = ConnectionFlowState.fromString(stateStr);

            if (state == null) {
                Logger.logDebug(logTag, "onReceive() | ConnectionFlowState: null");
                return;
            } else {
                Logger.logVerbose(logTag, "onReceive() | ConnectionFlowState: " + state.name());
            }


            // Starts as accepted so that broadcasts carrying no device never trigger the store
            // redirect by themselves.
            boolean isAcceptedHaDevice = true;

            HaDevice haDevice = intent.getParcelableExtra("ExtraHaDevice");
            if (haDevice != null) {
                Logger.logVerbose(logTag, "onReceive() | " + haDevice.toString());
                // The device counts as accepted only when UiUtils.matchesDevice approves it
                // against the fixed int pair and the accepted_private_labels resource array.
                isAcceptedHaDevice = UiUtils.matchesDevice(haDevice,
                        new int[]{0, 1},
                        DorneviaBeyondApp.getInstance().getResources().getIntArray(R.array.accepted_private_labels));
            }

            // Checked before every other state: a connected but unaccepted device, or an explicit
            // request to install the companion app, both end on the store screen.
            if ((state == ConnectionFlowState.Connected && !isAcceptedHaDevice)
                    || state == ConnectionFlowState.INSTALL_COMPLEMENTARY_APP) {

                // Skipping the launch when the navigator already shows GOOGLE_PLAY keeps repeated
                // broadcasts from stacking store activities; the screen is still set afterwards
                // either way.
                if (navigator.getScreen() != Screen.GOOGLE_PLAY) {
                    // Finishing first removes the current screen from the back stack;
                    // navigateWithBundle still reads this finished activity's intent for its
                    // duplicate check and previous-screen label.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }

                    // Builds the store address from the device's private label and model,
                    // formatted with Locale.US so the text does not depend on the phone's language
                    // settings.
                    String link = String.format(Locale.US,
                            "https://hearing-app.example/app-%s-%s-android",
                            haDevice.getPrivateLabel(), haDevice.getModel());

                    navigateWithBundle(context, Screen.GOOGLE_PLAY,
                            GameOverActivity.newUrlArgs(link));
                }

                navigator.setScreen(Screen.GOOGLE_PLAY);
                return;
            }


            // An app update takes the same path to the store screen but passes empty arguments
            // instead of a device-specific address.
            if (state == ConnectionFlowState.AppUpdateNeeded) {
                if (navigator.getScreen() != Screen.GOOGLE_PLAY) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    navigateWithBundle(context, Screen.GOOGLE_PLAY, GameOverActivity.newEmptyArgs());
                }

                navigator.setScreen(Screen.GOOGLE_PLAY);
                return;
            }

            // Firmware update is only offered for accepted devices
            if (ConnectionFlowState.HaUpdateNeeded.equals(state) && isAcceptedHaDevice) {
                // Uses the field directly instead of getScreen; same value, and the check again
                // stops a second launch while the updater is already marked as shown.
                if (navigator.screen != Screen.FirmwareUpdater) {
                    if (context instanceof ConnectionActivity) {
                        ((ConnectionActivity) context).finish();
                    } else if (context instanceof HomeActivity) {
                        ((HomeActivity) context).finish();
                    }

                    navigateTo(context, Screen.FirmwareUpdater);
                }
                navigator.setScreen(Screen.FirmwareUpdater);
            } else {
                // With no store or firmware redirect, the reaction depends on which screen this
                // navigator remembers; the remembered screen is not changed in any branch below.
                switch (navigator.screen) {
                    case Connection:
                        // Only a fully initialized connection leaves the connection screen; plain
                        // Connected, or other states, keep the user waiting there.
                        if (ConnectionFlowState.ConnectedAndInitialized.equals(state)) {
                            if (context instanceof ConnectionActivity) {
                                ((ConnectionActivity) context).finish();
                            }
                            navigateTo(context, Screen.Home);
                        }
                        break;
                    // While searching for hearing aids from the connection screen, connection
                    // state changes are ignored so the search is not interrupted.
                    case FindMyHaFromConnectionScreen:
                        break;
                    case ConnectionGuideFromConnectionScreen: {
                        // Closes the guide as soon as a connection attempt begins, without
                        // starting a new activity; whatever activity lies below it in the back
                        // stack comes back into view.
                        if ((ConnectionFlowState.AttemptingToConnect.equals(state)
                                || ConnectionFlowState.Connecting.equals(state))
                                && context instanceof FeaturesActivity) {
                            ((FeaturesActivity) context).finish();
                        }
                    }
                    break;
                    default:
                        // On any other screen, losing the connection finishes the activity and
                        // returns to the connection screen.
                        if (ConnectionFlowState.NotConnected.equals(state)) {
                            if (context instanceof BaseActivity2) {
                                ((BaseActivity2) context).finish();
                            }
                            navigateTo(context, Screen.Connection);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Creates the singleton and the shared history together on first use; both start empty, with
     * no activity and no screen.
     */
    public static ScreenNavigator getInstance() {
        if (instance == null) {
            instance = new ScreenNavigator(null, null);
            history = new Stack<>();
        }

        return instance;
    }

    /**
     * Sends an adjustment event at most once per change, because the flag is cleared before the
     * event is built; the event names the screen stored in the current activity's intent.
     */
    public static void trackAdjustments(Context context) {
        DorneviaBeyondApp application = DorneviaBeyondApp.getInstance();
        if (application.getFalconState().isAdjustmentsMade()) {
            Logger.logDebug(logTag, "sendAdjustmentsMadeTrackingEvent() | ADJUSTMENTS MADE!");
            DorneviaBeyondApp.getInstance().getFalconState().setAdjustmentsMade(false);

            // Assumes the context is an Activity; the ScreenExtra it reads is the enum name
            // written by navigateWithBundle, so Screen.valueOf turns it back into a constant.
            Intent intent = ((Activity) context).getIntent();

            String prevScreen = "";
            if (intent != null && intent.hasExtra("ScreenExtra")) {
                prevScreen = Screen.valueOf(intent.getStringExtra("ScreenExtra")).getLabel();
            }

            // An activity started without ScreenExtra gives an empty label, and then only a debug
            // log is written instead of the event.
            if (!prevScreen.isEmpty()) {
                FalconEvent.adjustHa(prevScreen).track();
                Logger.logDebug(logTag, "sendAdjustmentsMadeTrackingEvent() | prevScreen = " + prevScreen + ";");
            } else {
                Logger.logDebug(logTag, "sendAdjustmentsMadeTrackingEvent() | prevScreen EMPTY. Something went wrong...");
            }

        } else {
            Logger.logDebug(logTag, "sendAdjustmentsMadeTrackingEvent() | NO ADJUSTMENTS MADE!");
        }
    }

    /**
     * Reports a page change from the screen recorded in the current activity's intent to the next
     * one, e.g. leaving Home for SoundMixer sends "home" → "sound_mixer"; the previous label is
     * empty when the intent has no ScreenExtra.
     */
    private static void sendTransitionEvent2(Context context, Screen next) {
        String screenLabel = next.getLabel();
        String prevScreen = "";

        Intent intent = ((Activity) context).getIntent();
        if (intent != null && intent.hasExtra("ScreenExtra")) {
            prevScreen = Screen.valueOf(intent.getStringExtra("ScreenExtra")).getLabel();
        }

        Logger.logDebug(logTag, "sendTransitionEvent() | prevScreen = " + prevScreen + "; nextScreen = " + screenLabel + ";");
        FalconEvent.pageChange(prevScreen, screenLabel).track();
    }

    public static void navigateTo(Context context, Screen next) {
        navigateWithBundle(context, next, null);
    }

    /**
     * Maps next to its hosting activity, stores the screen name and args in the intent, sends
     * tracking events, then either shows the screen in place or starts the activity, unless the
     * app is in the background.
     */
    public static void navigateWithBundle(Context context, Screen next, Bundle args) {
        Class c;
        Intent intent;
        Screen screen = null;

        intent = ((Activity) context).getIntent();
        // Does nothing when the calling activity was itself started for the same screen, so
        // repeated requests for the current screen cause no relaunch and no events.
        if (!(intent.hasExtra("ScreenExtra") && Screen.valueOf(intent.getStringExtra("ScreenExtra")) == next)) {
            switch (next) {
                case Connection:
                    c = ConnectionActivity.class;
                    screen = Screen.Connection;
                    break;
                case Home:
                    c = HomeActivity.class;
                    screen = Screen.Home;
                    break;
                case FirmwareUpdater:
                    c = FirmwareUpdaterActivity.class;
                    screen = Screen.FirmwareUpdater;
                    break;
                case ConnectionGuide:
                    c = FeaturesActivity.class;
                    screen = Screen.ConnectionGuide;
                    break;
                case ConnectionGuideFromConnectionScreen:
                    c = FeaturesActivity.class;
                    screen = Screen.ConnectionGuideFromConnectionScreen;
                    break;
                case FindMyHa:
                    c = FeaturesActivity.class;
                    screen = Screen.FindMyHa;
                    break;
                case FindMyHaFromConnectionScreen:
                    c = FeaturesActivity.class;
                    screen = Screen.FindMyHaFromConnectionScreen;
                    break;
                case Equalizer:
                    c = FeaturesActivity.class;
                    screen = Screen.Equalizer;
                    break;
                case EqualizerFromDex:
                    c = FeaturesActivity.class;
                    screen = Screen.EqualizerFromDex;
                    break;
                case EditProgram:
                    c = FeaturesActivity.class;
                    screen = Screen.EditProgram;
                    break;
                case ViewSettings:
                    c = FeaturesActivity.class;
                    screen = Screen.ViewSettings;
                    break;
                case ChangeName:
                    c = FeaturesActivity.class;
                    screen = Screen.ChangeName;
                    break;
                case AddLocation:
                    c = FeaturesActivity.class;
                    screen = Screen.AddLocation;
                    break;
                case RightLeftSoundLevel:
                    c = FeaturesActivity.class;
                    screen = Screen.RightLeftSoundLevel;
                    break;
                case SoundMenu:
                    c = FeaturesActivity.class;
                    screen = Screen.SoundMenu;
                    break;
                case SoundMixer:
                    c = FeaturesActivity.class;
                    screen = Screen.SoundMixer;
                    break;
                case About:
                    c = FeaturesActivity.class;
                    screen = Screen.About;
                    break;
                case Faq:
                    c = FeaturesActivity.class;
                    screen = Screen.Faq;
                    break;
                case DevOptions:
                    c = FeaturesActivity.class;
                    screen = Screen.DevOptions;
                    break;
                case InteractivePersonalization:
                    c = IpActivity.class;
                    screen = Screen.InteractivePersonalization;
                    break;
                case VideoGuides:
                    c = FeaturesActivity.class;
                    screen = Screen.VideoGuides;
                    break;
                case VideoPreview:
                    c = FeaturesActivity.class;
                    screen = Screen.VideoPreview;
                    break;
                case GOOGLE_PLAY:
                    c = GameOverActivity.class;
                    screen = Screen.GOOGLE_PLAY;
                    break;
                default:
                    c = null;
            }

            // args are merged into the new intent; ScreenExtra is added after them, so it
            // overrides any key of that name in args.
            intent = new Intent(context, c);
            if(args != null) {
                intent.putExtras(args);
            }

            // Tracking runs before the foreground check, so the events are sent even when the
            // activity ends up finished instead of started.
            if (screen != null) {
                intent.putExtra("ScreenExtra", screen.name());
                sendTransitionEvent2(context, screen);
                trackAdjustments(context);
            }
            // The firmware updater always starts as the root of a fresh task, clearing every
            // activity beneath it so back cannot return to the old screens.
            if (c.equals(FirmwareUpdaterActivity.class)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // When the caller already hosts the target class, the new intent is not used: the
            // singleton shows the screen inside the current activity and pushes it onto the
            // history, e.g. SoundMenu to SoundMixer within FeaturesActivity.
            if (c.equals(context.getClass())) {
                getInstance().showScreen((BaseActivity) context, screen, false);
            } else {
                // The connection screen also replaces the whole task, so a lost connection leaves
                // no feature screens behind it.
                if (c.equals(ConnectionActivity.class)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                boolean inBackground = DorneviaBeyondApp.getInstance().getActivityTracker().isInBackground();
                Logger.logDebug(logTag, "transition() | app is in "
                        + (inBackground ? "background, finish the activity." : "foreground, launch it!"));
                // While the app is in the background, the current activity is finished instead of
                // starting a new one.
                if (inBackground) {
                    ((Activity) context).finish();
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Starts activity intent with applied uri, bundle and type.
     * @param baseActivity activity whose package manager resolves the intent
     * @param action to perform on the intent
     * @param intentResultRequestCode this request's RC
     * @param bundle bundle to handover
     * @param type type to notify system of type of sharing
     * @param uri data uri of the intent, may be null
     * @param fragment to perform the action
     */
    public static void startIntentForResult(BaseActivity baseActivity,
                                            String action,
                                            int intentResultRequestCode,
                                            Bundle bundle,
                                            String type,
                                            Uri uri, Fragment fragment) {
        // The data uri goes into the intent constructor only when present, and type is set only
        // when non-null, so no empty data or type is ever written.
        Intent intent = uri != null ? new Intent(action, uri) : new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (type != null) {
            intent.setType(type);
        }

        // The request starts only if some activity resolves the intent; otherwise nothing happens
        // and the fragment gets no result. Results reach the fragment's onActivityResult with the
        // given request code.
        if (intent.resolveActivity(baseActivity.getBaseContext().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, intentResultRequestCode);
        }
    }

    /**
     * Creates a fresh receiver for the binding's own navigator and registers it on the binding's
     * activity for the "ActionConnected" action; it has to run before stopListening on the same
     * binding.
     */
    public static void registerReceiver(ScreenNavigator.Binding binding) {
        binding.navigator.receiver = new ConnectionStateReceiver(binding.navigator);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionConnected");
        binding.activity.registerReceiver(binding.navigator.receiver, filter);
    }

    private void unregisterReceiver() {
        // Unregisters whichever receiver registerReceiver last stored on this navigator.
        activity.unregisterReceiver(receiver);
    }

    /**
     * Shows the initial screen and binds the activity to the HaDeviceService
     *
     * @param activity        instance of the current activity
     * @param initialScreen   initial screen to be set in the activity
     * @param serviceConnection callback that will be used in context.bindService(,,Connection,)
     * @return the binding holding the activity, its navigator and the service connection
     */
    public static Binding bind(BaseActivity activity,
                               Screen initialScreen,
                               ServiceConnection serviceConnection) {

        // The singleton shows the first screen and pushes it onto the shared history before the
        // binding exists; the binding's own navigator starts from the same screen so the receiver
        // sees it.
        ScreenNavigator.getInstance().showScreen(activity, initialScreen, false);

        final Binding binding = new Binding();
        binding.activity = (android.support.v7.app.AppCompatActivity) activity;
        binding.navigator = new ScreenNavigator((android.support.v7.app.AppCompatActivity) activity, initialScreen);
        binding.connection = serviceConnection;
        // Binding to HaDeviceService goes through ServiceBinder, with the caller's
        // ServiceConnection receiving the connection callbacks; unbind later uses the same
        // activity and connection.
        ServiceBinder.bind(binding.activity, binding.connection, HaDeviceService.class);
        return binding;
    }

    /**
     * Stop receiving connection state broadcasts
     */
    public static void stopListening(ScreenNavigator.Binding context) {
        context.navigator.unregisterReceiver();
    }

    /**
     * Unbinds the activity from the service
     */
    public static void unbind(ScreenNavigator.Binding context) {
        // A null binding is ignored, so unbind can be called even when bind never ran.
        if (context != null) {
            ServiceBinder.unbind(context.activity, context.connection);
        }
    }

    /**
     * Only Home, Programs and More are shown here, each pushed onto the history like any other
     * screen; any other value shows nothing. The result is 0 in every case.
     */
    public int selectTab(BaseActivity activity, ScreenNavigator.Screen screen) {
        switch (screen) {
            case Home:
                showScreen(activity, Screen.Home, false);
                break;
            case Programs:
                showScreen(activity, Screen.Programs, false);
                break;
            case More:
                showScreen(activity, Screen.More, false);
                break;
        }
        return 0;
    }

    /**
     * Pops the top screen and shows the one below it without pushing it again. Example: history
     * [Home, SoundMixer] pops SoundMixer, which allows back, so Home is shown and true is
     * returned, leaving [Home].
     */
    public static boolean goBack(BaseActivity activity) {
        if (!history.isEmpty()) {
            Screen current = history.pop();

            final int size = history.size();
            if (size > 0) {
                Screen next = history.get(size - 1);
                // When the popped screen disallows back, it stays popped anyway: [Home, SoundMenu]
                // ends as [Home] with current set to Home and false returned, so the caller must
                // handle back itself.
                if (current.isBackAllowed()) {
                    getInstance().current = next;
                    getInstance().showScreen(activity, next, true);
                    return true;
                }
            }

            // Runs only when there is no earlier screen or back is not allowed; an emptied history
            // leaves no current screen.
            getInstance().current = history.isEmpty() ? null : history.peek();
        }

        return false;
    }

    /**
     * Displays a screen in the given activity.
     *
     * @param activity The activity showing the screen
     * @param screen  The screen to display
     * @param isBack  If true, the screen is not added to the history
     */
    public void showScreen(BaseActivity activity, Screen screen, boolean isBack) {
        // The activity is told about the screen before the history changes, including for back
        // navigation.
        activity.setScreen(screen);
        // current is set on the first call even when isBack is true, so it is never left null
        // after a screen has been shown.
        if (current == null) {
            current = screen;
        }

        // Forward navigation always pushes, even when the screen is already on top, so showing the
        // same screen twice needs two back presses to leave it.
        if (!isBack) {
            history.add(screen);
            current = screen;
        }

        // Each case sets the title and hands a new fragment to the screen's own helper together
        // with the layout to use; screens with no case here, such as GOOGLE_PLAY, only get
        // setScreen and the history update above.
        switch (screen) {
            case Connection:
                ConnectionStatusView.attachTo(activity, R.layout.activity_connection, new ConnectionFragment());
                break;
            case Home:
                activity.setTitle(R.string.baseframe_status);
                HomeScreenPresenter.show(activity, R.layout.activity_base, new HomeFragment());
                NavBarFragment homeNavBarFragment = new NavBarFragment();

                NavBarPresenter.attach(activity, R.id.activity_base, homeNavBarFragment);
                // After Home is shown, this navigator's flow screen is taken from the nav bar
                // fragment that was just created.
                this.setScreen(homeNavBarFragment.getScreen());
                break;
            case FirmwareUpdater:
                activity.setTitle(R.string.messages_fwupdate_title);
                FirmwareUpdaterFragment2.install(activity, R.layout.activity_firmware_updater, FirmwareUpdaterFragment.newInstance());
                break;
            case ConnectionGuide:
            case ConnectionGuideFromConnectionScreen:
                activity.setTitle(R.string.more_help_connectionguide);
                ConnectionGuidePresenter.start(activity, R.layout.activity_feature,
                        new ConnectionGuideFragment());

                // getActionBar can return null when the activity has no framework action bar, so
                // the up arrow is only enabled when one exists.
                if (activity.getActionBar() != null) {
                    activity.getActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case FindMyHa:
            case FindMyHaFromConnectionScreen:
                activity.setTitle(R.string.more_button_findmyhas);
                FindMyHaController.attachTo(activity, R.layout.activity_feature, FindMyHaFragment.newInstance());
                break;
            case Equalizer:
            case EqualizerFromDex:
                activity.setTitle(R.string.advancedsound_finetuning);

                EqualizerFeature.launch(activity, R.layout.activity_feature,
                        EqualizerFragment.newInstance(activity));
                break;
            case EditProgram:
                activity.setTitle(R.string.programs_edit_title_short);
                EditProgramPresenter.show(activity,
                        R.layout.activity_feature,
                        new EditProgramFragment());
                break;
            case ViewSettings:
                activity.setTitle(R.string.programs_edit_soundsettings_title);
                ViewSettingsLoader.show(activity,
                        R.layout.activity_feature,
                        new ViewSettingsFragment());
                break;
            case ChangeName:
                activity.setTitle(R.string.programs_edit_select_title_and_icon_title_short);
                ChangeNamePresenter.start(activity, R.layout.activity_feature,
                        new ChangeNameFragment());
                break;
            case AddLocation:
                activity.setTitle(R.string.programs_add_geofence);
                AddLocationVm.show(activity,
                        R.layout.activity_feature,
                        new AddLocationFragment());
                break;
            case RightLeftSoundLevel:
                activity.setTitle(R.string.advancedsound_balance_short);
                VolumeBalanceFragment.show(activity,
                        R.layout.activity_feature,
                        new RightLeftVolumeFragment());
                break;
            case SoundMenu:
                activity.setTitle(R.string.baseframe_sound);
                SoundMenuFeature.show(activity, R.layout.activity_feature,
                        new SoundMenuFragment());
                break;
            case SoundMixer:
                activity.setTitle(R.string.advancedsound_mixer);
                SoundMixerFeature.show(activity, R.layout.activity_feature,
                        new SoundMixerFragment());
                break;
            case About:
                activity.setTitle(R.string.more_pageabout_title);
                AboutVm.show(activity, R.layout.activity_feature, new AboutFragment());
                break;
            case Faq:
                activity.setTitle(R.string.more_help_headline);
                FaqView.show(activity, R.layout.activity_feature, new FaqFragment());
                break;
            case DevOptions:
                activity.setTitle(R.string.ip_dev_options);
                IpSettingsScreen.show(activity, R.layout.activity_feature, new DevOptionsFragment());
                break;
            case InteractivePersonalization:
                activity.setTitle(R.string.interactive_personalization);
                RateFragment.show(activity, R.layout.activity_ip, new ParentFragment());
                break;
            case VideoGuides:
                activity.setTitle(R.string.videoguides_title);
                VideoGuidesLoader.show(activity, R.layout.activity_feature, VideoGuidesFragment.newInstance());
                break;
            case VideoPreview:
                activity.setTitle(R.string.videoguides_title);
                VideoPreviewLoader.show(activity, R.layout.activity_feature, new VideoPreviewFragment());
                break;
            case Programs:
                activity.setTitle(R.string.baseframe_programs);
                ProgramsPresenter.show(activity, R.layout.activity_base, new ProgramsFragment());
                break;
            case More:
                activity.setTitle(R.string.baseframe_more);
                MorePresenter.show(activity, R.layout.activity_base, new MoreFragment());
                break;

            default:
                break;
        }
    }


    /**
     * Follows the history stack as changed by showScreen and goBack, unlike getScreen.
     */
    public Screen getCurrent() {
        return current;
    }

    /**
     * The screen used by the connection flow logic, set at construction, by the receiver's
     * redirects and by showing Home.
     */
    public Screen getScreen() {
        return screen;
    }

    private void setScreen(Screen screen) {
        this.screen = screen;
    }

    /**
     * Ties one activity to its own navigator and service connection; only bind creates it, and
     * registerReceiver, stopListening and unbind all work from it.
     */
    public static class Binding {
        public android.support.v7.app.AppCompatActivity activity;
        public ServiceConnection connection;
        public ScreenNavigator navigator;

        private Binding() {
        }
    }
}
