/*
 * Shows the guides screen's title as a single TextView inside a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.guides;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import guides.GuidesViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The guides view: the screen's title.
 */
public class GuidesView extends FrameLayout implements GuidesViewContract {

    public GuidesView(Context context) {
        super(context);
        // The only child, placed at the frame's top-start corner by default params.
        TextView title = new TextView(context);
        title.setText(R.string.guides_title);
        addView(title);
    }
}
