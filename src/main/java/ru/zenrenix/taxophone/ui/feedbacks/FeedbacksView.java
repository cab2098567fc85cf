/*
 * Shows the feedbacks screen's title as one TextView, the only child of a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.feedbacks;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import feedbacks.FeedbacksViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The feedbacks view: the screen's title.
 */
public class FeedbacksView extends FrameLayout implements FeedbacksViewContract {

    public FeedbacksView(Context context) {
        super(context);
        // The text comes from a string resource, so it follows the app's current locale.
        TextView title = new TextView(context);
        title.setText(R.string.feedbacks_title);
        addView(title);
    }
}
