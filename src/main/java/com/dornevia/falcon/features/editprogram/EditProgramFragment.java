/*
 * Hosts the edit-program layout and owns the link to its presenter: setScreen stores it, and
 * onDestroyView releases it before the superclass tears the view down, skipping the release when
 * no screen was ever set.
 */
package com.dornevia.falcon.features.editprogram;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;

public class EditProgramFragment extends ScreenFragment {

    @SuppressWarnings("unused")
    private static final String TAG5 = EditProgramFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_program, container, false);
    }

    @Override
    public void setScreen(final BaseScreen screen) {

        this.screen = screen;
    }

    @Override
    public void onDestroyView() {

        if (screen != null) {
            screen.release();
        }

        super.onDestroyView();
    }
}
