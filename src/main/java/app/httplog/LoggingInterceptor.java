/*
 * An OkHttp interceptor that logs one debug line with the method and URL before passing the
 * request on. It logs a second line with the status code and URL once the answer arrives.
 */
package app.httplog;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer under the given tag.
 */
public class LoggingInterceptor implements Interceptor {
    private final String tag;

    public LoggingInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        // If proceed throws, the error passes up to the caller and no answer line is logged.
        Response response = chain.proceed(request);
        Log.d(tag, "<-- " + response.code() + " " + request.url());
        return response;
    }
}
