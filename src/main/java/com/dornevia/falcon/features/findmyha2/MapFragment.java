/*
 * Gets its map through the FindMyHaMap child, which reports back once onResume sets the callbacks;
 * onGoogleMapReady stores the map and calls setupMap. setupMap reads two positions, builds the
 * info-window adapter, moves the camera, adds markers and installs click and camera-idle
 * listeners. updateState and the host's refreshMap run it again, and haState decides whether
 * markers are drawn. Location fields keep their last non-null value across passes, while the
 * marker fields are reassigned on each pass that creates them.
 */
package com.dornevia.falcon.features.findmyha2;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.k;
import com.dornevia.falcon.R;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.controls.dialogs.LocationUnavailableDialog;
import com.dornevia.falcon.controls.dialogs.MarkerInfoAdapter;
import com.dornevia.falcon.controls.map.FindMyHaMap;
import com.dornevia.falcon.controls.map.geofence.MapCallbacks;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.features.findmyha.FindMyHaFragment;
import com.dornevia.falcon.service.logging.Logger;
import com.dornevia.falcon.location.model.LocationInfo;

import java.util.Date;

/**
 * Shows where the right and left hearing aids were last connected on a map, with a marker each
 * and an info window.
 */
public class MapFragment extends Fragment implements MapCallbacks
{
	private static final String TAG = MapFragment.class.getSimpleName();
	private c           map;
	private LatLng        phoneLocation;
	private LatLng        haLocation;
	private g phoneMarker;
	private g haMarker;
	/**
	 * Last value from updateState; while it is null, updateMarkers adds no markers.
	 */
	private ConnectionState   haState;
	private MarkerInfoAdapter infoDialog;
	private FindMyHaFragment.DialogListener listener;

	/**
	 * Runs on every resume, so the callbacks are set again each time. Requires the FindMyHaMap
	 * child to be present in the inflated layout.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		FindMyHaMap fragment = (FindMyHaMap)getChildFragmentManager().findFragmentById(R.id.find_ha_map);
		fragment.setMapCallbacks(this);
	}

	public static MapFragment newInstance()
	{
		MapFragment fragment = new MapFragment();
		return fragment;
	}

	private void moveCamera(final LatLng point)
	{
		// Colours are resolved against the current theme, so getContext() must be non-null when
		// this runs.
		map.a(new d().a(point)
								 .a(200.0)
								 .a(getResources().getColor(R.color.dornevia_default_color, getContext().getTheme()))
								 .b(getResources().getColor(R.color.dornevia_default_color_opacity_60,
																			getContext().getTheme())));

		com.google.android.gms.maps.a_2 cu = com.google.android.gms.maps.b.a(point, 17.0F);

		map.a(cu);
	}

	private void showInfoDialog(Date time, Date time2, ConnectionState state)
	{
		infoDialog = new MarkerInfoAdapter(this.getActivity(),
										   time,
										   time2,
										   state);
		map.a(infoDialog);
	}

	// Both markers count as close together when their spread fits well inside the visible region
	private boolean isHaVisibleInRegion()
	{
		// The region spans dimx and dimy are compared with the marker separation scaled by 10 and
		// 6. Example: spans 0.02 and 0.03 with raw separations 0.001 and 0.004 give 0.01 and
		// 0.024, both smaller, so the result is true. A raw 0.003 in the first would give 0.03 and
		// false. With the map or either location missing, the result is true.
		if (map != null && haLocation != null && phoneLocation != null)
		{
			k vr = map.d().a() ;
			double dimx = vr.e.b.a - vr.e.a.a;
			double dimy = vr.e.b.b - vr.e.a.b;
			double distx = Math.abs(phoneLocation.a - haLocation.a);
			double disty = Math.abs(phoneLocation.b - haLocation.b);
			distx *= 10.0;
			disty *= 6.0;
			boolean isCommon = dimx > distx && dimy > disty;
			Logger.logDebug(TAG, "shouldShowCommonDialog() | Show common -> " + isCommon);
			return isCommon;
		}
		return true;
	}

	private void updateMarkers()
	{
		Logger.logDebug(TAG, "Connection State -> " + haState);
		// Without a connection state no markers are added, even when locations exist.
		if (haState != null)
		{
			if (phoneLocation != null)
			{
				phoneMarker = map.a(new h().a(phoneLocation).a(20.0F));
				phoneMarker.a(com.google.android.gms.maps.model.b.a(0.0F));
			}
			if (haLocation != null)
			{
				haMarker = map.a(new h().a(haLocation).a(-20.0F));
				haMarker.a(com.google.android.gms.maps.model.b.a(210.0F));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
				  ViewGroup container,
				  Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_find_ha_on_map,
								container,
								false);
	}

	@Override
	public void onGoogleMapReady(com.google.android.gms.maps.GoogleMap gMap)
	{
		Logger.logDebug(TAG, "onMapReady() | map: " + gMap);
		map = gMap;
		setupMap();
	}

	/**
	 * Stores the state first because setupMap reads haState through updateMarkers. With an adapter
	 * present, any marker whose d() is true gets c() then b(), as in the camera-idle listener.
	 * setupMap then runs only once the map is ready.
	 */
	public void updateState(ConnectionState state)
	{
		haState = state;
		if (infoDialog != null)
		{
			infoDialog.setPosition(state);
			if (phoneMarker != null && phoneMarker.d())
			{
				phoneMarker.c();
				phoneMarker.b();
			}
			if (haMarker != null && haMarker.d())
			{
				haMarker.c();
				haMarker.b();
			}
		}
		if (map != null)
			setupMap();
	}

