/*
 * Each getService call builds a new Retrofit instance, using the base URL read from the
 * application's string resource and Gson to convert bodies, and returns its YandexApiService
 * implementation.
 */
package yandexapi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.yandex.YandexApiService;

/**
 * Builds the Yandex maps API's Retrofit service at the address of R.string.yandex_api_url.
 */
public class YandexApiProvider {

    public YandexApiService getService() {
        return new Retrofit.Builder()
                .baseUrl(TaxophoneApplication.instance().getString(R.string.yandex_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(YandexApiService.class);
    }
}
