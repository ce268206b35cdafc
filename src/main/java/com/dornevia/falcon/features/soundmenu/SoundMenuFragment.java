/*
 * Fragment holding the sound menu screen: it inflates the layout without attaching it itself and
 * keeps the BaseScreen given to setScreen, which SoundMenuFeature.show sets before adding the
 * fragment.
 */
package com.dornevia.falcon.features.soundmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class SoundMenuFragment extends ScreenFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sound_menu, container, false);
    }

    @Override
    public void setScreen(BaseScreen screen)
    {
        this.screen = screen;
    }
}
