/*
 * Builds a Retrofit client for the push API service. The constructor builds an AppComponent with a
 * PushModule holding a PushHttpClientFactory and injects the OkHttpClient.Builder field.
 * createPushApi then builds a client from that builder, adds Gson conversion and sets a base URL
 * made from string resources.
 */
package app.push;

import android.content.Context;

import app.di.AppComponent;
import app.di.modules.PushModule;

import okhttp3.OkHttpClient;

import javax.inject.Inject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.push.PushApiService;

public class PushApiProvider {

    @Inject
    OkHttpClient.Builder clientBuilder;

    public PushApiProvider() {
        injectDependencies();
    }

    private String buildBaseUrl() {
        Context context = TaxophoneApplication.instance();
        // Produces "address:port/api/version/"; the trailing slash is needed because Retrofit
        // requires base URLs to end in one.
        return String.format("%1$s:%2$s/api/%3$s/",
                context.getString(R.string.push_address),
                context.getString(R.string.push_port),
                context.getString(R.string.push_api_version));
    }

    private void injectDependencies() {
        AppComponent.builder()
                .pushModule(new PushModule(new PushHttpClientFactory()))
                .build()
                .inject(this);
    }

    public PushApiService createPushApi() {
        // Each call builds a new OkHttpClient and Retrofit instance; callers must handle a null
        // result.
        if (clientBuilder != null) {
            return new Retrofit.Builder()
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(buildBaseUrl())
                    .build()
                    .create(PushApiService.class);
        } else {
            // No client builder was injected
            return null;
        }
    }
}
