/*
 * Resolves a drawable id given by the caller under either the selected or the unselected menu-item
 * theme, so one icon resource can show both states through the theme attributes it reads.
 */
package com.dornevia.falcon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;

import com.dornevia.falcon.R;

public class MenuIcons {

    public static Drawable getSelectedMenuIcon(Context context, int iconId) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_MenuItem_Selected);
        return  context.getResources().getDrawable(iconId, wrapper.getTheme());
    }

    public static Drawable getUnselectedMenuIcon(Context context, int iconId) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_MenuItem_Unselected);
        return context.getResources().getDrawable(iconId, wrapper.getTheme());
    }

}
