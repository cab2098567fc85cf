/*
 * Logs each request passing through an OkHttp chain at info level under one tag, labelled with the
 * API name given at construction.
 */
package tracking;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records each call of one API: its address, its answer code or failure, and how long it took.
 */
public class ApiTracker implements Interceptor {
    private static final String TAG = "ApiTracker";

    private final String apiName;

    public ApiTracker(String apiName) {
        this.apiName = apiName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            Log.i(TAG, apiName + " " + request.url().encodedPath() + " " + response.code() + " " + elapsedMs(start) + " ms");
            return response;
        } catch (IOException e) {
            Log.i(TAG, apiName + " " + request.url().encodedPath() + " failed after " + elapsedMs(start) + " ms: " + e);
            throw e;
        }
    }

    /**
     * Uses nanoTime, which does not jump with the wall clock; the division truncates, so 1,999,999
     * ns gives 1 ms.
     */
    private static long elapsedMs(long start) {
        return (System.nanoTime() - start) / 1_000_000L;
    }
}
