/*
 * Opens app store pages and URLs by starting a view intent.
 */
package com.dornevia.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
    public static final String TAG = IntentUtils.class.getSimpleName();

    private IntentUtils() {
    }

    public static void openStoreListing(Context context, String appPackage) {
        try {
            // The market scheme is tried first; if no activity handles it, startActivity throws
            // ActivityNotFoundException.
            openUrl(context, "market://details?id=" + appPackage);
        } catch (ActivityNotFoundException e) {
            // The web fallback can throw the same exception, which is not caught here.
            openUrl(context, "http://play.google.com/store/apps/details?id=" + appPackage);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the activity, and NO_HISTORY keeps it off the
        // back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
}
