/*
 * Builds the drawables and small view animations for program list items. Each drawable method
 * picks a style resource, wraps the context in a ContextThemeWrapper with that style, and resolves
 * a drawable against the wrapper's theme, so one resource is tinted differently per state.
 * getProgramDrawable and getUnselectedDrawable split on the primary flag: plain programs get their
 * own icon themed as selected or unselected, while primary programs go to getSelectedDrawable or
 * getDirectionalFocusDrawable. Those two theme one shared directional-focus drawable by focus
 * direction, connection state and favourite flag. The animation helpers keep no state and change
 * only the view passed in.
 */
package com.dornevia.falcon.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.service.ProgramSettings;

public class FocusDrawables {
    // Favourite programs use the alternative theme
    private static ContextThemeWrapper createThemeWrapper(Context context, ProgramSettings programSettings, int resID, int favoriteResID) {
        ContextThemeWrapper themeWrapper;

        // A null programSettings counts as non-favourite and yields the base style; callers that
        // pass the same id for both arguments get that style whatever the favourite flag says.
        if (programSettings != null && programSettings.isFavourite()) {
            themeWrapper = new ContextThemeWrapper(context, favoriteResID);
        } else {
            themeWrapper = new ContextThemeWrapper(context, resID);
        }

        return themeWrapper;
    }

    /**
     * Animates alpha from its current value to fully opaque over 700 ms; a view already at alpha 1
     * shows no change, so it must be made transparent beforehand for a visible fade.
     */
    public static void fadeIn(final View view) {
        view.animate().alpha(1).setDuration(700).start();
    }

    public static void animateScaleUp(final View view) {
        // With a single target value per property, ObjectAnimator starts from the view's current
        // scale, so the view grows over 200 ms to 1.5 times its size, and a view already at 1.5
        // does not move.
        final PropertyValuesHolder scaleXUp = PropertyValuesHolder.ofFloat("scaleX", 1.5f);
        final PropertyValuesHolder scaleYUp = PropertyValuesHolder.ofFloat("scaleY", 1.5f);
        final ObjectAnimator scaleUpAnimation = ObjectAnimator.ofPropertyValuesHolder(view, scaleXUp, scaleYUp);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.start();
    }

    public static void animateScaleDown(final View view) {
        // Forcing the scale to 1.5 first makes the shrink always start from the enlarged size,
        // even if a scale-up was cut short or never ran; the view jumps to 1.5 and then eases back
        // to 1.0 over 200 ms.
        view.setScaleX(1.5f);
        view.setScaleY(1.5f);

        final PropertyValuesHolder scaleXUp = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        final PropertyValuesHolder scaleYUp = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        final ObjectAnimator scaleUpAnimation = ObjectAnimator.ofPropertyValuesHolder(view, scaleXUp, scaleYUp);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.start();
    }

