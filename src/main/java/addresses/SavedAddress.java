package addresses;

/**
 * An address the user saved, as the saved-addresses list and the client's favourites hold it.
 */
public class SavedAddress {

    private final String name;
    private final String address;
    private final double lat;
    private final double lon;

    public SavedAddress(String name, String address, double lat, double lon) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
