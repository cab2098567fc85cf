package vtmdata;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.vtm_group_provider.models.VtmGroupInfo;
import vtm.VtmGroupManager;

/**
 * Asks the server for the service-groups config of the app's list key.
 */
public class VtmRequests {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    /** Loads the config; a refused request fails with {@link VtmGroupManager.VtmLoadException}. */
    public static VtmGroupInfo fetchGroupInfo() throws IOException {
        TaxophoneApplication app = TaxophoneApplication.instance();
        HttpUrl url = HttpUrl.get(app.getString(R.string.api_server)).newBuilder()
                .addPathSegments("vtm/groups")
                .addQueryParameter("list", app.getString(R.string.virtual_services_list_key))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new VtmGroupManager.VtmLoadException();
            }
            return GSON.fromJson(response.body().charStream(), VtmGroupInfo.class);
        }
    }

    /** Whether the config holds any group; loaded again when forced or not loaded yet. */
    public static Boolean requestGroups(boolean force) throws IOException {
        VtmGroupInfo info = force ? null : VtmCache.get();
        if (info == null) {
            info = fetchGroupInfo();
            VtmCache.store(info);
        }
        return info.getGroups() != null && !info.getGroups().isEmpty();
    }
}