    public static void animateX(final View view, int destinationX) {
        // The start is the current x truncated to an int, so a view at 10.7 starts from 10 and
        // first snaps by under a pixel; the value then runs to destinationX over 100 ms, easing in
        // and out.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt((int) view.getX(), destinationX);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces boxed Integer values, so the cast unboxes; each frame writes the
                // interpolated value straight to the view's x, which the animator does not do by
                // itself.
                final int x = (int) animation.getAnimatedValue();
                view.setX(x);
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns the directional-focus drawable in its selected styling. The style is chosen in up to
     * two passes: first by connection state alone, then, for primary programs, by focus direction
     * and connection state, which replaces the first choice. connectionState must not be null,
     * since a switch on a null enum throws NullPointerException.
     */
    public static Drawable getSelectedDrawable(final Context context,
                                               final ProgramSettings programSettings,
                                               final ConnectionState connectionState) {
        ContextThemeWrapper themeWrapper;

        // Fallback style, kept only if connectionState matches none of the cases below; this is
        // the one place in the first pass where favourites get the personal variant.
        themeWrapper = createThemeWrapper(context,
                programSettings,
                R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected,
                R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_Personal);

        // Each case passes the same id twice, so the favourite flag has no effect in this pass;
        // LeftOf states take the right-disconnected style and RightOf states the left-disconnected
        // one.
        switch (connectionState) {
            case TwoOfTwo:
                themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected);
                break;
            case LeftOfOne:
            case LeftOfTwo:
                themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected);
                break;
            case RightOfOne:
            case RightOfTwo:
                themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected);
                break;
        }

        // Each matching case here replaces the style from the pass above, and the program's
        // category and subcategory decide the focus direction. Example: a favourite primary
        // FrontFocus program in LeftOfTwo ends with OnFront_RightDisconnected_Personal, and a
        // non-favourite one ends with OnFront_RightDisconnected.
        if (programSettings != null && programSettings.isPrimaryProgram()) {
            switch (ProgramResources.Program.fromCategory(programSettings.getCategory(), programSettings.getSubCategory())) {
                case FrontFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_RightDisconnected_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnFront_LeftDisconnected_Personal);
                            break;
                    }
                    break;
                case ReverseFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_RightDisconnected_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnBack_LeftDisconnected_Personal);
                            break;
                    }
                    break;
                // For left focus, the RightOf states share the fully connected OnLeft style; only
                // the LeftOf states switch to the right-disconnected variant.
                case LeftFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_RightDisconnected_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnLeft_Personal);
                            break;
                    }
                    break;
                // For right focus, the LeftOf states share the fully connected OnRight style; only
                // the RightOf states switch to the left-disconnected variant.
                case RightFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_OnRight_LeftDisconnected_Personal);
                            break;
                    }
                    break;
                default:
                    // Other programs use the plain connection-state themes
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_RightDisconnected);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_Selected_LeftDisconnected);
                            break;
                    }
                    break;
            }
        }
        // The drawable resource is the same for every state; only the theme differs, so the
        // drawable's theme-referenced attributes resolve to the colours of the chosen style.
        return context.getResources().getDrawable(R.drawable.ic_program_directional_focus, themeWrapper.getTheme());
    }

    /**
     * Returns the drawable for a program item that is not selected. programSettings must be
     * non-null, because it is dereferenced at once. Non-primary programs get their own icon from
     * ProgramResources, themed with UnselectedButtons or its favourite variant; primary programs
     * get the directional-focus drawable in its unselected styling.
     */
    public static Drawable getUnselectedDrawable(final Context context,
                                                 final ProgramSettings programSettings,
                                                 final ConnectionState connectionState) {
        Drawable drawable;

        if (!programSettings.isPrimaryProgram()) {
            final int iconId = ProgramResources.getIconRes(programSettings);
            // The plain style is built first and replaced only for favourites, so the favourite
            // flag alone picks between the two themes for the icon.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.UnselectedButtons);

            if (programSettings.isFavourite()) {
                wrapper = new ContextThemeWrapper(context, R.style.UnselectedButtonsFavourite);
            }

            drawable = context.getResources().getDrawable(iconId, wrapper.getTheme());
        } else {
            drawable = getDirectionalFocusDrawable(context, programSettings, connectionState);
        }

        return drawable;
    }

    /**
     * Counterpart of getUnselectedDrawable for the selected state: the same split on
     * isPrimaryProgram, with the SelectedButtons styles for plain icons and getSelectedDrawable
     * for primary programs. programSettings must be non-null.
     */
    public static Drawable getProgramDrawable(final Context context,
                                              final ProgramSettings programSettings,
                                              final ConnectionState connectionState) {
        Drawable drawable;

        if (!programSettings.isPrimaryProgram()) {
            final int iconId = ProgramResources.getIconRes(programSettings);
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.SelectedButtons);

            if (programSettings.isFavourite()) {
                wrapper = new ContextThemeWrapper(context, R.style.SelectedButtonsFavourite);
            }

            drawable = context.getResources().getDrawable(iconId, wrapper.getTheme());
        } else {
            // programSettings is non-null and primary here, so the direction-based block in
            // getSelectedDrawable always runs on this path.
            drawable = getSelectedDrawable(context, programSettings, connectionState);
        }

        return drawable;
    }

    /**
     * Unselected twin of getSelectedDrawable, with the same two-pass choice and the same case
     * mapping, but using the styles that lack the Selected segment. connectionState must not be
     * null.
     */
    public static Drawable getDirectionalFocusDrawable(final Context context,
                                                       final ProgramSettings programSettings,
                                                       final ConnectionState connectionState) {
        ContextThemeWrapper themeWrapper;

        themeWrapper = createThemeWrapper(context,
                programSettings,
                R.style.AppTheme_ProgramList_Item_DirectionalFocus,
                R.style.AppTheme_ProgramList_Item_DirectionalFocus_Personal);

        // As in getSelectedDrawable, each case passes the same id twice, so favourites are not
        // told apart in this pass.
        switch (connectionState) {
            case TwoOfTwo:
                themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus);
                break;
            case LeftOfOne:
            case LeftOfTwo:
                themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected);
                break;
            case RightOfOne:
            case RightOfTwo:
                themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected,
                        R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected);
                break;
        }

        // A null programSettings skips this block and keeps the connection-state style; when
        // reached through getUnselectedDrawable it is always non-null and primary, so this block
        // runs.
        if (programSettings != null && programSettings.isPrimaryProgram()) {
            switch (ProgramResources.Program.fromCategory(programSettings.getCategory(), programSettings.getSubCategory())) {
                case FrontFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_RightDisconnected_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnFront_LeftDisconnected_Personal);
                            break;
                    }
                    break;
                case ReverseFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_RightDisconnected_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnBack_LeftDisconnected_Personal);
                            break;
                    }
                    break;
                // The cases are listed in a different order than in getSelectedDrawable but map
                // the same way: RightOf states keep OnLeft and LeftOf states take
                // OnLeft_RightDisconnected.
                case LeftFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnLeft_RightDisconnected_Personal);
                            break;
                    }
                    break;
                // Mirror of the left case: the LeftOf states keep OnRight and only the RightOf
                // states take OnRight_LeftDisconnected.
                case RightFocus:
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_Personal);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_Personal);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_OnRight_LeftDisconnected_Personal);
                            break;
                    }
                    break;
                default:
                    // Other programs use the plain connection-state themes
                    switch (connectionState) {
                        case TwoOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus);
                            break;
                        case LeftOfOne:
                        case LeftOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_RightDisconnected);
                            break;
                        case RightOfOne:
                        case RightOfTwo:
                            themeWrapper = createThemeWrapper(context, programSettings, R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected,
                                    R.style.AppTheme_ProgramList_Item_DirectionalFocus_LeftDisconnected);
                            break;
                    }
                    break;
            }
        }
        // As in getSelectedDrawable, only the theme changes between states while the drawable
        // resource stays the same.
        return context.getResources().getDrawable(R.drawable.ic_program_directional_focus, themeWrapper.getTheme());
    }
}
