/*
 * Shows the funds filling screen's title as one TextView, the only child of a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.funds_filling;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import fundsfilling.FundsFillingViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The funds filling view: the screen's title.
 */
public class FundsFillingView extends FrameLayout implements FundsFillingViewContract {

    public FundsFillingView(Context context) {
        super(context);
        // The title is added as a child with default params, so it sits at the frame's top-start
        // corner.
        TextView title = new TextView(context);
        title.setText(R.string.funds_filling_title);
        addView(title);
    }
}
