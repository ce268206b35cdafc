// Stand-in for the obfuscated name of the support library's FragmentManager; hands every call on to the real android.support.v4.app.FragmentManager.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class r {

    final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public x a() {
        return new x(manager.beginTransaction());
    }

    /** findFragmentByTag */
    public m a(String tag) {
        return (m) manager.findFragmentByTag(tag);
    }

    /** findFragmentById */
    public m a(int id) {
        return (m) manager.findFragmentById(id);
    }

    /** executePendingTransactions */
    public boolean b() {
        return manager.executePendingTransactions();
    }
}