	public void setListener(FindMyHaFragment.DialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onPermissionDenied()
	{
		Logger.logDebug(TAG, "onLocationPermissionDenied() | ");
	}

	@Override
	public void onPermissionDeniedForever()
	{
		Logger.logDebug(TAG, "onLocationPermissionDeniedNeverAskAgain() | ");
		LocationUnavailableDialog dialog = LocationUnavailableDialog.newInstance(
				getContext().getString(R.string.programs_editgeofence_title),
				getContext().getString(R.string.programs_addgeofence_permissionerror));

		// The listener is the controller, set in FindMyHaFragment.setupPager, whose showDialog
		// forwards to the activity.
		listener.showDialog(dialog);
	}

	@Override
	public void onConnectivityChanged(boolean isConnected)
	{
		Logger.logDebug(TAG, "onInternetConnectionChange() | isConnected: " + isConnected);
		// getView() is null before onCreateView and after the view is destroyed, so the snackbar
		// is skipped then. -1 is Snackbar's short duration.
		if (!isConnected && getView() != null)
			Snackbar.make(getView(), R.string.programs_nogooglemaps, -1)
					.show();
	}

	public void setupMap()
	{
		// Does nothing until onGoogleMapReady has stored the map.
		if (map != null)
		{
			map.a();
			if (AppConfig.serverMode == AppConfig.AppMode.DEMO)
			{
				// Both positions are the same fixed point. The adapter gets the current time twice
				// and ConnectionState.TwoOfTwo, whatever haState holds.
				phoneLocation = new LatLng(55.840295, 12.314233);
				haLocation = new LatLng(55.840295, 12.314233);
				showInfoDialog(new Date(), new Date(), ConnectionState.TwoOfTwo);
			}
			else
			{
				LocationInfo locationInfo = DorneviaBeyondApp.getInstance().getFalconState().getLastKnownLocation();
				// Needs at least one end. A missing side leaves its field at its earlier value or
				// null, and with no location at all the previous adapter stays.
				if (locationInfo != null && (locationInfo.getStartLocation() != null || locationInfo.getEndLocation() != null))
				{
					// The red marker is the right aid's (start is left, end is right), as its tap shows
					// the right side.
					if (locationInfo.getEndLocation() != null)
						phoneLocation = new LatLng(locationInfo.getEndLocation().getLatitude(), locationInfo.getEndLocation().getLongitude());
					if (locationInfo.getStartLocation() != null)
						haLocation = new LatLng(locationInfo.getStartLocation().getLatitude(), locationInfo.getStartLocation().getLongitude());
					showInfoDialog(locationInfo.getStartTime(), locationInfo.getEndTime(), haState);
				}
			}

			// The camera prefers phoneLocation and falls back to haLocation; with neither, it does
			// not move.
			if (phoneLocation != null)
			{
				moveCamera(phoneLocation);
				Logger.logDebug(TAG, "Last Location found -> lat: " + phoneLocation.a + " long: " + phoneLocation.b);
			}
			else if (haLocation != null)
			{
				moveCamera(haLocation);
				Logger.logDebug(TAG, "Last Location found -> lat: " + haLocation.a + " long: " + haLocation.b);
			}
			updateMarkers();

			map.a(new c.d()
			{
				@Override
				public void a(g marker)
				{
					marker.c();
				}
			});
			// Installed again on every pass. On idle it recomputes setShowAll from the new visible
			// region, then runs c() then b() on any marker whose d() is true.
			map.a(new c.c_2()
			{
				@Override
				public void a()
				{
					Logger.logDebug(TAG, "onCameraIdle() | view region changed");
					if (infoDialog != null)
					{
						infoDialog.setShowAll(isHaVisibleInRegion());
						if (phoneMarker != null && phoneMarker.d())
						{
							phoneMarker.c();
							phoneMarker.b();
						}
						if (haMarker != null && haMarker.d())
						{
							haMarker.c();
							haMarker.b();
						}
					}
				}
			});

			map.a(new c.e()
			{
				@Override
				public boolean a(g marker)
				{
					// Matches the tapped marker by comparing a() against each stored marker. The
					// phone marker selects Side.Right and the ha marker selects Side.Left; any
					// other marker yields false.
					boolean handled = true;
					if (phoneMarker != null && marker.a()
																		.compareTo(phoneMarker.a()) == 0)
					{
						if (infoDialog != null)
						{
							infoDialog.setShowAll(isHaVisibleInRegion());
							infoDialog.setSide(Side.Right);
							phoneMarker.b();
						}
					}
					else if (haMarker != null && marker.a()
																			 .compareTo(haMarker.a()) == 0)
					{
						// infoDialog is non-null here: haMarker needs haLocation, and every pass
						// that sets haLocation also calls showInfoDialog.
						infoDialog.setShowAll(isHaVisibleInRegion());
						infoDialog.setSide(Side.Left);
						haMarker.b();
					}
					else
					{
						handled = false;
					}

					return handled;
				}
			});
		}
	}
}
