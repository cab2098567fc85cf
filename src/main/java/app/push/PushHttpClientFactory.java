/*
 * Supplies the OkHttp builder for the push API, with a connection timeout taken from the base
 * factory and retries on connection failure. Header names, the algorithm value and the group key
 * value are read once, when the class is initialized. The active key is looked up again on every
 * request. A header-adding interceptor is registered before the retry, error and logging
 * interceptors.
 */
package app.push;

import vtm.VtmGroupManager;
import app.httplog.LoggingInterceptor;
import app.interceptors.ErrorInterceptor;
import app.interceptors.RetryInterceptor;
import app.network.BaseClientFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.api.zenrenix.helpers.TaxophoneApiParamsKeeper;

public class PushHttpClientFactory extends BaseClientFactory {

    /**
     * The static block below runs at class load and needs the application instance to exist by
     * then.
     */
    private static final String sKeyHeader;
    private static final String sRequestAlgoHeader;
    private static final String sRequestAlgoValue;
    private static final String sGroupKeyHeader;
    private static final String sGroupKeyValue;

    static {
        sKeyHeader = TaxophoneApiParamsKeeper.keyHeader();
        sRequestAlgoHeader = TaxophoneApiParamsKeeper.requestAlgHeader();
        sRequestAlgoValue = TaxophoneApiParamsKeeper.requestAlgHeaderValue();
        sGroupKeyHeader = TaxophoneApiParamsKeeper.groupKeyHeader();
        sGroupKeyValue = TaxophoneApplication.instance().getString(R.string.virtual_services_list_key);
    }

    // Adds the key, request algorithm and group key headers to every request
    private static Response addHeaders(Interceptor.Chain chain) throws IOException {
        // Reading the active group key per request means a group switch applies to later calls; a
        // null key is sent as an empty header value.
        String key = VtmGroupManager.getInstance().getActiveGroupKey();
        return chain.proceed(chain.request()
                .newBuilder()
                .addHeader(sKeyHeader, key == null ? "" : key)
                .addHeader(sRequestAlgoHeader, sRequestAlgoValue)
                .addHeader(sGroupKeyHeader, sGroupKeyValue)
                .build());
    }

    @Override
    public OkHttpClient.Builder createClientBuilder() {
        // OkHttp runs application interceptors in the order they were added, so the headers are
        // present before the retry, error and logging interceptors see the request.
        return new OkHttpClient.Builder()
                .connectTimeout(getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(chain -> addHeaders(chain))
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(new ErrorInterceptor())
                .addInterceptor(new LoggingInterceptor("PUSH_API"));
    }
}
