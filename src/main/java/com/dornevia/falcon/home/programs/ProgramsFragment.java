/*
 * Inflates the programs-list layout, detached from the container, for ProgramsPresenter to fill.
 * setScreen only stores the given screen in the inherited screen field.
 */
package com.dornevia.falcon.home.programs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class ProgramsFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programs, container, false);
        return rootView;
    }

    @Override
    public void setScreen(BaseScreen screen) {
        this.screen = screen;
    }
}
