package orders;

/**
 * The order being made on the phone: when it should go and the time zone of its city.
 */
public class Order {

    /**
     * Hears every change of the order.
     */
    public interface Listener {
        void onOrderChanged(Order order);
    }

    private Listener listener;
    /** Milliseconds since the epoch; 0 for "as soon as possible". */
    private long time;
    private String timezoneId;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A pre-order: it has a time of its own.
     */
    public boolean isPreliminary() {
        return time > 0;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        notifyChanged();
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onOrderChanged(this);
        }
    }
}
