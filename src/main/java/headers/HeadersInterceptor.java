/*
 * Adds an Accept header asking for JSON to every request that passes through the client.
 */
package headers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Asks the payment server for JSON answers.
 */
public class HeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Accept value already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
    }
}
