package geoservice;

import fa.b0_2;

public final class TMGeoserviceInjector {
    /**
     * Writes the provider's package-private client field directly. The instance must not be null.
     */
    public static void setClient(TMGeoserviceProvider instance, b0_2.a_2 client) {
        instance.client = client;
    }
}
