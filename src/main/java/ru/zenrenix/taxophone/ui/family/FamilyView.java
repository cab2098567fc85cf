/*
 * Shows the family screen's title as a single TextView inside a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.family;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import family.FamilyViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The family view: the screen's title.
 */
public class FamilyView extends FrameLayout implements FamilyViewContract {

    public FamilyView(Context context) {
        super(context);
        // As the only child with default layout params, the title sits at the frame's top-start
        // corner.
        TextView title = new TextView(context);
        title.setText(R.string.family_title);
        addView(title);
    }
}
