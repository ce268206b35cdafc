/*
 * Hosts the bottom navigation bar. It inflates fragment_nav_bar through FragmentNavBarBinding and
 * gives the binding the presenter as its navigator. Once the view exists, it asks the presenter to
 * find its buttons. The presenter must be set through setPresenter before the view is created, as
 * NavBarPresenter.attach does. The view-created and stop calls are forwarded only when a presenter
 * is present.
 */
package com.dornevia.falcon.home.navbar;

import android.a.e;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.databinding.FragmentNavBarBinding;
import com.dornevia.falcon.navigation.ScreenNavigator;

public class NavBarFragment extends Fragment {


    protected NavBarPresenter presenter;
    private FragmentNavBarBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = e.a(inflater, R.layout.fragment_nav_bar, null, false);
        binding.setNavigator(presenter);
        return binding.e();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no presenter, the buttons are never looked up and no tab gets its highlight.
        if (presenter != null) {
            presenter.bindViews();
        }
    }

    public void setPresenter(NavBarPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The screen whose tab is highlighted; needs the presenter set.
     */
    public ScreenNavigator.Screen getScreen() {
        return presenter.route.b();
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }
}
