package ru.zenrenix.taxophone.ui.current_orders;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import addresses.Address;

import orders.CurrentOrder;
import orders.OrdersViewContract;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.SelectCrewActivity;

/**
 * The current orders view: the screen's title and the user's orders; a tap follows the order on the order screen.
 */
public class CurrentOrdersView extends LinearLayout implements OrdersViewContract {
    private final ListView list;

    public CurrentOrdersView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.current_orders_title);
        addView(title);
        list = new ListView(context);
        list.setId(R.id.current_orders_list);
        addView(list);
    }

    @Override
    public void showOrders(List<CurrentOrder> orders) {
        List<String> items = new ArrayList<>();
        for (CurrentOrder order : orders) {
            List<Address> stops = order.getAddresses();
            String to = stops == null || stops.isEmpty() ? "" : stops.get(stops.size() - 1).getName();
            items.add(getContext().getString(R.string.current_orders_item, to, order.getState()));
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AppPreferences.getInstance().setRestoringOrder(orders.get(position));
            SelectCrewActivity.launch(getContext());
        });
    }
}
