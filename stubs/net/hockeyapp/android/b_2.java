// Stand-in for the obfuscated name of HockeySDK's CrashManager (renamed _2 beside the package b); hands on to the real net.hockeyapp.android.CrashManager 5.1.0.
package net.hockeyapp.android;

import android.content.Context;

public class b_2 {

    /** register */
    public static void a(Context context, String appIdentifier) {
        CrashManager.register(context, appIdentifier);
    }
}
