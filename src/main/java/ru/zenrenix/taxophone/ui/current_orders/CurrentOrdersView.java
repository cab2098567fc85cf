/*
 * Shows the user's current orders and the special transport bundles that have not ended, as one
 * list of text rows. showOrders first builds one row per order and then one row per running
 * bundle. It keeps the running bundles in the same order as their rows, so a tapped position can
 * be mapped back to the order or bundle it shows.
 */
package ru.zenrenix.taxophone.ui.current_orders;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import addresses.Address;

import orders.CurrentOrder;
import orders.OrdersViewContract;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder;
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivity;
import ru.zenrenix.taxophone.view.activities.SelectCrewActivity;

import transport.FamilyInviteSettings;

/**
 * The current orders view: the screen's title, the user's orders and the bundles of special transport that run; a
 * tap follows an order on the order screen, a bundle on the bundle screen.
 */
public class CurrentOrdersView extends LinearLayout implements OrdersViewContract {
    private final ListView list;

    /**
     * The vertical orientation puts the title above the list, in the order the two children are
     * added.
     */
    public CurrentOrdersView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.current_orders_title);
        addView(title);
        list = new ListView(context);
        // With an id, the ListView can save and restore its own state, such as the scroll
        // position, when the view is recreated.
        list.setId(R.id.current_orders_list);
        addView(list);
    }

    @Override
    public void showOrders(List<CurrentOrder> orders, Map<OrderBundle, List<SpecialTransportOrder>> bundles) {
        List<String> items = new ArrayList<>();
        for (CurrentOrder order : orders) {
            List<Address> stops = order.getAddresses();
            // Each row names the last stop. A null or empty address list gives an empty
            // destination.
            String to = stops == null || stops.isEmpty() ? "" : stops.get(stops.size() - 1).getName();
            items.add(getContext().getString(R.string.current_orders_item, to, order.getState()));
        }
        // Holds only the bundles that got a row, in the map's iteration order, so a row index
        // minus the order count indexes it.
        List<OrderBundle> running = new ArrayList<>();
        for (Map.Entry<OrderBundle, List<SpecialTransportOrder>> bundle : bundles.entrySet()) {
            if (!bundle.getKey().isEnded()) {
                int count = bundle.getValue().size();
                running.add(bundle.getKey());
                items.add(getContext().getString(R.string.bundles_history_item, bundle.getKey().getId(),
                        getResources().getQuantityString(R.plurals.special_transport_orders, count, count)));
            }
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Example: 2 orders and 3 bundles, one of them ended, give 4 rows, and a tap on row 3
            // maps to running.get(1).
            if (position < orders.size()) {
                // The order is stored before the screen opens, so the stored value is already set
                // when that screen starts.
                AppPreferences.getInstance().setRestoringOrder(orders.get(position));
                SelectCrewActivity.launch(getContext());
            } else {
                FamilyInviteSettings.getInstance().setCurrentBundleId(running.get(position - orders.size()).getId());
                BundlesStatusActivity.start(getContext());
            }
        });
    }
}
