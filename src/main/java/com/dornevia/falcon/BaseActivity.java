/*
 * Declares activity methods, most matching platform signatures, plus a title setter and a
 * connection-state callback that takes a ScreenNavigator.Screen, so an activity can be used
 * through this type alone.
 */
package com.dornevia.falcon;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.dornevia.falcon.navigation.ScreenNavigator;

public interface BaseActivity {

    Intent getIntent();

    LayoutInflater getLayoutInflater();

    Context getBaseContext();

    void setContentView(View view);

    View findViewById(int resId);

    FragmentManager getSupportFragmentManager();

    ActionBar getActionBar();

    void setTitleText(String title);

    void setTitle(int resId);

    void onConnectionState(ScreenNavigator.Screen screen);

}
