/*
 * Keeps the service's customization settings from the main API in memory and reads them by key.
 * loadCustomization fetches the whole object, replaces every stored value and marks the state
 * NETWORK_VALID; the typed getters then read single values. The values map is also the lock for
 * both the map and the state, so a reader never sees a half-replaced set. clear forgets both, so
 * the next sync loads again.
 */
package config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cache.CacheStatus;
import events.UpdateParams;
import retrofit2.Response;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The service's settings ("customization") from the main API, read by key. A key the server did not
 * send reads as null, 0 or false.
 */
public class RemoteConfig {

    private static RemoteConfig instance;

    private final Map<String, JsonElement> values = new HashMap<>();
    private CacheStatus.State state;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public Completable loadCustomization() {
        return Completable.fromAction(() -> {
            // Runs blocking inside the Completable; the scheduler the subscriber picks decides the
            // thread.
            Response<JsonObject> response = new TaxophoneApiProvider().getApiService().customization().execute();
            if (!response.isSuccessful()) {
                // A failed reply leaves the old values and state untouched, so readers keep the
                // last good settings.
                throw new IOException("HTTP " + response.code() + " for customization");
            }
            synchronized (values) {
                // Cleared before filling, so keys the server dropped since the last load read as
                // missing.
                values.clear();
                response.body().entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue()));
                state = CacheStatus.State.NETWORK_VALID;
            }
        });
    }

    /** Settings never loaded, or kept in another state than the sync asks for, are loaded. */
    public static boolean shouldUpdate(CacheStatus.State state, UpdateParams params) {
        // A kept NETWORK_VALID against a sync asking for NETWORK_VALID gives false; any other
        // asked state, or no kept state, gives true.
        return state == null || state != params.getNetworkState();
    }

    public CacheStatus.State getState() {
        synchronized (values) {
            return state;
        }
    }

    public void setState(CacheStatus.State state) {
        synchronized (values) {
            this.state = state;
        }
    }

    /** Forgets the settings: the next sync loads them again. */
    public void clear() {
        synchronized (values) {
            values.clear();
            state = null;
        }
    }

    private JsonElement get(String key) {
        synchronized (values) {
            JsonElement value = values.get(key);
            // A JSON null counts as missing, so the getters return their defaults instead of
            // calling getAs methods on it.
            return value == null || value.isJsonNull() ? null : value;
        }
    }

    public String getString(String key) {
        JsonElement value = get(key);
        return value == null ? null : value.getAsString();
    }

    public double getDouble(String key) {
        JsonElement value = get(key);
        // Only a missing or null key gives 0; a value Gson cannot read as a number throws from
        // this getter.
        return value == null ? 0 : value.getAsDouble();
    }

    public long getLong(String key) {
        JsonElement value = get(key);
        return value == null ? 0 : value.getAsLong();
    }

    public int getInt(String key) {
        JsonElement value = get(key);
        return value == null ? 0 : value.getAsInt();
    }

    public boolean getBoolean(String key) {
        JsonElement value = get(key);
        // Short-circuits, so a missing key gives false without calling getAsBoolean.
        return value != null && value.getAsBoolean();
    }
}
