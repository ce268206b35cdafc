/*
 * Runs the programs screen, a RecyclerView of the user's programs with an edit toggle in the
 * toolbar and a directional-focus dialog. onStartScreen finds the views, prepares the list and
 * passes three listeners to the host's program-list, connection and selected-program states. Those
 * listeners rebuild or animate the list, retheme it and track the selected program. The adapter
 * and dialog report taps, swipes and focus-area picks back through the listener interfaces. Each
 * pick updates the BackgroundManager session and the host's selected-program state. onStopScreen
 * passes every listener to b on the same state it was given to.
 */
package com.dornevia.falcon.home.programs;

import android.a.g;
import android.a.h;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusFragment;
import com.dornevia.falcon.controls.dialogs.directionalfocus.DirectionalFocusLeafs;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.HomeView;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.home.programs.programlist.animation.ProgramItemAnimator;
import com.dornevia.falcon.home.programs.programlist.model.ScheduledProgramEntry;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.ProgramFactory;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;
import com.dornevia.falcon.ui.ViewAnimations;

import java.util.Iterator;
import java.util.List;

public class ProgramsPresenter extends BaseScreen implements ProgramListAdapter.ItemViewListener, ProgramListAdapter.ProgramActionListener {

    public static final String TAG = ProgramsPresenter.class.getSimpleName();
    private final HomeView host;
    private final Context context;
    private RecyclerView recyclerView;
    private ProgramListAdapter adapter;
    private TextView editToggleView;
    /**
     * Size of the list last handled by programsListener; it stays 0 until the first list arrives,
     * so the first list is always drawn in full.
     */
    private int previousCount;

