package vtmdata;

import android.content.Context;
import android.content.SharedPreferences;

import groups.EventMessage;
import groups.VtmGroup;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * The user's picks, kept on the phone: the service and the group (the VTM) in use.
 */
public class VtmStorage {
    private static final String SERVICE_ID = "service_id";
    private static final String GROUP_KEY = "group_key";
    private static final String GROUP_NAME = "group_name";

    /** A service has been picked. */
    public static boolean isSupported() {
        return preferences().contains(SERVICE_ID);
    }

    /** A group has been picked. */
    public static boolean isEnabled() {
        return preferences().contains(GROUP_KEY);
    }

    public static String getName() {
        return preferences().getString(GROUP_NAME, null);
    }

    public static String getCode() {
        return preferences().getString(GROUP_KEY, null);
    }

    public static void selectService(EventMessage service) {
        preferences().edit().putInt(SERVICE_ID, service.getId()).apply();
    }

    public static void selectGroup(VtmGroup group) {
        preferences().edit().putString(GROUP_KEY, group.getKey()).putString(GROUP_NAME, group.getName()).apply();
    }

    /** Forgets the group in use; the service stays picked. */
    public static void resetSession() {
        preferences().edit().remove(GROUP_KEY).remove(GROUP_NAME).apply();
    }

    /** Forgets every pick. */
    public static void clearSession() {
        preferences().edit().clear().apply();
    }

    private static SharedPreferences preferences() {
        return TaxophoneApplication.instance().getSharedPreferences("vtm_storage", Context.MODE_PRIVATE);
    }
}
