package orders;

/**
 * The view of the current orders screen, as its presenter sees it.
 */
public interface OrdersViewContract {
}
