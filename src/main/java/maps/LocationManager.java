package maps;

/**
 * The map provider in use. Only the plain map stand-in is built in.
 */
public class LocationManager {

    /** The kinds of map; the vector map keeps its objects when the markers change. */
    public enum MapType {
        PLAIN,
        DOUBLE_GIS_VECTOR
    }

    private static final LocationManager INSTANCE = new LocationManager();

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public MapType getMapType() {
        return MapType.PLAIN;
    }
}
