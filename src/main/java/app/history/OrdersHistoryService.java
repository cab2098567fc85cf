package app.history;

/**
 * The app's order history store (AppComponentProvider fetches it as OrderHistoryProvider).
 * One instance for the app; the graph hands it to the targets that take it.
 */
public final class OrdersHistoryService {
    private static final OrdersHistoryService INSTANCE = new OrdersHistoryService();

    public static OrdersHistoryService getInstance() {
        return INSTANCE;
    }
}
