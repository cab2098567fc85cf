package taxophoneapi;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

/**
 * Builds the main API's Retrofit service at the address of R.string.api_server.
 */
public class TaxophoneApiProvider {

    public TaxophoneApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(TaxophoneApplication.instance().getString(R.string.api_server))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TaxophoneApiService.class);
    }

    /** Runs the call on this thread; an answer other than 2xx throws. */
    public static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + call.request().url().encodedPath());
        }
        return response.body();
    }

    /**
     * The same service for the graph's legacy binding, which tolerates its absence.
     */
    public TaxophoneApiService getNullableApiService() {
        return getApiService();
    }
}
