/*
 * Keeps one private preferences file behind static typed getters and setters, each of which opens
 * the file through the application object. Every write goes through apply, so it returns before
 * the value reaches disk, while later reads in the same process already see it.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Static access to the app's shared preferences. A missing string reads as "", and a string set
 * is handed out as a copy that the caller may change.
 */
public final class PrefsStorage {

    private static final String FILE = "taxophone_prefs";

    private PrefsStorage() {
    }

    /**
     * This call fails while the application's instance is unset, and onCreate sets that instance
     * first.
     */
    private static SharedPreferences prefs() {
        return TaxophoneApplication.instance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putStringSet(String key, Set<String> values) {
        // The stored set is a copy, so later changes to the caller's set do not reach the
        // preferences.
        prefs().edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public static Set<String> getStringSet(String key) {
        // An absent key gives null here, not an empty set, unlike getString's empty string.
        Set<String> values = prefs().getStringSet(key, null);
        return values == null ? null : new HashSet<>(values);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
