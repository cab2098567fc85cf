package ru.zenrenix.taxophone.utils.animation_utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes of views' layout parameters.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** Puts the view this far below the top of its parent. */
    public static void setTopMargin(View view, int margin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = margin;
            view.requestLayout();
        }
    }
}
