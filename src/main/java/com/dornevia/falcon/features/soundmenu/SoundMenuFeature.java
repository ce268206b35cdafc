/*
 * Shows the sound menu: a header with the selected program's picture and description, plus entries
 * that open the equalizer, sound level, interactive personalization and sound mixer screens and
 * the program picker. show() binds a new screen to its fragment and adds that fragment to the
 * host. onStartScreen finds the views, wires the entries and hands programListener and
 * trackListener to a(...) on the activity's selected-program and connection states; onStopScreen
 * hands the same two listeners to b(...). programListener redraws the header and shows the sound
 * mixer entry only for an enabled program, while trackListener hides the sound level entry for the
 * LeftOfOne and RightOfOne states.
 */
package com.dornevia.falcon.features.soundmenu;

import android.a.g;
import android.a.h;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.FocusDrawables;
import com.dornevia.falcon.ui.ViewAnimations;

public class SoundMenuFeature extends BaseScreen
{
    /**
     * Views found through the activity in onStartScreen; each stays null until that method has
     * run.
     */
    private ImageView selectedProgramImage;
    private TextView selectedProgramText;
    private LinearLayout soundMixerButton;
    private LinearLayout equalizerButton;
    private LinearLayout soundLevelButton;
    private LinearLayout addProgramButton;
    private Button ipButton;
    private View ipLine;
    private View soundMixerLine;
    private View rightLeftLine;

