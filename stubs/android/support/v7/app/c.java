// Stand-in for the obfuscated name of the support library's AppCompatActivity; hands every call on to the real android.support.v7.app.AppCompatActivity.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class c extends AppCompatActivity {

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** getSupportActionBar */
    public a f() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
