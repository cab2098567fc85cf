/*
 * Builds a 2GIS API Retrofit service whose JSON bodies Gson converts.
 */
package doublegisapi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.double_gis.DoubleGisApiService;

/**
 * Builds the 2GIS API's Retrofit service at the address of R.string.double_gis_api_url.
 */
public class DoubleGisApiProvider {

    public DoubleGisApiService getService() {
        // Each call creates a new Retrofit instance. Retrofit rejects a base URL that does not end
        // in a slash, so the string resource must end with one.
        return new Retrofit.Builder()
                .baseUrl(TaxophoneApplication.instance().getString(R.string.double_gis_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DoubleGisApiService.class);
    }
}
