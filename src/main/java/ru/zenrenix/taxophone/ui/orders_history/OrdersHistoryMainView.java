/*
 * Shows the orders history screen's title as a single TextView, the only child of a FrameLayout.
 */
package ru.zenrenix.taxophone.ui.orders_history;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import ordershistory.OrdersHistoryViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The orders history view: the screen's title.
 */
public class OrdersHistoryMainView extends FrameLayout implements OrdersHistoryViewContract {

    public OrdersHistoryMainView(Context context) {
        super(context);
        // The string resource makes the title follow the app's current locale; nothing else is
        // drawn.
        TextView title = new TextView(context);
        title.setText(R.string.orders_history_title);
        addView(title);
    }
}
