/*
 * Static UI helpers: shared-preference names and keys, the screen width, HTML parsing across API
 * levels, and matching a device against model and label lists.
 */
package com.dornevia.falcon.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dornevia.util.ArrayUtils;
import com.dornevia.falcon.service.device.HaDevice;

public class UiUtils {

    public static String PREFS_NAME = "sharedPreferencesMain";

    /**
     * Keys carry this class's full name as a prefix, so they cannot clash with unprefixed keys in
     * the same preferences file.
     */
    public static String KEY_ONBOARDING_DIALOG_SHOWN = UiUtils.class.getName() + ".SP_KEY_ONBOARDING_DIALOG_SHOWN";
    public static String KEY_NEED_HELP_DIALOG_SHOWN = UiUtils.class.getName() + ".SP_KEY_NEED_HELP_DIALOG_SHOWN";
    public static String KEY_LOGGER_IP_ADDRESS = UiUtils.class.getName() + ".SP_KEY_LOGGER_IP_ADDRESS";

    /**
     * Width in pixels of the default display.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // On API 24 and later, FROM_HTML_MODE_LEGACY gives the same result as the one-argument
        // call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            result = Html.fromHtml(html);
        }
        return result;
    }

    public static boolean matchesDevice(HaDevice device, int[] models, int[] labels) {
        // A firmware major version of 99 sets the simulator flag.
        boolean simulator = device.getFirmwareVersion().getMajor() == 99;

        // && binds tighter than ||, so a simulator matches regardless of the arrays, and any other
        // device needs both its private label and its model listed.
        return simulator || ArrayUtils.contains(labels, device.getPrivateLabel()) &&
                ArrayUtils.contains(models, device.getModel());
    }
}
