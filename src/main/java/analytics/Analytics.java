package analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's analytics. No analytics service is bundled, so each event goes to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void trackScreen(Activity activity, String screenName, Class<?> screenClass, Bundle params) {
        Log.i(TAG, "screen " + screenName + " (" + screenClass.getSimpleName() + ") " + params);
    }

    /** The user's pick of a service (its id) when a data sync starts for it. */
    public void logSelectedService(int serviceId, String name) {
        Log.i(TAG, "service " + serviceId + " selected: " + name);
    }

    public void logEvent(String event, Bundle params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    /** The user signed out: later events are no longer theirs. */
    public void resetUser() {
        Log.i(TAG, "user reset");
    }

    public void reportOrderCancelled() {
        logEvent("order_cancelled", new Bundle());
    }

    public void trackCrewSelection() {
        logEvent("crew_selected", new Bundle());
    }

    public void trackOrderClosed() {
        logEvent("order_closed", new Bundle());
    }

    /** The events logged so far are sent: with the log, each is written at once, so nothing waits. */
    public void flush() {
    }

    public void send() {
        flush();
    }
}
