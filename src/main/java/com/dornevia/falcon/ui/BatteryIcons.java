/*
 * Builds battery-status icons by wrapping the context in a theme chosen for a SignalLevel. It then
 * resolves one shared drawable resource against that theme, so a single resource shows a different
 * look for each level. Dialog variants return ic_battery_status_dialog, and on-screen variants set
 * ic_battery_status on an ImageView. The blinking variants add an endless alpha pulse, which is
 * skipped in DEV builds. All methods are static and keep no state.
 */
package com.dornevia.falcon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.mode.SignalLevel;

public class BatteryIcons {

    public static Drawable getBatteryStatusDialogIcon(Context context, SignalLevel level) {
        // This style stays in use for any level the switch does not list; a null level throws
        // NullPointerException at the switch.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatusBlack);
        switch (level) {
            case FULL:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatusBlack_Full);
                break;
            case LOW:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatusBlack_Low);
                break;
            case CRITICAL:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatusBlack_Critical);
                break;
            case UNKNOWN:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatusDisconnected);
                break;
        }
        // Passing the wrapper's theme makes theme attributes inside the drawable resolve against
        // the chosen style, so the style decides the colours.
        return context.getResources().getDrawable(R.drawable.ic_battery_status_dialog, wrapper.getTheme());
    }

    /**
     * Always uses the Bluetooth style, whatever the signal level.
     */
    public static Drawable getBatteryDialogIcon(Context context) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth);
        return context.getResources().getDrawable(R.drawable.ic_battery_status_dialog, wrapper.getTheme());
    }

    public static void setBatteryStatusIcon(Context context, SignalLevel level, ImageView imageView) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatus);
        switch (level) {
            case FULL:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatus_Full);
                break;
            case LOW:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatus_Low);
                break;
            case CRITICAL:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatus_Critical);
                break;
            // This last case has no break, but nothing follows it; UNKNOWN gets the Bluetooth
            // Blinking style here, although this method starts no animation.
            case UNKNOWN:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking);
        }
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_battery_status, wrapper.getTheme()));
    }

    /**
     * Maps levels as setBatteryStatusIcon does, except that LOW and CRITICAL get their Blinking
     * styles.
     */
    public static void setBatteryStatusBlinkingIcon(Context context, SignalLevel level, ImageView imageView) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatus);
        switch (level) {
            case FULL:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatus_Full);
                break;
            case LOW:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatus_Low_Blinking);
                break;
            case CRITICAL:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatus_Critical_Blinking);
                break;
            case UNKNOWN:
                wrapper = new ContextThemeWrapper(context,
                        R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking);
        }
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_battery_status, wrapper.getTheme()));
        // Every level except FULL pulses, including UNKNOWN and any level outside the switch.
        if (level != SignalLevel.FULL) {
            // Alpha goes from 0.3 to 1.0 in 500 ms and, with REVERSE and INFINITE, back again, so
            // one full cycle 0.3→1.0→0.3 takes 1000 ms and repeats until the view's animation is
            // cleared or replaced.
            Animation anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(500);
            // Animation is skipped in DEV builds
            if(AppConfig.buildType!=AppConfig.BuildType.DEV) {
                // With false, the set does not share an interpolator, so the decelerate
                // interpolator on the child still applies.
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(anim);
                imageView.startAnimation(as);
            }
        }
    }

    /**
     * Same pulse as setBatteryStatusBlinkingIcon but with no level check, always on the Bluetooth
     * Blinking style.
     */
    public static void applyBlinkingBatteryIcon(Context context, ImageView imageView) {
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking);
        imageView.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.ic_battery_status, wrapper.getTheme()));
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(500);
        // Animation is skipped in DEV builds
        if(AppConfig.buildType!=AppConfig.BuildType.DEV) {
            AnimationSet as = new AnimationSet(false);
            as.addAnimation(anim);
            imageView.startAnimation(as);
        }
    }

    /**
     * Same icon as applyBlinkingBatteryIcon but starts no animation; this method does not clear an
     * animation already running on the view.
     */
    public static void setBlinkingBatteryIcon(Context context, ImageView imageView) {
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Blinking);
        imageView.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.ic_battery_status, wrapper.getTheme()));
    }

    /**
     * Dialog-sized icon themed with the Bluetooth Disconnected style.
     */
    public static Drawable getDisconnectedBatteryIcon(Context context) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                R.style.AppTheme_HomeScreen_BatteryStatusBlack_Bluetooth_Disconnected);
        return context.getResources().getDrawable(R.drawable.ic_battery_status_dialog, wrapper.getTheme());
    }

}
