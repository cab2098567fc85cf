package storage;

import prefs.PrefsStorage;

/**
 * The client's city and client id, kept in the app's preferences.
 */
public final class ClientStorage {

    private static final String KEY_CITY = "client_city";
    private static final String KEY_CLIENT_ID = "client_id";

    private ClientStorage() {
    }

    public static String getCity() {
        return PrefsStorage.getString(KEY_CITY);
    }

    public static void saveCity(String city) {
        PrefsStorage.putString(KEY_CITY, city);
    }

    /** The id is stored as an int (ClientInfoRepository.selectClient); -1 when none is. */
    public static String getClientId() {
        return String.valueOf(PrefsStorage.getInt(KEY_CLIENT_ID, -1));
    }

    public static void clearClientId() {
        PrefsStorage.remove(KEY_CLIENT_ID);
    }
}
