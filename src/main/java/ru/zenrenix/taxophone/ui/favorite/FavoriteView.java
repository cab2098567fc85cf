/*
 * Shows the favorites screen's title as the single child of a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.favorite;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import favorite.FavoriteViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The favorites view: the screen's title.
 */
public class FavoriteView extends FrameLayout implements FavoriteViewContract {

    public FavoriteView(Context context) {
        super(context);
        // The title is the only content; the view holds nothing else and keeps no state.
        TextView title = new TextView(context);
        title.setText(R.string.favorite_title);
        addView(title);
    }
}
