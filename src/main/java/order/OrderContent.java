package order;

/**
 * What the order being made holds beyond its form; for now whether it may use the phone's location.
 */
public class OrderContent {
    private static OrderContent instance;

    private boolean locationEnabled;

    public static OrderContent getInstance() {
        if (instance == null) {
            instance = new OrderContent();
        }
        return instance;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }
}
