/*
 * Reads and writes the account fields in the private shared preferences file named auth, each
 * under its own key. Writes use apply, so the value is visible to reads at once and reaches the
 * disk later. A value never saved reads back as null, or as 0 for the code.
 */
package app.authdata;

import android.content.Context;
import android.content.SharedPreferences;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * The signed-in account kept on the device. The saved login is the account's password token that the
 * server hands out on sign-in, so clearing the password signs the user out.
 */
public final class AuthStorage {
    private static final String PHONE = "phone";
    /**
     * saveLogin, getSavedLogin and clearPassword all use this key, so the login and the password
     * entry are the same value.
     */
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String CODE = "code";

    private AuthStorage() {
    }

    /**
     * Looked up on every call from the application instance, which must therefore exist before any
     * read or write.
     */
    private static SharedPreferences prefs() {
        return TaxophoneApplication.instance().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    /**
     * Both values go into one edit, so they are applied together.
     */
    public static void saveAccount(String phone, String name) {
        prefs().edit().putString(PHONE, phone).putString(NAME, name).apply();
    }

    public static void saveLogin(String login) {
        prefs().edit().putString(PASSWORD, login).apply();
    }

    public static String getSavedLogin() {
        return prefs().getString(PASSWORD, null);
    }

    public static String getStoredPhone() {
        return prefs().getString(PHONE, null);
    }

    public static String getStoredEmail() {
        return prefs().getString(EMAIL, null);
    }

    public static String getStoredName() {
        return prefs().getString(NAME, null);
    }

    public static void clearPhone() {
        prefs().edit().remove(PHONE).apply();
    }

    public static void clearPassword() {
        prefs().edit().remove(PASSWORD).apply();
    }

    public static void clearEmail() {
        prefs().edit().remove(EMAIL).apply();
    }

    public static void clearName() {
        prefs().edit().remove(NAME).apply();
    }

    public static void saveCode(int code) {
        prefs().edit().putInt(CODE, code).apply();
    }

    public static int getSavedCode() {
        return prefs().getInt(CODE, 0);
    }
}
