/*
 * Supplies the developer options view by inflating fragment_dev_options without attaching it to
 * the container, since the fragment manager attaches the returned view itself.
 */
package com.dornevia.falcon.features.devoptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class DevOptionsFragment extends ScreenFragment {


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dev_options, container, false);
        return view;
    }
}
