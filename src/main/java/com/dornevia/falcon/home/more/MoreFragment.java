/*
 * Inflates the More screen's layout without attaching it to the container; the fragment adds no
 * behaviour of its own, and MorePresenter finds and drives these views through the host activity.
 */
package com.dornevia.falcon.home.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class MoreFragment extends ScreenFragment {

    public static final String TAG = MoreFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        return rootView;
    }
}
