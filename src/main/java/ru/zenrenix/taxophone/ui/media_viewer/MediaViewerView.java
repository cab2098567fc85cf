/*
 * Shows the media viewer screen's title as the single TextView of a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.media_viewer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import mediaviewer.MediaViewerViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The media viewer view: the screen's title.
 */
public class MediaViewerView extends FrameLayout implements MediaViewerViewContract {

    public MediaViewerView(Context context) {
        super(context);
        // The text is read from a string resource, so it follows the current locale.
        TextView title = new TextView(context);
        title.setText(R.string.media_viewer_title);
        addView(title);
    }
}
