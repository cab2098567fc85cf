/*
 * Shows the news screen's title as one TextView in a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.news;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import news.NewsViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The news view: the screen's title.
 */
public class NewsView extends FrameLayout implements NewsViewContract {

    public NewsView(Context context) {
        super(context);
        // The title is the only child, so it sits at the frame's top-start corner.
        TextView title = new TextView(context);
        title.setText(R.string.news_title);
        addView(title);
    }
}
