package app.push;

import okhttp3.OkHttpClient;

/**
 * Sets the package-visible clientBuilder of a PushApiProvider from outside, replacing whatever
 * injection supplied.
 */
public final class PushClientInjector {

    public static void setClientBuilder(PushApiProvider instance, OkHttpClient.Builder builder) {
        instance.clientBuilder = builder;
    }
}
