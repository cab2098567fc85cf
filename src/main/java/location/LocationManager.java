package location;

import android.location.Location;

import addresses.Address;
import addresses.AddressList;
import config.RemoteConfig;
import preferences.AppPreferences;

/**
 * Where the order's pickup lies against the area the service works in (its centre and radius in
 * metres, from the service's settings).
 */
public class LocationManager {

    private static LocationManager instance;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Whether the pickup lies within the service's radius; whenUnknown when the service names no
     * radius or the pickup is not on the map.
     */
    public boolean isInRadius(boolean whenUnknown) {
        RemoteConfig config = RemoteConfig.getInstance();
        double radius = config.getDouble("service_radius");
        AddressList addresses = AppPreferences.getInstance().getAddressList();
        if (radius <= 0 || addresses == null || addresses.isEmpty() || !addresses.get(0).isLocated()) {
            return whenUnknown;
        }
        Address pickup = addresses.get(0);
        float[] distance = new float[1];
        Location.distanceBetween(config.getDouble("service_center_lat"), config.getDouble("service_center_lon"),
                pickup.getLat(), pickup.getLon(), distance);
        return distance[0] <= radius;
    }
}
