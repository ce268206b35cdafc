// Stand-in for the obfuscated name of HockeySDK's FeedbackMessageView (b); hands on to the real view of HockeySDK 5.1.0.
package net.hockeyapp.android.views;

import android.content.Context;
import android.util.AttributeSet;

public class b extends FeedbackMessageView {

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
