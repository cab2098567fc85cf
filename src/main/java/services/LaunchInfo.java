package services;

/**
 * How the app was opened: by the user, or from a message about an order.
 */
public class LaunchInfo {
    private boolean startedByOrder;

    /** The app was opened from a message about an order, so its screen goes back to the orders when done. */
    public boolean isStartedByOrder() {
        return startedByOrder;
    }

    public void setStartedByOrder(boolean startedByOrder) {
        this.startedByOrder = startedByOrder;
    }
}
