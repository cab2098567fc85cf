package location;

import android.location.Location;

import models.OrderInfo;

/**
 * The user's last known location, and the route's end point it is followed towards.
 */
public class LocationProvider {

    private static LocationProvider instance;

    private Location location;
    private OrderInfo destination;

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    /** Null until a location is known. */
    public Location getLastLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** Forgets the location, as at a sign-out. */
    public void clear() {
        location = null;
    }

    /**
     * Nothing follows the device's location in this build, so there are no updates to stop.
     */
    public void stopUpdates() {
    }

    public void setDestination(OrderInfo destination) {
        this.destination = destination;
    }
}
