package com.dornevia.falcon.controls.map;

import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.location.model.LocationInfo;

public class FindMyHaMap extends BaseMapFragment {
    private static final String logTag = FindMyHaMap.class.getSimpleName();

    @Override
    public void onStart() {
        LocationInfo locInfo = DorneviaBeyondApp.getInstance().getFalconState().getLastKnownLocation();
        // permission is only required when no location is stored and the app is not in demo mode
        permissionRequired = (locInfo == null || locInfo.getEndLocation() == null && locInfo.getStartLocation() == null)
                && AppConfig.serverMode != AppConfig.AppMode.DEMO;
        super.onStart();
    }
}
