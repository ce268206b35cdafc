/*
 * Hands out status icons for the sound mixer, home screen circles, volume meter bar, mute and
 * battery. Each method wraps the context in a ContextThemeWrapper built from one fixed style and
 * resolves a drawable against that theme, so one resource can be tinted for several states.
 * Methods that take iconRes theme any icon the caller picks; the others fix both the resource and
 * the style. No state is kept: every call builds a new wrapper and asks Resources for the drawable
 * again.
 */
package com.dornevia.falcon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;

import com.dornevia.falcon.R;

public class StatusDrawables {
    /**
     * The enabled and disabled variants differ only in the style, so the same icon id can be shown
     * in either state by calling one or the other.
     */
    public static Drawable getSoundMixerEnabledIcon(final Context context,
                                                    int iconRes) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_SoundMixerEnabled);

        return context.getResources().getDrawable(iconRes, themeWrapper.getTheme());
    }

    public static Drawable getSoundMixerDisabledIcon(final Context context,
                                                     int iconRes) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_SoundMixerDisabled);

        return context.getResources().getDrawable(iconRes, themeWrapper.getTheme());
    }

    /**
     * Uses the Homescreen-suffixed variant of the battery style on the disconnected circle;
     * getBatteryStatusIcon uses the variant without that suffix.
     */
    public static Drawable getDisconnectedCircle(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_White_Homescreen);

        return context.getResources().getDrawable(R.drawable.home_screen_circle_disconnected, themeWrapper.getTheme());
    }

    /**
     * The three muted circles share one drawable resource and differ only in the left, right or
     * normal volume-meter style.
     */
    public static Drawable getLeftMutedCircle(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterLeft_Muted);

        return context.getResources().getDrawable(R.drawable.home_screen_circle_muted, themeWrapper.getTheme());
    }

    public static Drawable getRightMutedCircle(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterRight_Muted);

        return context.getResources().getDrawable(R.drawable.home_screen_circle_muted, themeWrapper.getTheme());
    }

    public static Drawable getNormalMutedCircle(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterNormal_Muted);

        return context.getResources().getDrawable(R.drawable.home_screen_circle_muted, themeWrapper.getTheme());
    }

    /**
     * Unselected and selected icons share the volume-meter bar styles that the mute icons below
     * also use, so a bar icon and the mute icon match in the same state.
     */
    public static Drawable getUnselectedIcon(final Context context,
                                             int iconRes) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Unselected);

        return context.getResources().getDrawable(iconRes, themeWrapper.getTheme());
    }

    public static Drawable getSelectedIcon(final Context context,
                                           int iconRes) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Selected);

        return context.getResources().getDrawable(iconRes, themeWrapper.getTheme());
    }

    /**
     * The three mute icons share one resource; stroked, selected and unselected differ only in
     * style, and the last two reuse the styles of getSelectedIcon and getUnselectedIcon.
     */
    public static Drawable getMuteStrokedIcon(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Stroked);

        return context.getResources().getDrawable(R.drawable.ic_mute_icon_soft, themeWrapper.getTheme());
    }

    public static Drawable getMuteSelectedIcon(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Selected);

        return context.getResources().getDrawable(R.drawable.ic_mute_icon_soft, themeWrapper.getTheme());
    }

    public static Drawable getMuteUnselectedIcon(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_VolumeMeterBar_Unselected);

        return context.getResources().getDrawable(R.drawable.ic_mute_icon_soft, themeWrapper.getTheme());
    }

    public static Drawable getBatteryStatusIcon(final Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_White);

        return context.getResources().getDrawable(R.drawable.ic_battery_status, themeWrapper.getTheme());
    }
}
