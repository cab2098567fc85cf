package app.geocoder;

/**
 * The app's geocoder (AppComponentProvider fetches it as GeocodingProvider).
 * One instance for the app; the graph hands it to the targets that take it.
 */
public final class GeoCoder {
    private static final GeoCoder INSTANCE = new GeoCoder();

    public static GeoCoder getInstance() {
        return INSTANCE;
    }
}
