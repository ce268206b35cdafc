// Stand-in for the obfuscated name of data binding's DataBindingUtil; hands on to android.databinding.DataBindingUtil.
package android.a;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class e {

    /** inflate */
    public static <T extends m> T a(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent);
    }
}
