package storage;

import android.content.Context;
import android.provider.Settings;

/**
 * The id of this device (the system's Android id).
 */
public class DeviceIdHelper {

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
