package selection;

/**
 * Told when the user picks one of the orders shown.
 */
public interface SelectionListener {
    void onOrderSelected(long orderId);
}
