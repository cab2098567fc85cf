/*
 * Configures the OkHttp client builder for geocoder requests. It applies one timeout to connect,
 * write and read, hostname checks through the platform default verifier, and retries on connection
 * failure. It adds three interceptors in order: the header adder, RequestInterceptor and an
 * ApiTracker tagged "geocoder_api". Because the header adder is added first, the interceptors
 * after it see the added headers.
 */
package geoservice;

import network.HttpClientCreator;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import interceptors.RequestInterceptor;

import tracking.ApiTracker;

import vtm.VtmGroupManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import ru.zenrenix.taxophone.api.zenrenix.helpers.TaxophoneApiParamsKeeper;

public class GeoserviceHttpClient extends HttpClientCreator {
    /**
     * The header names and the client type value are read once, when the class loads.
     */
    private static final String apiKeyHeader = TaxophoneApiParamsKeeper.keyHeader();
    private static final String clientTypeIdHeader = TaxophoneApiParamsKeeper.clientTypeIdHeader();
    private static final String clientTypeValue = TaxophoneApiParamsKeeper.clientTypeTaxophoneValue();

    @Override
    public OkHttpClient.Builder createClient() {
        long timeout = getTimeout();
        ApiTracker apiTracker = new ApiTracker("geocoder_api");

        HostnameVerifier verifier = (hostname, sslSession) -> verifyHost(hostname, sslSession);

        // Returns the unbuilt builder, so the caller can still change it before calling build.
        return new OkHttpClient.Builder()
                .hostnameVerifier(verifier)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(chain -> addClientHeaders(chain))
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(apiTracker);
    }

    private static boolean verifyHost(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    // Adds the API key, client type and JSON content type headers to every request
    private static Response addClientHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String auth = VtmGroupManager.getInstance().getActiveGroupKey();
        // A null group key becomes an empty string, so the header is still sent.
        String key = auth != null ? auth : "";
        // addHeader appends, so any header of the same name already on the request is kept
        // alongside.
        Request build = request.newBuilder()
                .addHeader(apiKeyHeader, key)
                .addHeader(clientTypeIdHeader, clientTypeValue)
                .addHeader("Content-Type", "application/json")
                .build();
        return chain.proceed(build);
    }
}
