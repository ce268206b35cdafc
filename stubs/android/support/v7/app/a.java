// Stand-in for the obfuscated name of the support library's ActionBar (what c.f() returns); hands on to the real android.support.v7.app.ActionBar.
package android.support.v7.app;

public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayShowHomeEnabled */
    public void a(boolean show) {
        actionBar.setDisplayShowHomeEnabled(show);
    }

    /** setDisplayHomeAsUpEnabled */
    public void b(boolean show) {
        actionBar.setDisplayHomeAsUpEnabled(show);
    }
}