    /**
     * Callback attached to the selected-program state; it casts the observable to
     * h<ProgramSettings> and changes nothing when the program from b() is null.
     */
    private final g.a programListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            h<ProgramSettings> type = (h) observable;
            final ProgramSettings program = type.b();
            if (program != null)
            {
                Drawable image = FocusDrawables.getProgramDrawable(activity.getBaseContext(), program, activity.getConnectionState().b());
                // Both views are collapsed to zero scale before their new content is set, so
                // ViewAnimations.popIn starts each from an invisible size rather than showing it
                // at its old size first.
                selectedProgramImage.setScaleX(0.0f);
                selectedProgramImage.setScaleY(0.0f);
                selectedProgramImage.setImageDrawable(image);
                ViewAnimations.popIn(selectedProgramImage);
                selectedProgramText.setScaleX(0.0f);
                selectedProgramText.setScaleY(0.0f);
                String text = ProgramResources.getProgramDescription(activity.getBaseContext(), program);
                selectedProgramText.setText(text);
                ViewAnimations.popIn(selectedProgramText);
                // The sound mixer entry and its divider follow program.isEnabled(); a disabled
                // program sets both to GONE, so they take no space in the layout.
                soundMixerLine.setVisibility(program.isEnabled() ? View.VISIBLE : View.GONE);
                soundMixerButton.setVisibility(program.isEnabled() ? View.VISIBLE : View.GONE);
                setBackgroundBlur(program, true, R.id.sound_menu_buttons_container);
            }
        }
    };
    /**
     * Callback attached to the connection state; it passes the ConnectionState it reads to
     * updateLeftRightVisibility, so the sound level entry follows connection changes while the
     * screen is up.
     */
    private final g.a trackListener = new g.a()
    {
        @Override
        public void a(g observable, int value)
        {
            h<ConnectionState> type = (h) observable;
            ConnectionState track = type.b();
            updateLeftRightVisibility(track);
        }
    };

    final private FeatureActivity activity;

    public SoundMenuFeature(BaseActivity hostActivity, int resId, ScreenFragment screenFragment)
    {
        super(hostActivity, resId, screenFragment);
        // The cast requires a FeatureActivity host; any other BaseActivity fails here with
        // ClassCastException.
        activity = (FeatureActivity) hostActivity;
        this.blurButtons = true;
    }

    public static void show(BaseActivity hostActivity, int fragmentContainerId, ScreenFragment screenFragment)
    {
        // The screen is bound to its fragment before the fragment goes into R.id.placeholder under
        // the tag vm_fragment; commitAllowingStateLoss lets the add run even after the host saved
        // its state, though the add is then lost if that state is restored.
        screenFragment.setScreen(new SoundMenuFeature(hostActivity, fragmentContainerId, screenFragment));
        hostActivity
                .getSupportFragmentManager()
                .beginTransaction().add(R.id.placeholder, screenFragment, "vm_fragment")
                .commitAllowingStateLoss();
    }

    private void updateLeftRightVisibility(ConnectionState connectionState)
    {
        // LeftOfOne and RightOfOne hide the entry, and every other state, null included, shows it;
        // for example RightOfOne gives GONE and TwoOfTwo gives VISIBLE.
        final int visibility = (connectionState == ConnectionState.LeftOfOne || connectionState == ConnectionState.RightOfOne) ? View.GONE : View.VISIBLE;
        // Views are touched only when the wanted visibility differs from the current one; the
        // divider changes together with the entry and is skipped while rightLeftLine is null.
        if (soundLevelButton.getVisibility() != visibility)
        {
            soundLevelButton.setVisibility(visibility);
            if (rightLeftLine != null)
            {
                rightLeftLine.setVisibility(visibility);
            }
        }
    }

    private void updateIpVisibility()
    {
        // Both views must have been found; otherwise neither is changed.
        if (ipButton!= null && ipLine != null)
        {
            // Whether the interactive personalization entry appears comes from the boolean
            // resource R.bool.ip_enabled, not from the program or connection state.
            boolean hasInteractivePersonalization = activity.getBaseContext().getResources().getBoolean(R.bool.ip_enabled);

            if (hasInteractivePersonalization)
            {
                ipButton.setVisibility(View.VISIBLE);
                ipLine.setVisibility(View.VISIBLE);
            }
            else
            {
                ipButton.setVisibility(View.GONE);
                ipLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStartScreen()
    {
        // Both listeners go to a(...) here and to b(...) in onStopScreen, so the two lists must
        // stay matched when a listener is added or removed.
        activity.getSelectedProgramState().a(programListener);
        activity.getConnectionState().a(trackListener);
        selectedProgramImage = (ImageView) activity.findViewById(R.id.img_selectedProgram);
        selectedProgramText = (TextView) activity.findViewById(R.id.txt_selectedProgram);
        equalizerButton = (LinearLayout) activity.findViewById(R.id.btn_equalizer);
        equalizerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ScreenNavigator takes an AppCompatActivity, hence the cast of the activity in
                // every entry's click handler.
                ScreenNavigator.navigateTo((android.support.v7.app.AppCompatActivity) activity, ScreenNavigator.Screen.Equalizer);
            }
        });
        soundLevelButton = (LinearLayout) activity.findViewById(R.id.btn_sound_level);
        soundLevelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScreenNavigator.navigateTo((android.support.v7.app.AppCompatActivity) activity, ScreenNavigator.Screen.RightLeftSoundLevel);
            }
        });
        // The sound level entry is set once here from the current connection state instead of
        // waiting for trackListener.
        updateLeftRightVisibility(activity.getConnectionState().b());

        ipButton = (Button) activity.findViewById(R.id.btn_ip);

        ipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScreenNavigator.navigateTo((android.support.v7.app.AppCompatActivity) activity, ScreenNavigator.Screen.InteractivePersonalization);
            }
        });

        ipLine = activity.findViewById(R.id.ip_line);

        updateIpVisibility();

        soundMixerButton = (LinearLayout) activity.findViewById(R.id.btn_sound_mixer);
        soundMixerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ScreenNavigator.navigateTo((android.support.v7.app.AppCompatActivity) activity, ScreenNavigator.Screen.SoundMixer);
            }
        });
        addProgramButton = (LinearLayout) activity.findViewById(R.id.btn_add_new_program);
        addProgramButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.showProgramPicker();
            }
        });
        soundMixerLine = activity.findViewById(R.id.v_sound_mixer);
        rightLeftLine = activity.findViewById(R.id.v_right_left);
        // Until programListener runs, the sound mixer entry follows the session program from
        // BackgroundManager rather than the selected-program state.
        soundMixerLine.setVisibility(BackgroundManager.getInstance().getSession().isEnabled() ? View.VISIBLE : View.GONE);
        soundMixerButton.setVisibility(BackgroundManager.getInstance().getSession().isEnabled() ? View.VISIBLE : View.GONE);
        showTitleFromResource(true, R.string.baseframe_sound );
        // Called only after every view above has been found and programListener has been attached.
        activity.getSelectedProgramState().a();
        hideEditButton();
        hideHelpIcon();
    }

    @Override
    public void onStopScreen()
    {
        activity.getSelectedProgramState().b(programListener);
        activity.getConnectionState().b(trackListener);
    }
}
