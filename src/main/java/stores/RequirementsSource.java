/*
 * Fetches the offered requirements with a blocking call on the calling thread. An answer other
 * than 2xx throws an IOException naming the HTTP code; otherwise the parsed body is returned,
 * which Retrofit leaves null for an empty body.
 */
package stores;

import java.io.IOException;

import retrofit2.Response;
import ru.zenrenix.taxophone.provider.requirements_provider.models.RequirementsSnapshot;
import taxophoneapi.TaxophoneApiProvider;

/**
 * Loads the requirements the service offers from the main API.
 */
public final class RequirementsSource {

    private RequirementsSource() {
    }

    public static RequirementsSnapshot load() throws Exception {
        Response<RequirementsSnapshot> response = new TaxophoneApiProvider().getApiService().requirements().execute();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for requirements");
        }
        return response.body();
    }
}
