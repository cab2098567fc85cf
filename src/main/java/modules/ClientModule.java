package modules;

import okhttp3.OkHttpClient;

import network.ClientBuilderProvider;

/**
 * Gives the payment component the OkHttp builder of its client provider.
 */
public class ClientModule {
    private final ClientBuilderProvider provider;

    public ClientModule(ClientBuilderProvider provider) {
        this.provider = provider;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return provider.buildPaymentClient();
    }
}
