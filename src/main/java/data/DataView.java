/*
 * Builds its content in code: one TextView showing the data title string, added as the frame's
 * only child.
 */
package data;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;

/**
 * The data view: the screen's title.
 */
public class DataView extends FrameLayout {

    public DataView(Context context) {
        super(context);
        TextView title = new TextView(context);
        title.setText(R.string.data_title);
        addView(title);
    }
}
