/*
 * Container fragment that inflates the personalization parent layout and passes its start and stop
 * on to the screen set through setScreen.
 */
package com.dornevia.falcon.interactivepersonalization.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class ParentFragment extends ScreenFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ip_parent, container, false);
		return view;
	}

	@Override
	public void setScreen(BaseScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onStart() {
		super.onStart();
		// setScreen must run before start; RateFragment.show sets it before adding the fragment.
		screen.onStartScreen();
	}

	@Override
	public void onStop() {
		super.onStop();
		screen.onStopScreen();
	}
}
