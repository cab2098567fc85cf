/*
 * Resizes a bottom sheet's middle container by changing its layout height as the finger moves, and
 * turns a finished gesture into an expanded or collapsed report to the listener. The down event
 * records the start; move events grow or shrink the sheet once the finger passes the touch slop;
 * the up event decides. The tracking and dragging flags carry a gesture across calls, and reset
 * clears them. The threshold's pixel size comes from the display density of the view given to
 * release.
 */
package ru.zenrenix.taxophone.utils.animation_utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import drag.DragParams;

import selection.SelectionListener;

/**
 * Drags the bottom sheet: the middle container follows the finger and the dimmed background
 * follows its height. Letting go above the collapse threshold expands the sheet, below it
 * collapses it; a tap toggles it.
 */
public class BundlesDragAnimator {

    /** The height, in dp, under which a released sheet collapses. */
    private static final int COLLAPSE_THRESHOLD_DP = 80;

    /**
     * The only source of the display density for the threshold; until release sets it, density 1
     * is used.
     */
    private View draggedView;
    private float downY;
    private int downHeight;
    private boolean tracking;
    private boolean dragging;

    public void handleDrag(DragParams params, SelectionListener listener) {
        final MotionEvent event = params.event;
        final ViewGroup middle = params.middle;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                // A hidden container counts as height 0, so a tap on a hidden sheet opens it.
                downHeight = middle.getVisibility() == View.VISIBLE ? middle.getHeight() : 0;
                tracking = true;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                // Positive when the finger moves up, since raw Y falls toward the top of the
                // screen.
                final float distance = downY - event.getRawY();
                // Small jitter does not count as a drag, and onDragStarted fires only once per
                // gesture.
                if (!dragging && Math.abs(distance) > ViewConfiguration.get(middle.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    listener.onDragStarted();
                }
                if (dragging) {
                    // Example: start height 100, finger up 50 px gives 150; a finger far below the
                    // start clamps at 0.
                    final int height = Math.max(0, (int) (downHeight + distance));
                    setHeight(middle, height);
                    if (params.background != null) {
                        params.background.setVisibility(View.VISIBLE);
                        // The background is fully opaque at twice the threshold; with a 160 px
                        // threshold, height 160 gives alpha 0.5.
                        params.background.setAlpha(Math.min(1f, height / (float) (2 * getCollapseThreshold())));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    break;
                }
                // A tap toggles: a sheet that started closed (height 0) opens, any other
                // collapses.
                final boolean open = dragging ? middle.getHeight() >= getCollapseThreshold() : downHeight == 0;
                // A tap also reports a start, so the listener always gets a start before the
                // expand or collapse.
                if (!dragging) {
                    listener.onDragStarted();
                }
                tracking = false;
                dragging = false;
                if (open) {
                    listener.onExpanded();
                } else {
                    listener.onCollapsed();
                }
                break;
            // Other actions, ACTION_CANCEL among them, leave the flags as they are.
            default:
                break;
        }
    }

    public int getCollapseThreshold() {
        final View view = draggedView;
        // Example: 80 dp at density 2.0 gives 160 px.
        final float density = view != null ? view.getResources().getDisplayMetrics().density : 1;
        return (int) (COLLAPSE_THRESHOLD_DP * density);
    }

    /**
     * Forgets a drag under way.
     */
    public void reset() {
        tracking = false;
        dragging = false;
    }

    /**
     * The container becomes the one the sheet resizes.
     */
    public void release(ViewGroup container) {
        draggedView = container;
    }

    public void collapse(ViewGroup container) {
        setHeight(container, 0);
    }

    public void expand(ViewGroup container) {
        setHeight(container, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getDraggedView() {
        return draggedView;
    }

    private static void setHeight(View view, int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // The params object is changed in place and set again so the view lays itself out anew.
        params.height = height;
        view.setLayoutParams(params);
    }
}
