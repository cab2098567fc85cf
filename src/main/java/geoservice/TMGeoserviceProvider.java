/*
 * Makes the geoservice Retrofit API service. The constructor builds an AppComponent around a
 * GeoserviceHttpClient builder provider and injects into this object. getService then builds the
 * client from the injected builder, using a Gson converter and a base URL from a string resource.
 */
package geoservice;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.tmgeoservice.TMGeoserviceApiService;

import app.di.AppComponent;

import app.di.modules.OkHttpClientBuilderProvider;

public class TMGeoserviceProvider {
    /**
     * Stays null unless injection sets it, and then getService returns null.
     */
    OkHttpClient.Builder client;

    private String getGeoserviceUrl() {
        return TaxophoneApplication.instance().getResources().getString(R.string.tm_geoservice_url);
    }

    private void injectDependencies() {
        OkHttpClientBuilderProvider clientBuilderProvider = new OkHttpClientBuilderProvider(new GeoserviceHttpClient());
        AppComponent.builder().okHttpClientBuilderProvider(clientBuilderProvider).build().inject(this);
    }

    /**
     * Builds a new client and Retrofit instance on every call.
     */
    public TMGeoserviceApiService getService() {
        if (client == null) return null;

        Retrofit retrofit = new Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getGeoserviceUrl())
                .build();
        return retrofit.create(TMGeoserviceApiService.class);
    }

    public TMGeoserviceProvider() {
        injectDependencies();
    }
}
