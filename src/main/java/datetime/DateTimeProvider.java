package datetime;

import java.util.TimeZone;

import orders.Order;
import preferences.AppPreferences;

/**
 * The phone's clock and time zone, set against the order's time.
 */
public class DateTimeProvider {

    private static DateTimeProvider instance;

    public static synchronized DateTimeProvider getInstance() {
        if (instance == null) {
            instance = new DateTimeProvider();
        }
        return instance;
    }

    /**
     * A pre-order whose time has passed.
     */
    public boolean isOrderInPast() {
        Order order = AppPreferences.getInstance().getOrder();
        return order != null && order.isPreliminary() && order.getTime() < System.currentTimeMillis();
    }

    /**
     * The id of the phone's time zone, as "Europe/Moscow".
     */
    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
