package com.dornevia.falcon.service.logging;

import android.content.Intent;

/** Sometimes you just want a more useful `Intent.toString()` ... */
public class IntentFormatter {

    public static final String tag = IntentFormatter.class.getSimpleName();

    private IntentFormatter(){}

    /**
     * Returns a more developer-friendly description of the fields in the supplied Intent.
     * @param intent to be described.
     */
    public static String describeIntent(Intent intent){
        StringBuilder sb = new StringBuilder();
        String action = null;
        // A null intent still yields the wrapper text with action null and no extras.
        if (intent != null) {
            action = intent.getAction();
            if (intent.getExtras() != null) {
                // Extras appear in Bundle key-set order, separated by commas with no trailing
                // separator.
                for (String key : intent.getExtras().keySet()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    // Values are rendered with their own toString, so arrays show as type and hash
                    // rather than contents.
                    sb.append(key).append(": ").append(intent.getExtras().get(key));
                }
            }
        }
        return "Intent[ action:" + action + ", extras{ " + sb.toString() + " } ]";
    }
}
