/*
 * Home screen fragment: onCreateView inflates fragment_home without attaching it to the container,
 * and setScreen stores the given screen in the inherited screen field, while the other overrides
 * only call super.
 */
package com.dornevia.falcon.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

/**
 * Fragment showing the home layout.
 */
public class HomeFragment extends ScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call's return value is ignored; the freshly inflated layout is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View myInflatedView = inflater.inflate(R.layout.fragment_home, container, false);
        return myInflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setScreen(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
