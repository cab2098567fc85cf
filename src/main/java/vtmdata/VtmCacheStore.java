package vtmdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;

/**
 * The last service-groups config loaded, kept on the phone for when the server can't be reached.
 */
public class VtmCacheStore {
    private static final Gson GSON = new Gson();

    public static void save(VtmGroupInfo info, String key) {
        preferences().edit().putString(key, GSON.toJson(info)).apply();
    }

    /** Returns null when nothing was saved under the key. */
    public static VtmGroupInfo load(String key) {
        String json = preferences().getString(key, null);
        return json == null ? null : GSON.fromJson(json, VtmGroupInfo.class);
    }

    private static SharedPreferences preferences() {
        return TaxophoneApplication.instance().getSharedPreferences("vtm_cache", Context.MODE_PRIVATE);
    }
}
