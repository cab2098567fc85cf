package app.tariff;

/**
 * The app's media content store (AppComponentProvider fetches it as MediaContentProvider).
 * One instance for the app; the graph hands it to the targets that take it.
 */
public final class TariffRepository {
    private static final TariffRepository INSTANCE = new TariffRepository();

    public static TariffRepository getInstance() {
        return INSTANCE;
    }
}
