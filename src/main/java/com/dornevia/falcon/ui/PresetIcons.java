/*
 * Swaps an equalizer preset icon between its selected and unselected look by resolving the
 * drawable id stored in the view's tag under the matching theme.
 */
package com.dornevia.falcon.ui;

import android.support.v7.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.dornevia.falcon.R;

public class PresetIcons {

    /**
     * The view's tag must hold an Integer resource id; a null tag throws NullPointerException on
     * unboxing, and a tag of another type throws ClassCastException.
     */
    public static void applySelectedIcon(ImageView imageView){
        final ContextThemeWrapper selectedWrapper = new ContextThemeWrapper(
                imageView.getContext(), R.style.AppTheme_EqualizerMetter_PresetItem_Selected);
        imageView.setImageDrawable(imageView.getContext().getResources()
                .getDrawable((Integer)imageView.getTag(), selectedWrapper.getTheme()));
    }

    public static void applyUnselectedIcon(ImageView imageView){
        final ContextThemeWrapper unSelectedWrapper = new ContextThemeWrapper(
                imageView.getContext(), R.style.AppTheme_EqualizerMetter_PresetItem_Unselected);
        imageView.setImageDrawable(imageView.getContext().getResources()
                .getDrawable((Integer) imageView.getTag(), unSelectedWrapper.getTheme()));
    }

}
