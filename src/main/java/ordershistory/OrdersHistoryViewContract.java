package ordershistory;

/**
 * The view of the orders history screen, as its presenter sees it.
 */
public interface OrdersHistoryViewContract {
}
