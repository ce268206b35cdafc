/*
 * Inflates the connection layout and binds it to the screen set through setScreen, then forwards
 * fragment start and stop to that screen so it subscribes and unsubscribes with the fragment.
 */
package com.dornevia.falcon.connection;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.databinding.FragmentConnectionBinding;

public class ConnectionFragment extends ScreenFragment {

    FragmentConnectionBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection, null, true);
        // setScreen must be called before the view is created, because the screen is cast to
        // ConnectionStatusView here; attachTo does this before adding the fragment.
        binding.setConnection((ConnectionStatusView)screen);
        return binding.getRoot();
    }

    @Override
    public void setScreen(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onStart() {
        super.onStart();

        screen.onStartScreen();
    }

    @Override
    public void onStop() {
        super.onStop();

        screen.onStopScreen();
    }
}
