package app.trip;

/**
 * The app's time store (AppComponentProvider fetches it as TimeProvider).
 * One instance for the app; the graph hands it to the targets that take it.
 */
public final class TripStore {
    private static final TripStore INSTANCE = new TripStore();

    public static TripStore getInstance() {
        return INSTANCE;
    }
}