    private final g.a programsListener = new g.a() {
        @Override
        public void a(g sender, int propertyId) {
            h<List<ProgramSettings>> value = (h<List<ProgramSettings>>) sender;
            List<ProgramSettings> newList = value.b();

            // A shrinking list counts as a swipe-delete only when the adapter still holds a swiped
            // position. Example: previousCount 5, new size 4, swiped position 2 removes that one
            // row with the 300 ms animator, which is swapped back 400 ms later. Any other change
            // rebuilds the whole list through showPrograms.
            if (previousCount != 0 && previousCount > newList.size() && adapter.getSwipedPosition() != -1) {

                setAnimatorEnabled(true);
                adapter.removeSwipedItem();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAnimatorEnabled(false);
                    }
                }, 400);
            } else {
                showPrograms(newList);
            }
            // Updated on both paths, so the next comparison is made against this list.
            previousCount = newList.size();
        }
    };

    private final g.a selectionListener = new g.a() {
        @Override
        public void a(g sender, int propertyId) {
            h<ConnectionState> value = (h<ConnectionState>) sender;
            ConnectionState connectionState = value.b();

            // The adapter is only built in showPrograms, so connection changes that come before
            // the first list are not applied to any adapter. The focus dialog is updated only
            // while its leafs are shown.
            if (adapter != null) {
                adapter.setThemeConfig(connectionState);
                adapter.notifyDataSetChanged();
            }
            if (directionalFocus != null && directionalFocus.isLeafsShown()) {
                directionalFocus.setConnectionState(connectionState);
            }
        }
    };

    public g.a programSelectListener = new g.a() {
        @Override
        public void a(g sender, int propertyId) {
            // The event first goes to the inherited blurResultListener, and only then is the new
            // program made the BackgroundManager session. The list is rebuilt and the edit-mode
            // toggle recomputed afterwards.
            blurResultListener.a(sender, propertyId);

            ProgramSettings program = ((h<ProgramSettings>) sender).b();
            BackgroundManager.getInstance().setSession(program);
            showPrograms(host.getProgramsState().b());
            refreshEditMode(program);
        }
    };

    public ProgramsPresenter(HomeView host, int containerId, ScreenFragment fragment) {
        super(host, containerId, fragment);
        this.host = host;
        // Context comes from the host's base context; it is used for strings and to build the
        // adapter.
        this.context = host.getBaseContext();
        blurButtons = false;

    }

    // Factory class method
    public static void show(BaseActivity activity, int containerId, ScreenFragment fragment) {
        fragment.setScreen(new ProgramsPresenter((HomeView) activity, containerId, fragment));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
    }

    private void showPrograms(List<ProgramSettings> list) {
        // The first call creates the adapter with the current selection and fades the list in;
        // later calls reuse the adapter and update its programs and selection in place. Both paths
        // apply the connection theme, and both end by scrolling to the selection.
        if (recyclerView.getAdapter() == null) {
            ViewAnimations.alphaIn(recyclerView);
            adapter = new ProgramListAdapter(context,
                    list, host.getSelectedProgramState().b(), this, this);
            adapter.setThemeConfig(host.getConnectionState().b());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setThemeConfig(host.getConnectionState().b());
            adapter.updatePrograms(list, host.getSelectedProgramState().b());
            adapter.notifyDataSetChanged();
        }
        scrollToSelected();
    }

    private void refreshEditMode(ProgramSettings selected) {
        // A read-only selection switches editing off. The toggle's click listener is replaced with
        // null, and every scheduled entry is deselected. Any other selection, including null, gets
        // a live toggle listener.
        if (selected != null && selected.isReadOnly()) {
            setEditListener(null);
            adapter.setEditing(false);
            setToggleLabel(adapter.isEditing());

            for (int j = 0; j < adapter.getItemCount(); j++) {
                if (adapter.getItems().get(j) instanceof ScheduledProgramEntry) {
                    ((ScheduledProgramEntry) adapter.getItems().get(j)).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();

        } else {
            setEditListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button counts as editing if its label shows the OK text or the adapter
                    // says it is editing. Example: label OK while the adapter is not editing gives
                    // isEdit true, so the tap turns editing off.
                    boolean isEdit = editToggleView.getText().toString().equals(context.getString(R.string.programs_toggleeditok));
                    isEdit = isEdit || adapter.isEditing();

                    adapter.setEditing(!isEdit);
                    setToggleLabel(adapter.isEditing());

                    // Leaving editing also deselects every scheduled entry, so no selection is
                    // left over into normal mode.
                    if (!adapter.isEditing()) {
                        for (int j = 0; j < adapter.getItemCount(); j++) {
                            if (adapter.getItems().get(j) instanceof ScheduledProgramEntry) {
                                ((ScheduledProgramEntry) adapter.getItems().get(j)).setSelected(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setToggleLabel(boolean editing) {
        if (editing) {
            editToggleView.setText(context.getString(R.string.programs_toggleeditok));
        } else {
            editToggleView.setText(context.getString(R.string.programs_toggleedit));
        }
    }

    private void trackProgramSelected(ProgramSettings selected) {
        if (selected != null) {
            String programName = ProgramResources.getProgramDescription(host.getBaseContext(), selected);

            if (!selected.isPersonalProgram()) {
                FalconEvent.nonPersonalProgramUsedProgram(programName).track();
            } else {
                FalconEvent.personalProgramUsedProgram(programName).track();
            }
            Logger.logDebug(TAG, "sendProgramSelectedTrackingEvent() | isPersonalProgram = " + selected.isPersonalProgram() + "; programName = " + programName);
        }
    }

    private void setAnimatorEnabled(boolean enable) {
        // Turning animation on installs ProgramItemAnimator with 300 ms remove, move and add
        // times. Turning it off restores DefaultItemAnimator only when nothing is animating; if
        // the list is still busy, the custom animator stays in place.
        if (enable) {
            recyclerView.setItemAnimator(new ProgramItemAnimator());
            recyclerView.getItemAnimator().setRemoveDuration(300);
            recyclerView.getItemAnimator().setMoveDuration(300);
            recyclerView.getItemAnimator().setAddDuration(300);
        } else {
            if (!recyclerView.isAnimating()) {
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        }
    }

    /**
     * Returns the first program whose legacy level equals the id, or null when none match or the
     * list is null.
     */
    private ProgramSettings findProgramById(int selectedProgramId) {
        List<ProgramSettings> list = host.getProgramsState().b();
        if (list != null) {
            Iterator<ProgramSettings> iterator = list.iterator();
            while (iterator.hasNext()) {
                ProgramSettings item = iterator.next();
                if (item.getLegacyLevel() == selectedProgramId) {
                    return item;
                }
            }
        }
        return null;
    }

    private void scrollToSelected() {
        // The scroll is posted to the current thread's looper 50 ms later, not run at once, and it
        // reads the adapter's selected position at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                recyclerView.scrollToPosition(adapter.getSelectedPosition());
            }
        }, 50);

    }

    @Override
    public void onStartScreen() {
        showTitleFromResource(false, R.string.baseframe_programs);


        editToggleView = (TextView) toolbar.findViewById(R.id.toolbar_edit);
        // The focus dialog is fetched from the host's fragment manager and must exist there; it
        // gets this screen as its callback, is dismissed and is set to the current program's
        // level.
        directionalFocus = (DirectionalFocusFragment) host.getSupportFragmentManager().findFragmentById(R.id.directionl_focus_dialog);
        directionalFocus.setCallback(this);
        directionalFocus.dismiss(false);

        directionalFocus.selectFocus(host.getSelectedProgramState().b().getLegacyLevel());

        recyclerView = (RecyclerView) host.findViewById(R.id.rec_programsList);


        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        // Keeps no recycled views of view type 0, so rows of that type are newly created each time
        // rather than reused.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // An adapter left from an earlier start is reused: it is redrawn, faded in, and the toggle
        // label follows its editing state.
        if (adapter == null) {
            setToggleLabel(false);
        } else {
            adapter.notifyDataSetChanged();
            ViewAnimations.alphaIn(recyclerView);
            setToggleLabel(adapter.isEditing());
        }

        // programsListener is given to the state before a() is called on it.
        host.getProgramsState().a(programsListener);
        host.getProgramsState().a();

        refreshEditMode(BackgroundManager.getInstance().getSession());

        host.getConnectionState().a(selectionListener);
        host.getVisibleState().a(visibilityListener);

        host.getSelectedProgramState().a(programSelectListener);


        // Unlike in MorePresenter, the selection and the session are null-checked here. Example:
        // selection level 4 with session level 1 passes the session to a(session). Equal levels
        // with a background present blur at once; any other case calls a() with no argument.
        if (host.getSelectedProgramState().b() != null &&
                BackgroundManager.getInstance().getSession() != null &&
                host.getSelectedProgramState().b().getLegacyLevel() != BackgroundManager.getInstance().getSession().getLegacyLevel()) {
            host.getSelectedProgramState().a(BackgroundManager.getInstance().getSession());
        } else if (BackgroundManager.getInstance().getBackground() != null) {
            blurBackground(BackgroundManager.getInstance().getSession(), 0, false, R.id.blured_container);
        } else {
            host.getSelectedProgramState().a();
        }
    }


    @Override
    public void onProgramIdSelected(int programId) {
        //check if program id is different from selected program id
        if (BackgroundManager.getInstance().getSession().getLegacyLevel() != programId) {
            BackgroundManager.getInstance().setSession(findProgramById(programId));
            host.getProgramsState().a();
            host.getSelectedProgramState().a(findProgramById(programId));
            host.onProgramSelected(programId);
            // Focus program ids are not passed to selectFocus.
            if (!ProgramId.fromCode(programId).isFocus()) {
                directionalFocus.selectFocus(programId);
            }
            trackProgramSelected(findProgramById(programId));
        }
    }

    @Override
    public void onItemViewsReady(ImageView imageFront, TextView textFront) {
        directionalFocus.showFocus(imageFront, textFront, host.getConnectionState().b());
    }

    @Override
    public void onProgramSelected(DirectionalFocusLeafs.FocusArea area) {
        // Defaults to the first program's level, so the programs list must not be empty. Back,
        // Left, Right and Front swap in their focus program code; EmptyClick sets -1, which skips
        // everything below.
        int programId = host.getProgramsState().b().get(0).getLegacyLevel();

        switch (area) {
            case Back:
                programId = ProgramId.BackFocus.getCode();
                break;
            case Left:
                programId = ProgramId.LeftFocus.getCode();
                break;
            case Right:
                programId = ProgramId.RightFocus.getCode();
                break;
            case Front:
                programId = ProgramId.FrontFocus.getCode();
                break;
            case EmptyClick:
                programId = -1;
                break;
        }

        if (programId != -1) {

            DeviceProgram program = ProgramFactory.createProgram(programId);
            // When the factory returns null, the selection and list stay unchanged, but
            // host.onProgramSelected below still gets the id.
            if (program != null) {
                ProgramSettings programSettings = ProgramSettings.copyFor((host.getProgramsState().b().get(0)), program);
                // Non-personal programs set the volume on both sides to the program's gain before
                // they are selected.
                if (!programSettings.isPersonalProgram()) {
                    host.onVolumeChanged(Side.Both, programSettings.getGain(), programSettings.getGain());
                }
                host.getSelectedProgramState().a(programSettings);
                // The last adapter item is marked as selected after the new program is set.
                adapter.setSelectedPosition(adapter.getItems().size() - 1);
                adapter.notifyDataSetChanged();

                scrollToSelected();
            }

            host.onProgramSelected(programId);
        }
    }

    @Override
    public void onProgramTapped(ProgramSettings program) {
        // The log text says onDelete although the method opens the program options.
        Logger.logDebug(TAG, "onDelete()");

        boolean isEdit = editToggleView.getText().toString().equals(context.getString(R.string.programs_toggleeditok));
        isEdit = isEdit || adapter.isEditing();

        // isEdit is true here, so setEditing(!isEdit) always switches editing off. A tap while
        // editing leaves edit mode, clears scheduled selections and still opens the options for
        // that program.
        if (isEdit) {
            adapter.setEditing(!isEdit);
            setToggleLabel(adapter.isEditing());

            if (!adapter.isEditing()) {
                for (int j = 0; j < adapter.getItemCount(); j++) {
                    if (adapter.getItems().get(j) instanceof ScheduledProgramEntry) {
                        ((ScheduledProgramEntry) adapter.getItems().get(j)).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        host.showProgramOptions(program.getLegacyLevel());

    }

    @Override
    public void onProgramOpened(ProgramSettings program, boolean directional) {
        // Packs the program and the directional flag under the keys the EditProgram screen reads,
        // then navigates there with the bundle.
        Bundle basket = new Bundle();
        basket.putParcelable("EditProgramFragment_EXTRA_PROGRAM_KEY", program);
        basket.putBoolean("EditProgramFragment_EXTRA_DIRECTIONAL_FOCUS", directional);

        ScreenNavigator.navigateWithBundle((android.support.v7.app.AppCompatActivity) host, ScreenNavigator.Screen.EditProgram, basket);
    }

    @Override
    public void onStopScreen() {
        // Each b(...) call below takes the listener that onStartScreen gave to that same state.
        cancelTransitions();
        host.getSelectedProgramState().b(programSelectListener);
        host.getProgramsState().b(programsListener);
        host.getConnectionState().b(selectionListener);
        host.getVisibleState().b(visibilityListener);
    }


    @Override
    public void onSwipeTargetChanged(int position) {
        // Position -1 means nothing is swiped, which shows the normal label; any other position
        // shows the OK label.
        setToggleLabel(position != -1);
    }

    @Override
    public void onEditingDismissed() {
        // Resets only the toggle label to its non-editing text.
        setToggleLabel(false);
    }
}
