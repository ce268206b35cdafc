/*
 * Inflates the view settings layout and stores whatever loader it is given as its screen.
 * ViewSettingsLoader.show sets that loader before adding the fragment, and the loader then finds
 * these views through the host activity.
 */
package com.dornevia.falcon.features.viewsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class ViewSettingsFragment extends ScreenFragment {

    // ---------------------------------------- OVERRIDE ---------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_settings, container, false);
    }

    @Override
    public void setScreen(BaseScreen loader) {
        this.screen = loader;
    }

}
