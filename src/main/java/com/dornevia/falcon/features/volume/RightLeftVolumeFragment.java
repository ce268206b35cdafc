/*
 * Inflates the right/left volume layout into the given container without attaching it
 * (attachToRoot is false), leaving the attaching to the fragment framework.
 */
package com.dornevia.falcon.features.volume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class RightLeftVolumeFragment extends ScreenFragment
{

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_right_left_volume, container, false);
    }

}
