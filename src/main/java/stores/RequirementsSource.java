package stores;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.requirements_provider.models.RequirementsSnapshot;

/**
 * Loads the requirements the service offers from the main API.
 */
public final class RequirementsSource {

    interface Service {
        @GET("requirements")
        Call<RequirementsSnapshot> load();
    }

    private RequirementsSource() {
    }

    public static RequirementsSnapshot load() throws Exception {
        Service service = new Retrofit.Builder()
                .baseUrl(TaxophoneApplication.instance().getString(R.string.api_server))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
        Response<RequirementsSnapshot> response = service.load().execute();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for requirements");
        }
        return response.body();
    }
}
