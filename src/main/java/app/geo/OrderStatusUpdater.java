package app.geo;

import preferences.AppPreferences;

/**
 * Keeps the app's knowledge of the followed order while no order screen is open; it stops when the user
 * leaves the order.
 */
public class OrderStatusUpdater {
    private static final OrderStatusUpdater INSTANCE = new OrderStatusUpdater();

    public static OrderStatusUpdater getInstance() {
        return INSTANCE;
    }

    public void stop() {
        AppPreferences.getInstance().resetRestoredOrder();
    }
}
