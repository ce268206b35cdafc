// Stand-in for the obfuscated name of data binding's TextViewBindingAdapter (not served): writes a bound text to a TextView.
package android.a.a;

import android.text.TextUtils;
import android.widget.TextView;

public class a {

    /** setText: leaves the view alone when the text is unchanged. */
    public static void a(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
