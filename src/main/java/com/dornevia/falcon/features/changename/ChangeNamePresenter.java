/*
 * Drives the screen where the user picks a new program type for the program passed in through the
 * host activity's intent. start builds the presenter, binds it to its fragment and adds the
 * fragment to the placeholder container. onStartScreen reads the program, fills the RecyclerView
 * from ProgramListBuilder and subscribes to the connection-state observable, which onStopScreen
 * unsubscribes from again. The adapter calls back into onProgramSelected, which writes the new
 * type and slot into the program, stores it back in the intent, updates the selected program state
 * when the legacy levels match, saves through the host and tracks an analytics event. The host is
 * cast to FeatureActivity throughout.
 */
package com.dornevia.falcon.features.changename;

import android.a.g;
import android.a.h;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.features.changename.list.ProgramListAdapter;
import com.dornevia.falcon.features.changename.list.ProgramListBuilder;
import com.dornevia.falcon.features.changename.list.model.ProgramItem;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.SettingsHelper;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.ui.BackgroundManager;

import java.util.ArrayList;
import java.util.List;

public class ChangeNamePresenter extends BaseScreen implements ProgramListAdapter.Listener {

	private RecyclerView programsList;
	private final ProgramListAdapter adapter;

	private ProgramSettings program;

	// Refreshes the list whenever the connection state changes
	private final g.a selectionListener = new g.a() {
		@Override
		public void a(g observable, int i) {
			// The observable is cast to h and its b() value is read as the new ConnectionState;
			// the whole list is redrawn so every row's click handling sees it.
			adapter.setMode((ConnectionState) ((h) observable).b());
			adapter.notifyDataSetChanged();
		}
	};


	public ChangeNamePresenter(BaseActivity hostActivity, int titleBackResId, ScreenFragment fragment) {
		super(hostActivity, titleBackResId, fragment);
		blurButtons = false;
		// One adapter lives as long as the presenter and reports taps back to it through the
		// Listener interface.
		adapter = new ProgramListAdapter(hostActivity.getBaseContext());
		adapter.setListener(this);
	}


	public static void start(BaseActivity hostActivity, int titleBackResId, ScreenFragment fragment) {

		ChangeNamePresenter screen = new ChangeNamePresenter(hostActivity, titleBackResId, fragment);
		fragment.setScreen(screen);

		// commitAllowingStateLoss lets the add go through even after the activity's state has been
		// saved, at the cost of the add being lost if that saved state is later restored.
		hostActivity.getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragment, "vm_fragment").commitAllowingStateLoss();
	}


	private void saveProgramName(ProgramSettings program){

		// A null program sends no event.
		if (program != null) {
			// The name tracked is the description resolved from the program's current settings, so
			// calling this after the type change records the new name.
			String programName = ProgramResources.getProgramDescription(DorneviaBeyondApp.getInstance(), program);


			FalconEvent.personalProgramNameChange(programName).track();
			Logger.logDebug(TAG, "sendPersonalProgramNameChangeTrackingEvent() | programName = " + programName);
		}
	}


	private void populateProgramList() {
		// Reads the program stored by onStartScreen, so this must run after it has been set.
		ProgramId initProgramId = ProgramId.fromCode(program.getIdCode());
		List<ProgramItem> programs = new ArrayList<>();
		ProgramSettings currentSession = ((FeatureActivity) hostActivity).findProgramById(program.getIdCode());
		// Focus programs get the fixed list only; other programs also pass their current session's
		// type code, which buildList puts at the top.
		if (initProgramId.isFocus()) {
			programs = ProgramListBuilder.buildList(true, null);
		} else {
			programs = ProgramListBuilder.buildList(false, currentSession.getTypeCode());
		}
		programsList = (RecyclerView) hostActivity.findViewById(R.id.rec_programsList);
		programsList.setLayoutManager(new LinearLayoutManager(hostActivity.getBaseContext(), LinearLayoutManager.VERTICAL, false));
		programsList.setHasFixedSize(true);
		// A pool size of zero for view type 0 discards scrolled-off holders, so rows are created
		// fresh instead of being reused.
		programsList.getRecycledViewPool().setMaxRecycledViews(0, 0);
		// The mode is set before the items so the first bind already knows how taps must behave.
		adapter.setMode(((FeatureActivity) hostActivity).getConnectionState().b());
		// The adapter is attached only once; on a later start the existing adapter just gets new
		// items.
		if (programsList.getAdapter() == null) {
			// The starting selection is matched by the program's type code; if nothing matches,
			// findSelectedItem falls back to Favorite.
			adapter.setItems(programs, ProgramListBuilder.findSelectedItem(initProgramId.isFocus(), program.getTypeCode()));
			programsList.setAdapter(adapter);
		} else {
			adapter.setItems(programs, ProgramListBuilder.findSelectedItem(initProgramId.isFocus(), program.getTypeCode()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStartScreen() {
		showTitleFromResource(true, R.string.programs_edit_select_title_and_icon_title_short);
		// onProgramSelected writes the program back under this same key, so reopening the screen
		// shows the changed type.
		program = ((FeatureActivity) hostActivity).getIntent().getParcelableExtra("EditProgramFragment_EXTRA_PROGRAM_KEY");

		setBackgroundBlur(program, false, null);
		populateProgramList();

		((FeatureActivity) hostActivity).getConnectionState().a(selectionListener);
	}


	@Override
	public void onProgramSelected(ProgramItem item) {

		// The slot is found from the host's current program list and the chosen key, before the
		// program's own type is changed.
		int slot = SettingsHelper.findAvailableValue((List) ((FeatureActivity) hostActivity).getProgramList().b(), item.getKey());

		program.setTypeCode(item.getKey());
		program.setSlot(slot);
		((FeatureActivity) hostActivity).getIntent().putExtra("EditProgramFragment_EXTRA_PROGRAM_KEY", program);

		// The shared selected-program state and the background session are replaced only when the
		// selected program has this program's legacy level.
		if (((FeatureActivity) hostActivity).getSelectedProgramState().b().getLegacyLevel() == program.getLegacyLevel()) {
			((FeatureActivity) hostActivity).getSelectedProgramState().a(program);
			BackgroundManager.getInstance().setSession(program);
		}

		((FeatureActivity) hostActivity).saveProgramAndFinish(program.getLegacyLevel(), item.getKey());

		saveProgramName(program);


		// Flags the change in the app settings after saving.
		DorneviaBeyondApp.getInstance().getSettings().setProgramsChanged(true);

	}


	/**
	 * Removes the listener added in onStartScreen, so a stopped screen gets no more connection
	 * updates.
	 */
	@Override
	public void onStopScreen() {
		((FeatureActivity) hostActivity).getConnectionState().b(selectionListener);
	}


	/**
	 * Reached instead of onProgramSelected when a row is tapped in LeftOfTwo or RightOfTwo mode;
	 * the program is left unchanged.
	 */
	@Override
	public void onSlotConflict() {
		((FeatureActivity) hostActivity).showSavePersonalProgramDialog();
	}
}
