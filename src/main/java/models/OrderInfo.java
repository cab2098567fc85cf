/*
 * Stores one latitude and longitude pair behind plain getters and setters, and isValid tests both
 * against NaN.
 */
package models;

/**
 * A point on the map; valid once both coordinates are set.
 */
public class OrderInfo {
    /**
     * NaN means unset; 0.0 counts as a real coordinate, and setting NaN again makes the point
     * invalid.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isValid() {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }
}
