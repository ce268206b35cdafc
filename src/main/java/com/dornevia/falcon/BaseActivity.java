/*
 * Declares activity methods, most matching platform signatures, plus a permission request and a
 * callback that takes the ScreenNavigator.Screen being shown, so an activity can be used through
 * this type alone.
 */
package com.dornevia.falcon;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.dornevia.falcon.navigation.ScreenNavigator;

public interface BaseActivity {

    Intent getIntent();

    LayoutInflater getLayoutInflater();

    Context getBaseContext();

    void setContentView(View view);

    <T extends View> T findViewById(int resId);

    FragmentManager getSupportFragmentManager();

    ActionBar getActionBar();

    void requestPermission(String... permissions);

    void setTitle(int resId);

    void setScreen(ScreenNavigator.Screen screen);

    void runOnUiThread(Runnable action);

    SharedPreferences getSharedPreferences(String name, int mode);

}
