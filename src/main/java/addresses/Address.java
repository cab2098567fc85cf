package addresses;

/**
 * A point of the order: where it lies on the map, its house number and its entrance.
 */
public class Address {

    private final String house;
    private String entrance;
    private final double lat;
    private final double lon;

    public Address(String house, String entrance, double lat, double lon) {
        this.house = house;
        this.entrance = entrance;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Found on the map: it has coordinates.
     */
    public boolean isLocated() {
        return lat != 0 || lon != 0;
    }

    public boolean hasHouse() {
        return house != null && !house.trim().isEmpty();
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
