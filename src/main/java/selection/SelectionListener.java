package selection;

/**
 * Told when the user picks one of the orders shown.
 */
public interface SelectionListener {
    void onOrderSelected(long orderId);

    /** A drag of the bottom sheet has started. */
    default void onDragStarted() {
    }

    /** The dragged bottom sheet ended collapsed. */
    default void onCollapsed() {
    }

    /** The dragged bottom sheet ended expanded. */
    default void onExpanded() {
    }
}
