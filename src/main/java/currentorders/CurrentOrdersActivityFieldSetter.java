package currentorders;

import orders.OrdersPresenter;
import orders.OrdersViewContract;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;

/**
 * Sets the current orders screen's presenter and view, which its component provides.
 */
public final class CurrentOrdersActivityFieldSetter {
    private CurrentOrdersActivityFieldSetter() {
    }

    public static void setFirstDependency(CurrentOrdersActivity activity, OrdersPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(CurrentOrdersActivity activity, OrdersViewContract view) {
        activity.view = view;
    }
}
