package ru.zenrenix.taxophone.utils.animation_utils;

import android.view.MotionEvent;
import android.view.ViewGroup;

import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout;
import ru.zenrenix.taxophone.view.view.select_crew.OrderContentView;

import touch.TouchTarget;

/**
 * Moves the order sheet: it follows a drag of the finger, and on release it settles expanded (dragged up) or
 * collapsed (dragged down) and tells the screen. The other moves set the sheet's end position at once and
 * then run their callback.
 */
public class BottomSheetController {

    /** Where the sheet settled: TOP when it fills most of the screen, BOTTOM when it sits low. */
    public enum Position {
        TOP,
        BOTTOM
    }

    private static final int SETTLE_DISTANCE = 100;

    private Position position = Position.BOTTOM;
    private InterceptableFrameLayout sheet;
    private float startY = Float.NaN;

    public void attachTo(InterceptableFrameLayout sheet) {
        this.sheet = sheet;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /** A drag of the sheet: the sheet follows the finger and settles when it is lifted. */
    public void handleTouch(TouchTarget target, OrderContentView.OrderContentListener listener) {
        MotionEvent event = target.event;
        if (event == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(startY)) {
                    follow(target, event.getRawY() - startY);
                }
                break;
            default:
                if (!Float.isNaN(startY)) {
                    float distance = event.getRawY() - startY;
                    startY = Float.NaN;
                    follow(target, 0);
                    if (distance < -SETTLE_DISTANCE) {
                        position = Position.TOP;
                        listener.onExpandAnimationEnd();
                    } else if (distance > SETTLE_DISTANCE) {
                        position = Position.BOTTOM;
                        listener.collapseOrderSheet();
                    }
                }
                break;
        }
    }

    private static void follow(TouchTarget target, float offset) {
        if (target.draggableContainer != null) {
            target.draggableContainer.setTranslationY(offset);
        }
        if (target.interceptLayout != null) {
            target.interceptLayout.setTranslationY(offset);
        }
    }

    /** The finger left the sheet: it is not dragged any more. */
    public void finishDrag(InterceptableFrameLayout layout) {
        layout.setTranslationY(0);
    }

    /** The height the container takes with its content. */
    public int getTargetHeight(ViewGroup container) {
        return AnimationUtils.measureHeight(container);
    }

    public void animateExpand(TouchTarget target, AnimationCallbacks.AnimationCallback callback) {
        position = Position.TOP;
        moveTo(target, callback);
    }

    public void animateCollapse(TouchTarget target, AnimationCallbacks.AnimationCallback callback) {
        position = Position.BOTTOM;
        moveTo(target, callback);
    }

    public void hideSheet(TouchTarget target, AnimationCallbacks.AnimationCallback callback) {
        position = Position.BOTTOM;
        moveTo(target, callback);
    }

    public void moveTo(TouchTarget target, AnimationCallbacks.AnimationCallback callback) {
        follow(target, 0);
        if (callback != null) {
            callback.onEnd();
        }
    }
}
