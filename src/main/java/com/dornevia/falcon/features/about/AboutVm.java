/*
 * Drives the About screen. show() ties an AboutVm to its fragment and adds the fragment to the
 * activity. onStartScreen then sets the title, registers blurResultListener on the selected
 * program state, applies the background blur, and fills in the app name and the UDI line, which is
 * the udi_value resource formatted with the package versionName. onStopScreen hands the same
 * listener to b on the program state, pairing with the registration.
 */
package com.dornevia.falcon.features.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.service.ProgramSettings;

/**
 * Supports the interaction with an About screen
 */
public class AboutVm extends BaseScreen {

    /**
     * Cast in the constructor, so a host that is not a FeatureActivity fails there with
     * ClassCastException.
     */
    private FeatureActivity activity;

    public AboutVm(BaseActivity act, int contentViewId, ScreenFragment frag) {
        super(act,contentViewId, frag);
        activity = (FeatureActivity) act;
    }

    public static void show(BaseActivity act, int placeHolderId, ScreenFragment fragment) {
        AboutVm aboutVm = new AboutVm(act,placeHolderId,fragment);
        // setScreen runs before the fragment is added, so the fragment has its screen when its
        // lifecycle starts.
        fragment.setScreen(aboutVm);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the transaction is then lost if that state is restored.
        act.getSupportFragmentManager().beginTransaction().add(R.id.placeholder,fragment, "vm_fragment").commitAllowingStateLoss();
    }

    @Override
    public void onStartScreen() {
        showTitleFromResource(true,R.string.more_pageabout_title);
        activity.getSelectedProgramState().a(blurResultListener);
        ProgramSettings program = activity.getSelectedProgramState().b();
        // The blur is set from the program read right after the listener is registered.
        setBackgroundBlur(program, true,null);

        //set version and product
        TextView txt_appName = (TextView) activity.findViewById(R.id.txt_appName);
        // The name line is the company name and the product name from resources, joined with one
        // space.
        txt_appName.setText(String.format("%1$s %2$s",
                activity.getBaseContext().getString(R.string.company_name),
                activity.getBaseContext().getString(R.string.product_name)));
        TextView txt_udi = (TextView) activity.findViewById(R.id.txt_UDI);
        String appVersion;
        String udiStr;
        try {
            PackageManager manager = activity.getBaseContext().getPackageManager();
            // Flags 0 asks only for the basic package info, which is enough for versionName.
            PackageInfo info = manager.getPackageInfo(activity.getBaseContext().getPackageName(), 0);
            appVersion = info.versionName;
            udiStr = getContentView().getResources().getString(R.string.udi_value);
            udiStr = String.format(udiStr, appVersion);
            txt_udi.setText(udiStr);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the same template is formatted with no
            // version text, so the UDI line still appears.
            appVersion = "";
            udiStr = getContentView().getResources().getString(R.string.udi_value);
            udiStr = String.format(udiStr, appVersion);
            txt_udi.setText(udiStr);
            e.printStackTrace();
        }
    }

    @Override
    public void onStopScreen() {
        // Undoes the registration from onStartScreen.
        activity.getSelectedProgramState().b(blurResultListener);
    }
}
