/*
 * Stores an OkHttp client builder in a provider's package-private client field.
 */
package geoservice;

import okhttp3.OkHttpClient;

public final class TMGeoserviceInjector {
    public static void setClient(TMGeoserviceProvider instance, OkHttpClient.Builder client) {
        instance.client = client;
    }
}
