package ai;

import com.google.gson.JsonObject;

import java.util.Date;

import f8.t_2;
import taxophoneapi.TaxophoneApiProvider;

/**
 * The server's clock, for times the app shows or sends in the server's terms.
 */
public class AiProvider {

    private static AiProvider instance;

    public static synchronized AiProvider getInstance() {
        if (instance == null) {
            instance = new AiProvider();
        }
        return instance;
    }

    /** The server's current time ("time", in ms) from the main API. */
    public t_2<Date> loadServerDate() {
        return t_2.o(() -> {
            JsonObject answer = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().time());
            return new Date(answer.get("time").getAsLong());
        });
    }
}
