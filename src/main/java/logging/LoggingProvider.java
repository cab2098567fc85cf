package logging;

import android.util.Log;

/**
 * The app's log: each line is tagged with the class that writes it.
 */
public class LoggingProvider {
    private static final LoggingProvider INSTANCE = new LoggingProvider();

    public static LoggingProvider getInstance() {
        return INSTANCE;
    }

    public void log(Class<?> source, String tag, String message) {
        Log.i(source.getSimpleName(), tag + ": " + message);
    }

    public void logDebug(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }

    public void logError(Throwable error) {
        Log.e(LoggingProvider.class.getSimpleName(), String.valueOf(error.getMessage()), error);
    }
}
