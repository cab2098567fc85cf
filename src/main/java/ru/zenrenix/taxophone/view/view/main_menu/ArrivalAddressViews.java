package ru.zenrenix.taxophone.view.view.main_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The rows of the order's arrival addresses.
 */
public class ArrivalAddressViews extends LinearLayout {

    public ArrivalAddressViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows every row before the group fades in, so none stays hidden from an earlier collapse.
     */
    public void prepareForShow() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }
}
