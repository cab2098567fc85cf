package app.di2;

import app.network.BaseClientFactory;

import fa.b0_2;

/**
 * Gives the push API provider the OkHttp builder of its client factory.
 */
public class PushModule {
    private final BaseClientFactory factory;

    public PushModule(BaseClientFactory factory) {
        this.factory = factory;
    }

    public b0_2.a_2 getOkHttpClientBuilder() {
        return factory.createClientBuilder();
    }
}
