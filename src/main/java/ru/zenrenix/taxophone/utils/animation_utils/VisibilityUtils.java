package ru.zenrenix.taxophone.utils.animation_utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows and hides views with a short fade.
 */
public final class VisibilityUtils {
    private static final long FADE_MILLIS = 150;

    private VisibilityUtils() {
    }

    public static void setVisible(View view, boolean visible) {
        setVisible(view, visible, null);
    }

    /**
     * Fades the view in (made VISIBLE first) or out (GONE at the end), then runs the callback. A view already
     * in that state is left alone and the callback runs at once. A fade still running is dropped with its callback.
     */
    public static void setVisible(View view, boolean visible, AnimationCallbacks.AnimationCallback callback) {
        view.animate().setListener(null).cancel();
        boolean shown = view.getVisibility() == View.VISIBLE;
        if (shown == visible && (!visible || view.getAlpha() == 1f)) {
            if (callback != null) callback.onEnd();
            return;
        }
        if (!shown) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(visible ? 1f : 0f).setDuration(FADE_MILLIS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (!visible) view.setVisibility(View.GONE);
                if (callback != null) callback.onEnd();
            }
        }).start();
    }
}
