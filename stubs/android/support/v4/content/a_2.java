// Stand-in for the obfuscated name of the support library's ContextCompat; hands on to the real android.support.v4.content.ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class a_2 extends ContextCompat {

    /** checkSelfPermission */
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
