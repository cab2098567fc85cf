package services;

/**
 * The app-wide services and the settings they share.
 */
public class AppServices {

    private static AppServices instance;

    public static AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /** The format of a cost amount (one double). */
    public String getCostFormat() {
        return "%.2f";
    }
}
