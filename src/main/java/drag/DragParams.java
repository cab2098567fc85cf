package drag;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The parts of a bottom sheet and the touch event that drags it.
 */
public class DragParams {
    public ViewGroup root;
    public ViewGroup draggable;
    public ViewGroup top;
    public ViewGroup middle;
    public ViewGroup bottom;
    public View background;
    public MotionEvent event;
}
