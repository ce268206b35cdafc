/*
 * Fills an options menu with debug actions and wires each item to a static DeviceSessionManager
 * call. The firmware updater screen gets its own menu resource, with the side, sound-mode and
 * reset items wired. Every other activity gets the general developer menu, which also has program,
 * volume and line-in items. A DeveloperMenu instance only carries the menu while the listeners are
 * attached. Every listener returns false, so the click is not reported as consumed and normal menu
 * dispatch still runs afterwards.
 */
package com.dornevia.falcon.menu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.firmwareupdater.FirmwareUpdaterActivity;
import com.dornevia.falcon.service.device.DeviceSessionManager;

public class DeveloperMenu {
    private final BaseActivity activity;
    private final Menu menu;

    private DeveloperMenu(BaseActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    /**
     * Each findItem result is used without a null check, so each resource must define every id
     * wired for its branch. The four shared ids go in both, action_fail in fw_dev_menu, and the
     * program, volume and line-in ids in developer_menu.
     */
    public static void setupDeveloperMenu(BaseActivity activity, MenuInflater menuInflater, Menu menu) {

        // Handle Developer Menu items
        if (activity instanceof FirmwareUpdaterActivity) {
            menuInflater.inflate(R.menu.fw_dev_menu, menu);
        } else {
            menuInflater.inflate(R.menu.developer_menu, menu);
        }

        final DeveloperMenu developerMenu = new DeveloperMenu(activity, menu);

        // The battery_left and battery_right items cycle the sound mode of their own side.
        developerMenu.menu.findItem(R.id.action_battery_left).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DeviceSessionManager.cycleSoundMode(Side.Left);
                return false;
            }
        });

        developerMenu.menu.findItem(R.id.action_battery_right).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DeviceSessionManager.cycleSoundMode(Side.Right);
                return false;
            }
        });

        // The right and left items select which side DeviceSessionManager works on.
        developerMenu.menu.findItem(R.id.action_right).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DeviceSessionManager.selectSide(Side.Right);
                return false;
            }
        });

        developerMenu.menu.findItem(R.id.action_left).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DeviceSessionManager.selectSide(Side.Left);
                return false;
            }
        });
        // This repeats the instanceof test used at inflation, so the attached listeners always
        // match the ids of the chosen resource.
        if (activity instanceof FirmwareUpdaterActivity) {
            developerMenu.menu.findItem(R.id.action_fail).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DeviceSessionManager.requestReset();
                    return false;
                }
            });

        } else {
            developerMenu.menu.findItem(R.id.action_prog).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DeviceSessionManager.cycleProgram();
                    return false;
                }
            });


            developerMenu.menu.findItem(R.id.action_up).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The up and down items pass +1 and -1 to the same adjustVolume call.
                    DeviceSessionManager.adjustVolume(1);
                    return false;
                }
            });

            developerMenu.menu.findItem(R.id.action_down).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DeviceSessionManager.adjustVolume(-1);
                    return false;
                }
            });

            developerMenu.menu.findItem(R.id.action_dex).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DeviceSessionManager.switchToLineIn();

                    return false;
                }
            });
        }
    }
}
