package taxophoneapi;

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
}
