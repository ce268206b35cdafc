// Stand-in for data binding's BaseObservable (com.android.databinding:library is not served); keeps its callbacks in the served CallbackRegistry.
package android.databinding;

import android.a.g;

/**
 * Keeps its callbacks in a CallbackRegistry created up front, with no synchronized blocks, whereas
 * the library's BaseObservable creates its PropertyChangeRegistry lazily under a lock.
 */
public class BaseObservable implements g {

    private final CallbackRegistry<Observable.OnPropertyChangedCallback, Observable, Void> callbacks =
            new CallbackRegistry<>(new CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void>() {
                @Override
                public void onNotifyCallback(Observable.OnPropertyChangedCallback callback, Observable sender, int propertyId, Void unused) {
                    callback.onPropertyChanged(sender, propertyId);
                }
            });

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void a(g.a callback) {
        addOnPropertyChangedCallback(callback);
    }

    @Override
    public void b(g.a callback) {
        removeOnPropertyChangedCallback(callback);
    }

    /** Tells every callback that all properties changed (property id 0). */
    public void notifyChange() {
        callbacks.notifyCallbacks(this, 0, null);
    }

    public void notifyPropertyChanged(int fieldId) {
        callbacks.notifyCallbacks(this, fieldId, null);
    }
}
