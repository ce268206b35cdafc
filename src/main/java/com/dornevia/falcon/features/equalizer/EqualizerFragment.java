/*
 * Fragment that inflates the equalizer layout and opts into the options menu. Its host is supplied
 * through the static factory instead of a constructor argument.
 */
package com.dornevia.falcon.features.equalizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.features.FeatureActivity;

public class EqualizerFragment extends ScreenFragment {

	private FeatureActivity activity;

	public static EqualizerFragment newInstance(BaseActivity caller) {
		EqualizerFragment f = new EqualizerFragment();
		f.attachActivity(caller);

		return f;
	}

	/**
	 * The cast means any host other than a FeatureActivity fails here with a ClassCastException.
	 */
	public void attachActivity(BaseActivity host) {
		this.activity = (FeatureActivity) host;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_equalizer, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag Android does not call onCreateOptionsMenu for the fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
}
