// Stand-in for the obfuscated name of data binding's Observable and its OnPropertyChangedCallback (g.a); both extend the served android.databinding.Observable types.
package android.a;

import android.databinding.Observable;

public interface g extends Observable {

    /** addOnPropertyChangedCallback */
    void a(g.a callback);

    /** removeOnPropertyChangedCallback */
    void b(g.a callback);

    abstract class a extends Observable.OnPropertyChangedCallback {

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            a((g) sender, propertyId);
        }

        /** onPropertyChanged */
        public abstract void a(g sender, int propertyId);
    }
}
