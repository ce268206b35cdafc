// Stand-in for data binding's ObservableField (com.android.databinding:library is not served); the same class as its obfuscated name android.a.h.
package android.databinding;

import android.a.h;

public class ObservableField<T> extends h<T> {

    public ObservableField() {
    }

    public ObservableField(T value) {
        super(value);
    }
}
