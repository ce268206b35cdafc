/*
 * Hosts a two-page ViewPager, map then search, with tabs bound to it, and relays the controller's
 * calls to those pages. onCreateView builds both pages, so each method that touches searchFragment
 * requires the view to exist already. Methods touching mapFragment check for null instead. The
 * latest connection state is also kept in an h holder that getState exposes.
 */
package com.dornevia.falcon.features.findmyha;

import android.a.h;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevia.falcon.R;
import com.dornevia.falcon.ScreenFragment;
import com.dornevia.falcon.controls.dialogs.BaseDialog;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.features.findmyha2.BeaconModeFragment;
import com.dornevia.falcon.features.findmyha2.MapFragment;
import com.dornevia.falcon.features.findmyha2.TrackingPagerAdapter;

public class FindMyHaFragment extends ScreenFragment
{
	private TabLayout     tabLayout;

	MapFragment           mapFragment;

	BeaconModeFragment    searchFragment;

	/**
	 * Created with the fragment, so it is non-null before any state arrives.
	 */
	private h<ConnectionState> state = new h<>();

	/**
	 * getScreen() must already return a FindMyHaController, because both pages get it as their
	 * listener. The map page is added first and search second, which fixes the tab indices the
	 * controller's help tips use.
	 */
	private void setupPager(ViewPager viewPager)
	{
		TrackingPagerAdapter adapter = new TrackingPagerAdapter(getChildFragmentManager());
		mapFragment = MapFragment.newInstance();
		mapFragment.setListener((FindMyHaController)getScreen());
		searchFragment = BeaconModeFragment.newInstance(this);
		searchFragment.setStateListener((FindMyHaController)getScreen());
		if (state != null)
			state.a();
		adapter.addFragment(mapFragment, getActivity().getResources().getString(R.string.findmyhas_map));
		adapter.addFragment(searchFragment,
				getActivity().getResources().getString(R.string.findmyhas_search));
		viewPager.setAdapter(adapter);
	}

	public static FindMyHaFragment newInstance()
	{
		return new FindMyHaFragment();
	}

	private void bindViews(View view)
	{
		tabLayout = (TabLayout)view.findViewById(R.id.tabs);
		ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewpager);
		setupPager(viewPager);
		// Runs after setupPager so the pager already has its adapter when the tabs are bound.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
				  ViewGroup container,
				  Bundle savedInstanceState)
	{
		View rview = inflater.inflate(R.layout.fragment_find_my_ha, container, false);
		bindViews(rview);
		return rview;
	}

	/**
	 * May arrive before the map page exists; the value is still kept in the holder.
	 */
	public void updateState(ConnectionState state)
	{
		this.state.a(state);
		if (mapFragment != null)
			mapFragment.updateState(state);
	}

	public void refreshMap()
	{
		if (mapFragment != null)
			mapFragment.setupMap();
	}

	/**
	 * This and the three methods below assume onCreateView has run; searchFragment is null before
	 * that.
	 */
	public void clearSearch()
	{
		searchFragment.dismissDialog();
	}

	public void refreshSearch()
	{
		searchFragment.resetSelection();
	}

	public boolean isSearchActive()
	{
		return searchFragment.isDialogShowing();
	}

	/**
	 * Reports the search page's isSwitching() flag. The controller resets the selection after help
	 * only when this is false.
	 */
	public boolean isSearchEnabled()
	{
		return searchFragment.isSwitching();
	}

	public h<ConnectionState> getState()
	{
		return state;
	}

	public interface DialogListener
	{
		void showDialog(BaseDialog dialog);
	}
}
