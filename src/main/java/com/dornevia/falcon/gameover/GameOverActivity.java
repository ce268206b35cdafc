/*
 * Hosts a GameOverFragment and passes it a mode and URL taken from the launching intent's extras.
 * newUrlArgs builds extras for mode 1 with a URL, and newEmptyArgs builds extras for mode 0 with
 * no URL.
 */
package com.dornevia.falcon.gameover;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dornevia.falcon.R;

public class GameOverActivity extends AppCompatActivity {

    public static final String TAG = GameOverActivity.class.getSimpleName();
    private static final String FRAGMENT_TAG = TAG + "_fragmentTag";
    private static final String EXTRA_WHAT = TAG + ".what";
    private static final String EXTRA_URL = TAG + ".url";
    private int what;
    private String url;

    public static Bundle newUrlArgs(String url) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_WHAT, 1);
        args.putString(EXTRA_URL, url);
        return args;
    }

    public static Bundle newEmptyArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_WHAT, 0);
        args.putString(EXTRA_URL, null);
        return args;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, what stays 0 and url stays null, so the fragment shows its mode-0
        // screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            what =  getIntent().getExtras().getInt(EXTRA_WHAT);
            url = getIntent().getExtras().getString(EXTRA_URL);
        }

        setContentView(R.layout.activity_gameover);

        GameOverFragment myFragment = (GameOverFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        // After recreation the fragment manager restores the fragment under FRAGMENT_TAG, so a new
        // fragment is added only when none is found. commitAllowingStateLoss avoids an exception
        // if state has already been saved, but the add is then lost.
        if (myFragment == null) {
            myFragment = GameOverFragment.newInstance(what, url);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.placeholder, myFragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }



}
