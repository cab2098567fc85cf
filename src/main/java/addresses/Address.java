package addresses;

/**
 * A point of the order: its street and house number, where it lies on the map, and its entrance.
 */
public class Address {

    private String street;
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

    public Address(String street, String house, String entrance, double lat, double lon) {
        this(house, entrance, lat, lon);
        this.street = street;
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

    /** Neither a street nor a house was given. */
    public boolean isEmpty() {
        return (street == null || street.trim().isEmpty()) && !hasHouse();
    }

    /** The address as it is shown, for example "Lenina 10". */
    public String getName() {
        String name = street != null ? street.trim() : "";
        if (hasHouse()) {
            name = name.isEmpty() ? house.trim() : name + " " + house.trim();
        }
        return name;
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
