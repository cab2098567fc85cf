package ru.zenrenix.taxophone.ui.current_orders;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import orders.OrdersViewContract;
import ru.zenrenix.taxophone.R;

/**
 * The current orders view: the screen's title.
 */
public class CurrentOrdersView extends FrameLayout implements OrdersViewContract {

    public CurrentOrdersView(Context context) {
        super(context);
        TextView title = new TextView(context);
        title.setText(R.string.current_orders_title);
        addView(title);
    }
}
