package config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The service's settings ("customization") from the main API, read by key. A key the server did not
 * send reads as null, 0 or false.
 */
public class RemoteConfig {

    private static RemoteConfig instance;

    private final Map<String, JsonElement> values = new HashMap<>();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public f8.b_2 loadCustomization() {
        return f8.b_2.p(() -> {
            Response<JsonObject> response = new TaxophoneApiProvider().getApiService().customization().execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for customization");
            }
            synchronized (values) {
                values.clear();
                response.body().entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue()));
            }
        });
    }

    private JsonElement get(String key) {
        synchronized (values) {
            JsonElement value = values.get(key);
            return value == null || value.isJsonNull() ? null : value;
        }
    }

    public String getString(String key) {
        JsonElement value = get(key);
        return value == null ? null : value.getAsString();
    }

    public double getDouble(String key) {
        JsonElement value = get(key);
        return value == null ? 0 : value.getAsDouble();
    }

    public long getLong(String key) {
        JsonElement value = get(key);
        return value == null ? 0 : value.getAsLong();
    }

    public boolean getBoolean(String key) {
        JsonElement value = get(key);
        return value != null && value.getAsBoolean();
    }
}
