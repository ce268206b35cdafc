/*
 * Supplies the view for the program-type picker by inflating its layout without attaching it to
 * the container, and keeps the screen handed to it so the fragment and its presenter stay linked.
 */
package com.dornevia.falcon.features.changename;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class ChangeNameFragment extends ScreenFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_name, container, false);

		return view;
	}


	@Override
	public void setScreen(BaseScreen screen) {
		// Called from the presenter's start before the fragment is added.
		this.screen = screen;
	}


}
