// Stand-in for the obfuscated name of the support library's FragmentPagerAdapter; hands on to the real android.support.v4.app.FragmentPagerAdapter.
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class v extends FragmentPagerAdapter {

    public v(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    /** getItem */
    public abstract m a(int position);

    @Override
    public int getCount() {
        return b();
    }

    /** getCount */
    public abstract int b();

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }

    /** getPageTitle */
    public CharSequence c(int position) {
        return super.getPageTitle(position);
    }
}
