package ru.zenrenix.taxophone.utils.animation_utils.complex.orders;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

import touch.TouchTarget;

import transitions.AnimationStep;

/**
 * Builds the steps of the order screen's transitions: the dimming overlay shown or hidden, and the containers
 * of the sheet moved into each state, with the screen's own actions at the start and the end of a transition.
 * The plain screen has no tweening: each step sets its end state.
 */
public class ComplexAnimatorController {

    /** The transitions of the order screen. */
    public enum Animation {
        EXPAND,
        COLLAPSE,
        SELECT,
        STATUS,
        ACCELERATE_EXPAND,
        ACCELERATE_SEMI_EXPAND,
        ACCELERATE_COLLAPSE,
        CANCEL_EXPAND,
        CHAT_EXPAND,
        EXPAND_BOTTOM_BLOCK,
        COLLAPSE_BOTTOM_BLOCK
    }

    private ViewGroup root;

    /** The screen's layout is measured: the transitions work on it from now. */
    public void attach(ViewGroup root) {
        this.root = root;
    }

    public Queue<AnimationStep> buildEmptyQueue() {
        return new LinkedList<>();
    }

    /** Shows or hides the overlay, then runs onEnd. */
    public Queue<AnimationStep> buildQueue(TouchTarget target, boolean showOverlay, Runnable onEnd) {
        Queue<AnimationStep> queue = new LinkedList<>();
        if (target.overlayView != null) {
            queue.add(() -> {
                target.overlayView.setAlpha(showOverlay ? 1f : 0f);
                target.overlayView.setVisibility(showOverlay ? View.VISIBLE : View.GONE);
            });
        }
        if (onEnd != null) {
            queue.add(onEnd::run);
        }
        return queue;
    }

    public Queue<AnimationStep> buildAnimationQueue(TouchTarget target, Animation animation) {
        return buildAnimationQueue(target, animation, null, null);
    }

    public Queue<AnimationStep> buildAnimationQueue(TouchTarget target, Animation animation, Runnable onStart) {
        return buildAnimationQueue(target, animation, onStart, null);
    }

    /** Runs onStart, moves the containers into the state of the animation, then runs onEnd. */
    public Queue<AnimationStep> buildAnimationQueue(TouchTarget target, Animation animation, Runnable onStart, Runnable onEnd) {
        Queue<AnimationStep> queue = new LinkedList<>();
        if (onStart != null) {
            queue.add(onStart::run);
        }
        queue.add(() -> apply(target, animation));
        if (onEnd != null) {
            queue.add(onEnd::run);
        }
        return queue;
    }

    private void apply(TouchTarget target, Animation animation) {
        switch (animation) {
            case COLLAPSE_BOTTOM_BLOCK:
                show(target.bottomContainer, false);
                break;
            case EXPAND_BOTTOM_BLOCK:
                show(target.bottomContainer, true);
                break;
            case CHAT_EXPAND:
                show(target.bottomContainer, true);
                break;
            default:
                show(target.interceptLayout, true);
                if (target.draggableContainer != null) {
                    target.draggableContainer.setTranslationY(0);
                }
                if (target.interceptLayout != null) {
                    target.interceptLayout.setTranslationY(0);
                }
                break;
        }
        if (root != null) {
            root.requestLayout();
        }
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
