package ordershistory;

import ru.zenrenix.taxophone.ui.orders_history.OrdersHistoryActivity;

/**
 * Sets the orders history screen's presenter and view, which its component provides.
 */
public final class OrdersHistoryActivityFieldSetter {
    private OrdersHistoryActivityFieldSetter() {
    }

    public static void setFirstDependency(OrdersHistoryActivity activity, OrdersHistoryPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(OrdersHistoryActivity activity, OrdersHistoryViewContract view) {
        activity.view = view;
    }
}
