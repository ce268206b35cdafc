// Stand-in for the obfuscated name of data binding's ViewDataBinding (not served): maps a layout's tagged views and re-runs a binding when an observable it reads changes.
package android.a;

import android.databinding.BaseObservable;
import android.databinding.Observable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class m extends BaseObservable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private final h<?>[] observed;
    private final Observable.OnPropertyChangedCallback[] listeners;
    private boolean pendingRebind;

    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (m.this) {
                pendingRebind = false;
            }
            if (d()) {
                c();
            }
        }
    };

    protected m(d bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observed = new h<?>[localFieldCount];
        this.listeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    /** Included layouts of a binding; none of this app's layouts include one. */
    public static class b {
    }

    /**
     * mapBindings: slot 0 is the root ("layout/..._0" tag), slot N a view tagged "binding_N", and
     * a view whose id is in viewsWithIds the slot mapped to that id.
     */
    protected static Object[] a(d bindingComponent, View root, int numBindings, b includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String tagText = (String) tag;
            if (isRoot && tagText.startsWith("layout/")) {
                index = parseIndex(tagText, tagText.lastIndexOf('_') + 1);
            } else if (tagText.startsWith("binding_")) {
                index = parseIndex(tagText, "binding_".length());
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return -1;
        }
    }

    /** setRootTag: lets getBinding-style lookups find this binding from its root. */
    protected void a(View root) {
        root.setTag(this);
    }

    /** getRoot */
    public View e() {
        return root;
    }

    public View getRoot() {
        return root;
    }

    /** notifyPropertyChanged */
    public void a(int fieldId) {
        notifyPropertyChanged(fieldId);
    }

    /** requestRebind: runs the pending bindings once on the main thread. */
    protected void f() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        MAIN.post(rebind);
    }

    /** onFieldChange: true when the change dirtied this binding. */
    protected abstract boolean a(int localFieldId, Object observable, int fieldId);

    /** executeBindings */
    protected abstract void c();

    /** hasPendingBindings */
    public abstract boolean d();

    /**
     * updateRegistration: listens to the observable in the given slot instead of the one there
     * before; a null observable only drops the old listener.
     */
    protected boolean a(int localFieldId, h<?> observable) {
        h<?> old = observed[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(listeners[localFieldId]);
        }
        observed[localFieldId] = observable;
        listeners[localFieldId] = null;
        if (observable != null) {
            Observable.OnPropertyChangedCallback listener = new FieldListener(this, localFieldId);
            listeners[localFieldId] = listener;
            observable.addOnPropertyChangedCallback(listener);
        }
        return true;
    }

    /** Holds the binding weakly, so an observable that outlives the views does not keep them. */
    private static class FieldListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<m> binding;
        private final int localFieldId;

        FieldListener(m binding, int localFieldId) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            m target = binding.get();
            if (target == null) {
                sender.removeOnPropertyChangedCallback(this);
            } else if (target.a(localFieldId, sender, propertyId)) {
                target.f();
            }
        }
    }
}
