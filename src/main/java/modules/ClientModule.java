package modules;

import fa.b0_2;

import network.ClientBuilderProvider;

/**
 * Gives the payment component the OkHttp builder of its client provider.
 */
public class ClientModule {
    private final ClientBuilderProvider provider;

    public ClientModule(ClientBuilderProvider provider) {
        this.provider = provider;
    }

    public b0_2.a_2 getOkHttpClientBuilder() {
        return provider.buildPaymentClient();
    }
}
