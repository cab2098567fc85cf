package config;

import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Single;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The configuration the server keeps for the signed-in user: the service's news items.
 */
public class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    private List<JsonObject> items;

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    /** Called after a sign-in: the items of the user before go, and the next load brings the new user's. */
    public void reload() {
        reset();
    }

    /** Loads the news items from the main API and keeps them. */
    public Single<List<JsonObject>> loadItems() {
        return Single.fromCallable(() -> {
            List<JsonObject> loaded = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().news());
            synchronized (this) {
                items = loaded;
            }
            return loaded;
        });
    }

    /** Forgets the items, as at a sign-out. */
    public synchronized void reset() {
        items = null;
    }

    /** The texts typed in the chat go to the driver as they are typed (off: only when sent). */
    public boolean isEnabled() {
        return false;
    }
}
