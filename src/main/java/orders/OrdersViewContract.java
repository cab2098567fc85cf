package orders;

import java.util.List;

/**
 * The view of the current orders screen, as its presenter sees it.
 */
public interface OrdersViewContract {

    /** The user's orders that are not over. */
    void showOrders(List<CurrentOrder> orders);
}
