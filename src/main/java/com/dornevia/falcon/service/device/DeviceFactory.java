/*
 * Chooses the DeviceLink implementation from AppConfig. LIVE server mode gets a GattManager and
 * DEMO gets a DeviceSessionManager, and a DEV build replaces either with a DeviceSessionManager. A
 * server mode matching neither case returns null outside DEV builds.
 */
package com.dornevia.falcon.service.device;

import android.content.Context;

import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.service.DeviceController;

public class DeviceFactory {
    public static DeviceLink create(Context context, DeviceController target) {
        DeviceLink result = null;
        switch (AppConfig.serverMode) {
            case LIVE:
                result = new GattManager(context, target);
                break;
            case DEMO:
                result = new DeviceSessionManager(target);
                break;
        }
        // Development builds always use the simulated session
        if (AppConfig.buildType.equals(AppConfig.BuildType.DEV))
            result = new DeviceSessionManager(target);
        return result;
    }
}
