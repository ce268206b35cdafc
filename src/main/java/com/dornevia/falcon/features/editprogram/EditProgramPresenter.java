/*
 * Presents the edit screen for one program, read from the launching intent as a ProgramSettings
 * extra together with a flag that switches to a directional-focus view. onStartScreen looks every
 * view up on the host activity, binds either the program's own header and rows or the free-focus
 * variant, and wires the photo chooser, the show-on-start-screen row and the location button.
 * Photo requests go out through the navigator or a storage-permission request and come back
 * through onActivityResult2 and onPermissionsResult, which hand the image URI to an
 * ImageChangeTask. Edits are forwarded to FeatureActivity methods keyed by the program's legacy
 * level, or by -100 in directional-focus mode.
 */
package com.dornevia.falcon.features.editprogram;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.PhotoHostActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.controls.dialogs.LoadingDialog;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.ProgramFactory;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.FocusDrawables;
import com.dornevia.falcon.ui.ImageChangeTask;
import com.dornevia.falcon.ui.ViewAnimations;
import com.dornevia.falcon.util.PermissionUtils;
import com.dornevia.falcon.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the screen and the shared click listener for the change-name, view-settings,
 * delete and add-location buttons; onClick tells them apart by view id.
 */
public class EditProgramPresenter extends BaseScreen
        implements View.OnClickListener {
    /**
     * Cast once in the constructor, which throws ClassCastException if the host is not a
     * FeatureActivity; the photo paths additionally cast it to PhotoHostActivity.
     */
    private final FeatureActivity featureActivity;

    /**
     * Copied from the intent in onStartScreen; when true the free-focus program is shown and edits
     * pass -100 instead of the program's legacy level.
     */
    private boolean directionalFocus;
    private View deleteHolder;
    private Button changeNameButton;
    private Button deleteButton;
    private Button viewSettingsButton;
    private ImageView programImage;
    private TextView programName;
    private View changePhotoButton;
    private View changeNameRow;
    private View viewSettingsRow;
    private View deleteRow;
    private View showOnStartScreenRow;
    private SwitchCompat showOnStartScreenSwitch;
    private View buttonsContainer;
    private TextView locationStatus;

    /**
     * Parceled program from the intent; even in directional-focus mode it is still read by the
     * geofence label, the start-screen event and the camera option.
     */
    private ProgramSettings program;
    private View addLocationButton;

    public EditProgramPresenter(final BaseActivity hostActivity, final int contentViewId, final ScreenFragment screen) {

        super(hostActivity, contentViewId, screen);
        this.featureActivity = (FeatureActivity) hostActivity;
        this.blurButtons = true;
    }

    /**
     * The presenter is handed to the fragment before the add is committed so onDestroyView can
     * release it; the vm_fragment tag is what the dialog and permission handlers later use to find
     * this fragment.
     */
    public static void show(
            final BaseActivity activity,
            final int contentViewId,
            final ScreenFragment fragment ) {

        final EditProgramPresenter screen = new EditProgramPresenter( activity, contentViewId, fragment );
        fragment.setScreen( screen );

        activity.getSupportFragmentManager()
                .beginTransaction()
                .add( R.id.placeholder, fragment, "vm_fragment" )
                .commitAllowingStateLoss();
    }

    /**
     * Blurs the program image behind the button container, draws the header, then shows the
     * rename, settings and delete rows and buttons only for personal programs; otherwise they
     * become GONE and take no space.
     */
    private void bindProgram(final ProgramSettings program) {
        blurProgramBackground(program, R.id.edit_program_buttons_container);

        bindProgramHeader(program);

        changeNameRow.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);
        viewSettingsRow.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);
        deleteRow.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);
        deleteHolder.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);

        changeNameButton.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);
        viewSettingsButton.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(program.isPersonal() ? View.VISIBLE : View.GONE);

        // Builds a two-line HTML label in the form title, line break, then a smaller line of the
        // current-title label, a colon and the program description, converted through fromHtml.
        changeNameButton.setText(UiUtils.fromHtml(featureActivity.getBaseContext().getString(R.string.programs_edit_select_title_and_icon_title_short)
                + "<br /><small>"
                + featureActivity.getBaseContext().getString(R.string.programs_edit_title_current_short)
                + ": " + ProgramResources.getProgramDescription(featureActivity.getBaseContext(), program)
                + "</small>"));

        // All three buttons share this presenter as listener, so the class-level onClick routes
        // them by view id.
        changeNameButton.setOnClickListener(this);
        viewSettingsButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        onProgramOpened(program, true);
    }

    /**
     * Reflects the flagged state of the geofence loaded for the given program in the
     * show-on-start-screen switch.
     */
    private void onProgramOpened(ProgramSettings program, boolean saveSettings) {
        final GeoFence geoFence = GeoFence.load(program);
        showOnStartScreenSwitch.setChecked(geoFence.isFlagged());
    }

    /**
     * Uses the active drawable when the session's active legacy level equals this program's level
     * and the unselected one otherwise, both shaped by the current connection state; image and
     * name start at zero scale so popIn grows them into view.
     */
    private void bindProgramHeader(final ProgramSettings program) {
        Drawable programDrawable;
        if (BackgroundManager.getInstance().getSession().getActiveLegacyLevel() == program.getLegacyLevel()) {
            programDrawable = FocusDrawables.getProgramDrawable(featureActivity.getBaseContext(), program,
                    featureActivity.getConnectionState().b());
        } else {
            programDrawable = FocusDrawables.getUnselectedDrawable(featureActivity.getBaseContext(), program,
                    featureActivity.getConnectionState().b());
        }

        programImage.setScaleX(0);
        programImage.setScaleY(0);
        programImage.setImageDrawable(programDrawable);
        ViewAnimations.popIn(programImage);

        programName.setScaleX(0);
        programName.setScaleY(0);
        programName.setText(ProgramResources.getProgramDescription(featureActivity.getBaseContext(), program));
        ViewAnimations.popIn(programName);
    }

    /**
     * Only tracks a toggle analytics event and stores nothing; a null program sends none. The tag
     * distinguishes personal programs, and free-focus programs or level -100 are labelled with the
     * freefocus string instead of a program description.
     */
    private void saveStartScreenSetting(final ProgramSettings program, final boolean isChecked) {
        if (null != program) {
            String eventTag = "show_programs_start_screen";
            if (program.isPersonal()) {
                eventTag = "show_personal_programs_start_screen";
            }

            if (program.isFreeFocus() || program.getLegacyLevel() == -100) {
                FalconEvent.toggleEvent(eventTag, featureActivity.getBaseContext().getResources().getString(R.string.freefocus), isChecked).track();
            } else {
                final Context context = DorneviaBeyondApp.getInstance();

                FalconEvent.toggleEvent(eventTag, ProgramResources.getProgramDescription(context, program), isChecked).track();
            }
        }
    }

    /**
     * Rebuilds the front-focus background, then shows the selected drawable when free focus is
     * active in the session and the directional drawable otherwise, both with
     * ConnectionState.TwoOfTwo whatever the real connection is. Every edit row, add-location
     * included, is hidden.
     */
    private void showFreeFocusProgram() {
        createFrontFocusProgram();

        Drawable programDrawable;
        if (BackgroundManager.getInstance().getSession().isFreeFocusActive()) {
            programDrawable = FocusDrawables.getSelectedDrawable(featureActivity.getBaseContext(), program, ConnectionState.TwoOfTwo);
        } else {
            programDrawable = FocusDrawables.getDirectionalFocusDrawable(featureActivity.getBaseContext(), program, ConnectionState.TwoOfTwo);
        }
        programImage.setScaleX(0);
        programImage.setScaleY(0);
        programImage.setImageDrawable(programDrawable);
        ViewAnimations.popIn(programImage);

        programName.setScaleX(0);
        programName.setScaleY(0);
        programName.setText(R.string.freefocus);
        ViewAnimations.popIn(programName);

        addLocationButton.setVisibility(View.GONE);
        changeNameRow.setVisibility(View.GONE);
        viewSettingsRow.setVisibility(View.GONE);
        deleteRow.setVisibility(View.GONE);
        deleteHolder.setVisibility(View.GONE);
        changeNameButton.setVisibility(View.GONE);
        viewSettingsButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        // The switch is fed from a default ProgramSettings rather than the program field, so it
        // shows the geofence flag loaded for default settings.
        onProgramOpened(ProgramSettings.createDefault(), false);
    }


    /**
     * Depends only on whether the program's stored geofence has a position; within this class it
     * is computed once at start and not refreshed afterwards.
     */
    private void updateGeofenceLabel() {
        if (null != GeoFence.load(program).getPosition()) {
            locationStatus.setText(R.string.programs_geofence_indicator_on);
        } else {
            locationStatus.setText(R.string.programs_geofence_indicator_off);
        }
    }

    /**
     * Views are found on the activity, so the fragment layout must already be attached; the intent
     * extras are read before the directional flag decides which binding runs.
     */
    @Override
    public void onStartScreen() {
        addLocationButton = featureActivity.findViewById(R.id.btn_add_location);
        showOnStartScreenSwitch = (SwitchCompat) featureActivity.findViewById(R.id.switch_showOnStartScreen);
        showOnStartScreenRow = featureActivity.findViewById(R.id.rl_showOnStartScreen);
        buttonsContainer = featureActivity.findViewById(R.id.edit_program_buttons_container);
        programImage = (ImageView) featureActivity.findViewById(R.id.img_selectedProgram);
        programName = (TextView) featureActivity.findViewById(R.id.txt_selectedProgram);
        changePhotoButton = featureActivity.findViewById(R.id.btn_change_photo);
        changeNameRow = featureActivity.findViewById(R.id.hl_changeName);
        viewSettingsRow = featureActivity.findViewById(R.id.hl_view_settings);
        deleteRow = featureActivity.findViewById(R.id.hl_deletePersonalProgram);
        deleteHolder = featureActivity.findViewById(R.id.btn_delete_personal_program_holder);

        changeNameButton = (Button) featureActivity.findViewById(R.id.btn_change_name);
        deleteButton = (Button) featureActivity.findViewById(R.id.btn_delete_personal_program);
        viewSettingsButton = (Button) featureActivity.findViewById(R.id.btn_view_settings);
        locationStatus = (TextView) featureActivity.findViewById(R.id.txt_locationStatus);
        showTitleFromResource(true, R.string.programs_edit_title_short);

        // Both extras come from the intent that started the host activity; a missing flag defaults
        // to false, which sends the parceled program to bindProgram.
        program = featureActivity.getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");
        directionalFocus = featureActivity.getIntent().getBooleanExtra("EditProgramFragment_EXTRA_DIRECTIONAL_FOCUS", false);
        if (directionalFocus) {
            showFreeFocusProgram();
        } else {
            bindProgram(program);
        }

        // Rebuilds the source list on each click: camera when present, then gallery, then standard
        // image, each a map keyed by icon and text1 that SimpleAdapter binds to android.R.id.icon
        // and android.R.id.text1.
        changePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final PackageManager pm = featureActivity.getBaseContext().getPackageManager();
                final List<Map<String, String>> items = new ArrayList<>();

                // The camera entry is added only on devices with a camera; without it the
                // positions are shifted by one in the switch below.
                final boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                if (hasCamera) {
                    final HashMap<String, String> cameraOption = new HashMap<>();
                    // SimpleAdapter treats a numeric string as an image resource id, so the
                    // drawable id is stored as its decimal text.
                    cameraOption.put("icon", Integer.toString(R.drawable.ic_add_photo));
                    cameraOption.put("text1", getContentView().getResources()
                            .getString(R.string.programs_edit_select_background_image_source_camera));
                    items.add(cameraOption);
                }

                final HashMap<String, String> galleryOption = new HashMap<>();
                galleryOption.put("icon", Integer.toString(R.drawable.ic_insert_photo));
                galleryOption.put("text1", getContentView().getResources()
                        .getString(R.string.programs_edit_select_background_image_source_title));
                items.add(galleryOption);

                final HashMap<String, String> standardOption = new HashMap<>();
                standardOption.put("icon", Integer.toString(R.drawable.ic_restore));
                standardOption.put("text1", getContentView().getResources()
                        .getString(R.string.programs_edit_select_background_image_source_standard));
                items.add(standardOption);

                final String[] names = {"icon", "text1"};
                final int[] ids = {android.R.id.icon, android.R.id.text1};
                final SimpleAdapter adapter = new SimpleAdapter(featureActivity.getBaseContext(), items,
                        R.layout.dialog_edit_item_list_item, names, ids);

                new android.support.v7.app.AlertDialog.Builder((Context) featureActivity)
                        .setTitle(R.string.programs_edit_select_background_image_title)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The fragment that show added under the vm_fragment tag is passed
                                // to the navigator with each request.
                                final EditProgramFragment fragment = (EditProgramFragment) featureActivity.getSupportFragmentManager()
                                        .findFragmentByTag("vm_fragment");
                                // Example: on a device without a camera, tapping the first entry
                                // gives which 0, plus one makes 1 and opens the gallery.
                                switch (hasCamera ? which : which + 1) {
                                    // 0 is the camera, 1 the gallery, 2 the standard image.
                                    case 0:
                                        // Request code 1 marks a camera capture; when that result
                                        // carries no data, onActivityResult2 falls back to the
                                        // photo path kept by the host.
                                        ScreenNavigator.startIntentForResult(
                                                featureActivity,
                                                MediaStore.ACTION_IMAGE_CAPTURE,
                                                1,
                                                ((PhotoHostActivity) featureActivity).createPhotoOutputBundle(program.getLegacyLevel()),
                                                null,
                                                null,
                                                fragment);
                                        break;
                                    case 1:
                                        // Request code 2 marks a gallery pick; without read access
                                        // the storage permission is requested instead, and
                                        // onPermissionsResult starts the same pick once it is
                                        // granted.
                                        if (PermissionUtils.hasPermission(featureActivity.getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                            ScreenNavigator.startIntentForResult(
                                                    featureActivity,
                                                    Intent.ACTION_PICK,
                                                    2,
                                                    null,
                                                    null,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    fragment);
                                        } else {
                                            PermissionUtils.requestStoragePermission(fragment);
                                        }
                                        break;

                                    case 2:
                                        // Passes a null picture for the standard option, then
                                        // rebuilds the background so the blur matches: from the
                                        // front-focus program in directional mode, otherwise from
                                        // the current program.
                                        featureActivity.updateProgramPicture2(
                                                directionalFocus ? -100 : program.getLegacyLevel(),
                                                directionalFocus,
                                                null);
                                        if (directionalFocus) {
                                            createFrontFocusProgram();
                                        } else {
                                            blurProgramBackground(program, R.id.edit_program_buttons_container);
                                        }
                                        break;
                                }
                            }

                        }).show();
            }
        });

        // The whole row toggles the switch; the activity update, the analytics event and the
        // programs-changed mark all read isChecked after the toggle, so they see the new state.
        showOnStartScreenRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showOnStartScreenSwitch.setChecked(!showOnStartScreenSwitch.isChecked());
                featureActivity.updateShowOnStartScreen2(
                        directionalFocus ? -100 : program.getLegacyLevel(),
                        directionalFocus,
                        showOnStartScreenSwitch.isChecked());
                saveStartScreenSetting(program, showOnStartScreenSwitch.isChecked());

                DorneviaBeyondApp.getInstance().getSettings().setProgramsChanged(true);
            }
        });

        // Add-location shares the class-level onClick, which navigates to the add-location screen.
        addLocationButton.setOnClickListener(this);

        updateGeofenceLabel();
    }

    /**
     * Any result other than RESULT_OK is only logged. For an accepted result the URI comes from
     * the intent; when the intent or its data is null, the host's photo file is wrapped into a
     * FileProvider URI with the package name as authority.
     */
    @Override
    public void onActivityResult2(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult2(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            Logger.logDebug(TAG, "onActivityResult() | Image capture rejected");
        } else {
            Uri data = null;
            if (null == intent) {
                data = null;
            } else {
                data = intent.getData();
            }
            // keepTempFile starts true only for gallery picks (request code 2) and is forced true
            // on the camera-file fallback, so only a camera result that returns its own data
            // leaves it false.
            boolean keepTempFile = 2 == requestCode;

            // Without data in the result, fall back to the file the camera wrote the photo to
            if (null == intent || intent.getData() == null) {
                final String photoLocation = ((PhotoHostActivity) featureActivity).getPhotoPath();
                data = FileProvider.getUriForFile(
                        (PhotoHostActivity) featureActivity,
                        ((PhotoHostActivity) featureActivity).getPackageName(),
                        new File(photoLocation));
                keepTempFile = true;
            }

            if (null == data) {
                Logger.logDebug(TAG, "onActivityResult() | No data returned, ignoring");
            } else {
                Logger.logDebug(
                        TAG,
                        "onActivityResult() " +
                                "|  requestCode: " + requestCode +
                                " | data: " + data.toString());

                // The loading dialog is shown before the task executes and is given to the task
                // together with this presenter, the temp-file flag and the button container id
                // used for the blurred background.
                final LoadingDialog dialog = LoadingDialog.newInstance(featureActivity);
                final ImageChangeTask imageChangeTask =
                        new ImageChangeTask(
                                featureActivity,
                                data,
                                this,
                                dialog,
                                keepTempFile,
                                R.id.edit_program_buttons_container);
                featureActivity.showDialog(dialog);

                imageChangeTask.execute();
            }
        }
    }

    @Override
    public void onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on storage results, and only when the first permission is
        // READ_EXTERNAL_STORAGE and it was granted; then the gallery pick is repeated with request
        // code 2. Any other outcome, including empty arrays, shows a denial toast.
        if (PermissionUtils.isStorageResult(requestCode)) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].compareTo(Manifest.permission.READ_EXTERNAL_STORAGE) == 0
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                final EditProgramFragment fragment = (EditProgramFragment) featureActivity.getSupportFragmentManager()
                        .findFragmentByTag("vm_fragment");
                ScreenNavigator.startIntentForResult(
                        featureActivity,
                        Intent.ACTION_PICK,
                        2,
                        null,
                        null,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        fragment);
            } else {
                Toast.makeText(featureActivity.getBaseContext(), "Permission was denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStopScreen() {

    }

    /**
     * Copies name, free-focus flag, id and legacy level from the device program created for the
     * FrontFocus code into fresh settings used only to blur the background; the program field is
     * left unchanged.
     */
    public void createFrontFocusProgram() {
        final DeviceProgram frontFocusDeviceProgram = ProgramFactory.createProgram(ProgramId.FrontFocus.getCode());

        final ProgramSettings frontFocusProgram = new ProgramSettings();
        frontFocusProgram.setProgramName(frontFocusDeviceProgram.getProgramName());
        frontFocusProgram.setFreeFocus(frontFocusDeviceProgram.isFreeFocus());
        frontFocusProgram.setProgramId(frontFocusDeviceProgram.getProgramId());
        frontFocusProgram.setLegacyLevel(frontFocusDeviceProgram.getLegacyLevel());
        blurProgramBackground(frontFocusProgram, R.id.edit_program_buttons_container);
    }

    /**
     * Returns the program read in onStartScreen; the field stays null until that method runs.
     */
    public ProgramSettings getProgram() {

        return program;
    }

    public boolean isDirectionalFocus() {

        return directionalFocus;
    }

    @Override
    public void onClick(final View v) {
        // Change-name and delete are handed to the activity; view-settings first tells the
        // activity which legacy level to show, then navigates; add-location only navigates.
        switch (v.getId()) {
            case R.id.btn_change_name:
                featureActivity.onChangeNameRequested();
                break;
            case R.id.btn_view_settings:
                featureActivity.viewProgramSettings(program.getLegacyLevel());
                ScreenNavigator.navigateTo((Context) featureActivity, ScreenNavigator.Screen.ViewSettings);
                break;
            case R.id.btn_delete_personal_program:
                featureActivity.showProgramOptions(program.getLegacyLevel());
                break;
            case R.id.btn_add_location:
                ScreenNavigator.navigateTo((Context) featureActivity, ScreenNavigator.Screen.AddLocation);
            default:
                break;
        }

    }
}
