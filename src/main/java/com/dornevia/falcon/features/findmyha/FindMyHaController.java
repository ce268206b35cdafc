/*
 * Screen controller for the FindMyHa view, which links a FindMyHaFragment to the activity's state
 * holders. onStartScreen passes three listener fields to the connection, loading and
 * selected-program holders. onStopScreen passes the same instances to their b() methods.
 * Connection values reach the fragment through updateState, and loading changes reach it through
 * refreshMap. The help icon clears any open search dialog and shows four tips anchored on the two
 * tabs. When that overlay is dismissed, wasSearchActive lets the fragment reset its search
 * selection.
 */
package com.dornevia.falcon.features.findmyha;

import android.a.g;
import android.a.h;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.BaseScreen;
import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.controls.dialogs.BaseDialog;
import com.dornevia.falcon.controls.dialogs.DialogHolderFragment;
import com.dornevia.falcon.controls.dialogs.helpoverlay.HelpOverlayTip;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.FeatureActivity;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class FindMyHaController extends BaseScreen implements FindMyHaFragment.DialogListener
{
	private static final String TAG8 = FindMyHaController.class.getSimpleName();

	/**
	 * True when the search dialog was showing at the moment the help icon was tapped. The
	 * overlay's dismiss listener reads it and then clears it, so it carries over a single help
	 * session.
	 */
	private              boolean wasSearchActive = false;
	/**
	 * Reads the changed value from the holder, cast to h<ConnectionState>, logs it and forwards it
	 * to the fragment's updateState. A null value is forwarded too; the fragment stores it and
	 * passes it on to the map page.
	 */
	private final g.a stateListener =
			new g.a()
			{
				@Override
				public void a(g observable, int i)
				{
					ConnectionState state = ((h<ConnectionState>)observable).b();
					if (state != null)
						Logger.logDebug(TAG8, "onPropertyChanged() BN-3322 state = " + state.toString());
					else
						Logger.logDebug(TAG8, "onPropertyChanged() BN-3322 state is NULL");

					((FindMyHaFragment)getHostFragment()).updateState(state);
				}
			};

	/**
	 * Ignores the changed value and asks the fragment to rebuild the map. refreshMap does nothing
	 * until the map page has been created.
	 */
	g.a mapRefreshListener = new g.a()
	{
		@Override
		public void a(g observable, int i)
		{
			((FindMyHaFragment)getHostFragment()).refreshMap();
		}
	};
	public FindMyHaController(BaseActivity hostActivity,
							  int contentViewResId,
							  ScreenFragment hostFragment)
	{
		super(hostActivity, contentViewResId, hostFragment);
		blurButtons = false;
	}

	/**
	 * setScreen must run before the fragment is added, because FindMyHaFragment.setupPager casts
	 * getScreen() to this class while it creates its views. commitAllowingStateLoss lets the add
	 * go through even after the activity saved its state, but that change is then not kept in the
	 * saved state.
	 */
	public static void attachTo(BaseActivity hostActivity,
								int contentViewResId,
								ScreenFragment hostFragment)
	{
		FindMyHaController controller = new FindMyHaController(hostActivity, contentViewResId, hostFragment);

		hostFragment.setScreen(controller);
		hostActivity.getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.placeholder, hostFragment, "vm_fragment")
					.commitAllowingStateLoss();
	}

	private void setupHelpButton()
	{
		// Requires the overlay fragment at R.id.frag_overlay to exist; a null lookup fails on the
		// next call.
		dialogHolder = (DialogHolderFragment)hostActivity.getSupportFragmentManager().findFragmentById(R.id.frag_overlay);
		dialogHolder.hideImmediately();
		dialogHolder.setDismissListener(new DialogHolderFragment.DismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Resets the selection only if the search dialog was open before help and the
				// fragment's isSearchEnabled reports false. The flag is cleared in either case.
				if (wasSearchActive && !((FindMyHaFragment)getHostFragment()).isSearchEnabled())
					((FindMyHaFragment)getHostFragment()).refreshSearch();
				wasSearchActive = false;
			}
		});
		final TabLayout tabHost = (TabLayout)hostActivity.findViewById(R.id.tabs);
		// Children 0 and 1 of this first TabLayout child anchor the map and search tips. This
		// matches the order in which setupPager adds the two pages.
		final ViewGroup tabRoot = (ViewGroup)tabHost.getChildAt(0);

		setHelpIconListener(new View.OnClickListener()
							{
								@Override
								public void onClick(final View view)
								{
									// Recorded before clearSearch dismisses the search dialog, so
									// the dismiss listener still knows it had been open.
									wasSearchActive = ((FindMyHaFragment)getHostFragment()).isSearchActive();
									((FindMyHaFragment)getHostFragment()).clearSearch();

									// Two tips sit on the map tab and two on the search tab.
									// Multi-part texts are joined with a blank line between them.
									List<HelpOverlayTip> tips = new ArrayList<>();

									tips.add(new HelpOverlayTip(getContentView().getResources()
																				.getString(R.string.findmyhas_map),
											getContentView().getResources()
															.getString(R.string.findmyhas_map_help_usemap)
											+ "\n\n"
											+getContentView().getResources().getString(R.string.findmyhas_map_help_ha_moved),
											tabRoot.getChildAt(0),
											true));
									tips.add(new HelpOverlayTip(getContentView().getResources()
											.getString(R.string.findmyhas_map),
											getContentView().getResources()
													.getString(R.string.findmyhas_map_help_twomarkers)
													+ "\n\n"
													+getContentView().getResources().getString(R.string.findmyhas_map_help_bluecircle)
													+ "\n\n"
													+getContentView().getResources().getString(R.string.findmyhas_map_help_tapmarkers),
											tabRoot.getChildAt(0),
											true));
									tips.add(new HelpOverlayTip(getContentView().getResources()
											.getString(R.string.findmyhas_search),
											getContentView().getResources()
													.getString(R.string.findmyhas_search_help_use),
											tabRoot.getChildAt(1),
											true));
									tips.add(new HelpOverlayTip(getContentView().getResources()
											.getString(R.string.findmyhas_search),
											getContentView().getResources()
													.getString(R.string.findmyhas_search_help_circle_info)
													+ "\n\n"
													+getContentView().getResources().getString(R.string.findmyhas_search_help_tap_ha_icon),
											tabRoot.getChildAt(1),
											true));
									dialogHolder.showHelp(view,
														  tips);
									dialogHolder.toggleVisibility();
								}
							}
		);
	}

	/**
	 * Requires the host activity to be a FeatureActivity, as do all holder calls here. The
	 * selected-program and connection holders also get a no-argument a() after their listener; the
	 * loading holder does not. setupHelpButton runs again on every start.
	 */
	@Override
	public void onStartScreen()
	{
		showTitleFromResource(true, R.string.more_button_findmyhas);

		if (!((FeatureActivity)hostActivity).getBlurState().isBlurred())
			reblurBackground();

		((FeatureActivity)hostActivity).getSelectedProgramState().a(blurResultListener);
		((FeatureActivity)hostActivity).getSelectedProgramState().a();

		((FeatureActivity)hostActivity).getConnectionState().a(stateListener);
		((FeatureActivity)hostActivity).getConnectionState().a();

		((FeatureActivity)hostActivity).getLoadingState().a(mapRefreshListener);

		setupHelpButton();
	}

	/**
	 * Fulfils FindMyHaFragment.DialogListener. MapFragment uses it to show the
	 * location-unavailable dialog when permission is denied for good.
	 */
	@Override
	public void showDialog(BaseDialog dialog)
	{
		((FeatureActivity)hostActivity).showDialog(dialog);
	}

	/**
	 * Uses the same field instances given to a() in onStartScreen, so each b() receives exactly
	 * the object its a() got.
	 */
	@Override
	public void onStopScreen()
	{
		((FeatureActivity)hostActivity).getSelectedProgramState().b(blurResultListener);
		((FeatureActivity)hostActivity).getConnectionState().b(stateListener);
		((FeatureActivity)hostActivity).getLoadingState().b(mapRefreshListener);
	}

}
