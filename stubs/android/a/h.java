// Stand-in for the obfuscated name of data binding's ObservableField (not served); holds the value, android.databinding.ObservableField extends it.
package android.a;

import android.databinding.BaseObservable;

public class h<T> extends BaseObservable {

    private T value;

    public h() {
    }

    public h(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }

    /** get */
    public T b() {
        return get();
    }

    /** set */
    public void a(T value) {
        set(value);
    }

    /** notifyChange */
    public void a() {
        notifyChange();
    }
}
