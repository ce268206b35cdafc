/*
 * Holds the Find My HA pages for a FragmentPagerAdapter in two parallel lists, fragments and
 * titles, filled by addFragment. Each fragment request also sends an analytics event naming the
 * tab.
 */
package com.dornevia.falcon.features.findmyha2;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;

import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class TrackingPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = TrackingPagerAdapter.class.getSimpleName();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TrackingPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Position 1 is tracked as "beacon", and every other position as "gps".
     */
    private void sendTrackingEvent(int position) {
        String currentTab = "beacon";
        if(position != 1){
            currentTab = "gps";
        }
        FalconEvent.findMyHaUsed(currentTab).track();
        Logger.logDebug(TAG, "sendFindMyHATrackingEvent()");
    }

    /**
     * Fires the event whenever the pager asks for a page's fragment. A position outside the list
     * throws from ArrayList.get.
     */
    @Override
    public Fragment getItem(int position) {
        sendTrackingEvent(position);
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Adds the fragment and its title at the same index, which getPageTitle relies on.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
