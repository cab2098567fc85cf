package ru.zenrenix.taxophone.view.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container that can take the touches meant for its children, so that its touch listener decides where
 * they go (drag the sheet, or hand them to a child).
 */
public class InterceptableFrameLayout extends FrameLayout {
    private boolean interceptable;

    public InterceptableFrameLayout(Context context) {
        super(context);
    }

    public InterceptableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptable(boolean interceptable) {
        this.interceptable = interceptable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptable || super.onInterceptTouchEvent(event);
    }
}
