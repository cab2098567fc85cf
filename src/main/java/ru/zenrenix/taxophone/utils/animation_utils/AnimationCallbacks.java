package ru.zenrenix.taxophone.utils.animation_utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * One animation of a view property (height, alpha or bottom margin) from one value to another,
 * with an optional action when it ends. AnimationUtils.cancelAnimations stops it.
 */
public class AnimationCallbacks {

    /**
     * Runs once an animation, or a chain of them, has ended.
     */
    public interface AnimationCallback {
        void onEnd();
    }

    private final View view;
    private final ValueAnimator animator;
    private AnimationCallback onEndListener;

    public AnimationCallbacks(View view, AnimationUtils.AnimatedProperty property, int from, int to, int duration) {
        this.view = view;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(Math.max(duration, 0));
        animator.addUpdateListener(animation -> property.apply(view, (Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationUtils.forget(view, animator);
                if (!cancelled && onEndListener != null) {
                    onEndListener.onEnd();
                }
            }
        });
    }

    public void setOnEndListener(AnimationCallback onEndListener) {
        this.onEndListener = onEndListener;
    }

    public void start() {
        AnimationUtils.remember(view, animator);
        animator.start();
    }
}
