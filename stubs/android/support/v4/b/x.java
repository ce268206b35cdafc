// Stand-in for the obfuscated name of the support library's FragmentTransaction; hands every call on to the real android.support.v4.app.FragmentTransaction.
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class x {

    private final FragmentTransaction transaction;

    x(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public x a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** remove */
    public x a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** setCustomAnimations */
    public x a(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** hide */
    public x b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show */
    public x c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss */
    public int d() {
        return transaction.commitAllowingStateLoss();
    }
}
