package app.authdata;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.session.SessionStore;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.auth_provider.internal.PhoneFormatter;
import ru.zenrenix.taxophone.provider.auth_provider.internal.StatusStore;

/**
 * Flags of the sign-in state and the checks of typed values. The app signs in by a phone number and an
 * SMS code; it has no demo, premium, locked or expiring mode and no blocking of its own.
 */
public final class AuthFlags {
    private AuthFlags() {
    }

    /** The app's version code; a saved code that differs from it tells that the app was updated. */
    public static int getCode() {
        TaxophoneApplication app = TaxophoneApplication.instance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(TaxophoneApplication.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDebugMode() {
        return (TaxophoneApplication.instance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A full number: 11 digits, such as +7 (912) 345-67-89. */
    public static boolean isValidPhone(String phone) {
        return new PhoneFormatter().normalizePhone(phone).length() == 11;
    }

    /** The SMS code has exactly four digits. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{4}");
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(AuthStorage.getSavedLogin());
    }

    public static boolean isCompleted() {
        return !TextUtils.isEmpty(AuthStorage.getStoredPhone()) && !TextUtils.isEmpty(AuthStorage.getStoredName());
    }

    public static boolean isVerified() {
        return new StatusStore().isVerified();
    }

    public static boolean isSessionEnabled() {
        return SessionStore.getCurrent() != null;
    }

    public static boolean isAuthEnabled() {
        return true;
    }

    public static boolean isPhoneAuthRequired() {
        return true;
    }

    public static boolean isFirebaseAuthRequired() {
        return false;
    }

    public static boolean isExpired() {
        return false;
    }

    public static boolean isDemo() {
        return false;
    }

    public static boolean isPremium() {
        return false;
    }

    public static boolean isLocked() {
        return false;
    }

    public static boolean isBlocked() {
        return false;
    }
}
