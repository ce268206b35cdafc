// Stand-in for the obfuscated name of the support library's AppCompatSeekBar; the real android.support.v7.widget.AppCompatSeekBar does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class w extends AppCompatSeekBar {

    public w(Context context) {
        super(context);
    }

    public w(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
