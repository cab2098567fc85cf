package ru.zenrenix.taxophone.view.view.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells which way a vertical drag goes: once the finger has moved past the touch slop, onSlideDirection gets UP
 * or DOWN, once per gesture. A new gesture starts NOT_DETECTED.
 */
public class DragGesture {

    /** The way a drag goes. */
    public enum SlideDirection {
        UP,
        DOWN,
        NOT_DETECTED
    }

    private final int touchSlop;
    private float startY;
    private SlideDirection direction = SlideDirection.NOT_DETECTED;

    public DragGesture(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called when the direction of the gesture is known. */
    public void onSlideDirection(SlideDirection slideDirection) {
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                direction = SlideDirection.NOT_DETECTED;
                onSlideDirection(direction);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - startY;
                if (direction == SlideDirection.NOT_DETECTED && Math.abs(dy) > touchSlop) {
                    direction = dy < 0 ? SlideDirection.UP : SlideDirection.DOWN;
                    onSlideDirection(direction);
                }
                break;
            default:
                direction = SlideDirection.NOT_DETECTED;
                break;
        }
    }
}
