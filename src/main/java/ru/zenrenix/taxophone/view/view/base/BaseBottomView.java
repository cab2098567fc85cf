package ru.zenrenix.taxophone.view.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Base of the content panels that screens place into their container; a panel adds its own layout.
 */
public class BaseBottomView extends FrameLayout {

    public BaseBottomView(Context context) {
        super(context);
    }

    public BaseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Brings the layout in line with the panel's state; a panel with nothing to bring keeps this empty.
     */
    public void updateLayoutForDisplayType() {
    }

    public boolean isViewAdded(int containerId, View view) {
        return ((ViewGroup) findViewById(containerId)).indexOfChild(view) >= 0;
    }

    /**
     * Adds the view after the container's other children.
     */
    public void addViewToContainer(int containerId, View view) {
        ((ViewGroup) findViewById(containerId)).addView(view);
    }

    /**
     * Makes the view the only content of the container, taking it from any earlier parent.
     */
    public void attachView(int containerId, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup container = findViewById(containerId);
        container.removeAllViews();
        container.addView(view);
    }

    protected void showSoftKeyboard(View view) {
        view.requestFocus();
        keyboard().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideSoftKeyboard(View view) {
        keyboard().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
