package ru.zenrenix.taxophone.utils.animation_utils;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.view.view.main_menu.MainMenuFooter;

/**
 * Animations of views: property animations that can be cancelled per view, and the 150 ms fades.
 */
public class AnimationUtils {

    private static final int FADE_DURATION = 150;

    /**
     * The view property an animation drives.
     */
    public enum AnimatedProperty {
        ALPHA, HEIGHT, MARGIN_BOTTOM;

        void apply(View view, float value) {
            if (this == ALPHA) {
                view.setAlpha(value);
                return;
            }
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                return;
            }
            if (this == HEIGHT) {
                params.height = (int) value;
            } else if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = (int) value;
            }
            view.setLayoutParams(params);
        }
    }

    public static AnimationCallbacks createAnimation(View view, AnimatedProperty property, int from, int to, int duration) {
        return new AnimationCallbacks(view, property, from, to, duration);
    }

    /**
     * Opens the footer's additional group (BottomPanelAnimator.toggleAdditionalGroup): its height grows from 0 to the
     * buttons' row in duration, then its buttons fade in, in primaryGroupMargin; the container, when given, has its
     * bottom margin moved to additionalGroupMargin.
     */
    public static void toggleAdditionalGroup(MainMenuFooter footer, View container, int duration, int primaryGroupMargin,
                                             int additionalGroupMargin) {
        BottomPanelAnimator.toggleAdditionalGroup(footer, container, duration, primaryGroupMargin, additionalGroupMargin);
    }

    /**
     * Closes the footer's additional group (BottomPanelAnimator.hideAdditionalGroup): its buttons fade out in duration,
     * then its height shrinks to 0 in duration and it is gone; the container, when given, has its bottom margin moved
     * in primaryGroupMargin.
     */
    public static void collapseAdditionalGroup(MainMenuFooter footer, View container, boolean usePrimaryContainer,
                                               int primaryGroupMargin, int duration, int additionalGroupMargin) {
        BottomPanelAnimator.hideAdditionalGroup(footer, container, usePrimaryContainer, primaryGroupMargin, duration,
                additionalGroupMargin);
    }

    /**
     * Stops every animation started on the view. Their end actions do not run.
     */
    public static void cancelAnimations(View view) {
        if (view == null) {
            return;
        }
        final List<Animator> running = running(view);
        for (final Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        view.animate().cancel();
    }

    /**
     * The height the view takes at its parent's width when nothing limits it.
     */
    public static int measureHeight(View view) {
        final View parent = (View) view.getParent();
        final int width = parent != null ? parent.getWidth() : 0;
        view.measure(
                width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** Gives the view this height. */
    public static void setHeight(View view, int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(FADE_DURATION).start();
    }

    public static void fadeOut(View view) {
        view.animate().alpha(0).setDuration(FADE_DURATION).start();
    }

    /**
     * The space kept free under the bottom sheet's content, in pixels.
     */
    public static int bottomInset() {
        return TaxophoneApplication.instance().getResources().getDimensionPixelSize(R.dimen.sheet_bottom_inset);
    }

    static void remember(View view, Animator animator) {
        running(view).add(animator);
    }

    static void forget(View view, Animator animator) {
        running(view).remove(animator);
    }

    @SuppressWarnings("unchecked")
    private static List<Animator> running(View view) {
        Object tag = view.getTag(R.id.running_animations);
        if (tag == null) {
            tag = new ArrayList<Animator>();
            view.setTag(R.id.running_animations, tag);
        }
        return (List<Animator>) tag;
    }
}
