package app.database;

/**
 * The app's guides store (AppComponentProvider fetches it as GuidesProvider).
 * One instance for the app; the graph hands it to the targets that take it.
 */
public final class AppDatabase {
    private static final AppDatabase INSTANCE = new AppDatabase();

    public static AppDatabase getInstance() {
        return INSTANCE;
    }
}
