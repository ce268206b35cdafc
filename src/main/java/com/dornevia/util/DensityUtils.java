/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package com.dornevia.util;

import android.content.Context;

public class DensityUtils {
    public static final String TAG = DensityUtils.class.getSimpleName();

    private DensityUtils() {

    }

    public static int dpToPx(int dp, Context context) {
        // The cast truncates toward zero: density 1.5 with 15 dp gives 22.5, returned as 22.
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }
}
