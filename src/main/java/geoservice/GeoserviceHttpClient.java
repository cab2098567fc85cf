package geoservice;

import network.HttpClientCreator;

import fa.Interceptor;
import fa.OkHttpClient;
import fa.Request;
import fa.Response;

import interceptors.RequestInterceptor;

import tracking.ApiTracker;

import vtm.VtmGroupManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import ru.zenrenix.taxophone.api.zenrenix.helpers.TaxophoneApiParamsKeeper;

/**
 * HTTP client setup for the geocoder API. The header names and client type value are read once,
 * when the class loads.
 */
public class GeoserviceHttpClient extends HttpClientCreator {
    private static final String apiKeyHeader = TaxophoneApiParamsKeeper.keyHeader();
    private static final String clientTypeIdHeader = TaxophoneApiParamsKeeper.clientTypeIdHeader();
    private static final String clientTypeValue = TaxophoneApiParamsKeeper.clientTypeTaxophoneValue();

    @Override
    public OkHttpClient.Builder createClient() {
        // One timeout value, in milliseconds, is passed to three builder settings.
        long timeout = getTimeout();
        ApiTracker apiTracker = new ApiTracker("geocoder_api");

        // Host names are checked by the platform default verifier from HttpsURLConnection.
        HostnameVerifier verifier = (hostname, sslSession) -> verifyHost(hostname, sslSession);

        // The header interceptor is passed before RequestInterceptor and the tracker, so those two
        // see the request with its headers already set.
        return new OkHttpClient.Builder()
                .hostnameVerifier(verifier)
                .c(timeout, TimeUnit.MILLISECONDS)
                .U(timeout, TimeUnit.MILLISECONDS)
                .I(timeout, TimeUnit.MILLISECONDS)
                .J(true)
                .a(chain -> addClientHeaders(chain))
                .a(new RequestInterceptor())
                .a(apiTracker);
    }

    private static boolean verifyHost(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    // Adds the API key, client type and JSON content type headers to every request
    private static Response addClientHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // With no active group the key header is still sent, with an empty value.
        String auth = VtmGroupManager.getInstance().getActiveGroupName();
        String key = auth != null ? auth : "";
        Request build = request.h()
                .a(apiKeyHeader, key)
                .a(clientTypeIdHeader, clientTypeValue)
                .a("Content-Type", "application/json")
                .b();
        return chain.proceed(build);
    }
}
