/*
 * Loads drawables through the application context, optionally tinting them with a colour resource
 * or wrapping two tinted copies in a pressed-state selector.
 */
package ru.zenrenix.taxophone.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * The app's drawables, plain or tinted with one of its colours.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Drawable getDrawable(int drawable) {
        // The application context lets callers load drawables without an Activity.
        return ContextCompat.getDrawable(TaxophoneApplication.instance(), drawable);
    }

    public static Drawable getTintedDrawable(int drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable tinted = getDrawable(drawable).mutate();
        tinted.setTint(ContextCompat.getColor(TaxophoneApplication.instance(), color));
        return tinted;
    }

    /** The drawable in colorNormal, and in colorPressed while pressed. */
    public static Drawable getSelectorDrawable(int drawable, int colorNormal, int colorPressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, getTintedDrawable(drawable, colorPressed));
        // The empty state set matches every state, so it must come after the pressed entry; the
        // selector picks the first entry that matches.
        selector.addState(new int[0], getTintedDrawable(drawable, colorNormal));
        return selector;
    }
}
