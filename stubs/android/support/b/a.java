// Stand-in for the obfuscated name of the support ExifInterface (not on the class path); the platform's android.media.ExifInterface does the work.
package android.support.b;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class a extends ExifInterface {

    public a(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    /** getAttributeInt */
    public int a(String tag, int defaultValue) {
        return getAttributeInt(tag, defaultValue);
    }
}
