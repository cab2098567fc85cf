package location;

import android.location.Location;

/**
 * The user's last known location.
 */
public class LocationProvider {

    private static LocationProvider instance;

    private Location location;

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
}
