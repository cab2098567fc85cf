package preferences;

/**
 * The app's state around the order being made.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private boolean pendingSync;
    private boolean verified;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isVerified() {
        return verified;
    }
}
