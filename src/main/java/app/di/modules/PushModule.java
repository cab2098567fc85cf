package app.di.modules;

import app.network.BaseClientFactory;

import okhttp3.OkHttpClient;

/**
 * Gives the push API provider the OkHttp builder of its client factory.
 */
public class PushModule {
    private final BaseClientFactory factory;

    public PushModule(BaseClientFactory factory) {
        this.factory = factory;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return factory.createClientBuilder();
    }
}
