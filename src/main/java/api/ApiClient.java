package api;

import io.reactivex.Completable;

import preferences.AppPreferences;

/**
 * Requests to the main API that the order screens make outside the order's own calls.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** Loads the followed order again. */
    public Completable requestUpdate() {
        return AppPreferences.getInstance().requestOrderUpdate();
    }
}
