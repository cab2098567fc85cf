package network;

import okhttp3.OkHttpClient;

/**
 * Base of the payment client setup: a subclass builds the OkHttp builder, with the timeout given here.
 */
public abstract class ClientBuilderProvider {
    private static final long TIMEOUT_MS = 30_000L;

    public abstract OkHttpClient.Builder buildPaymentClient();

    protected long getTimeout() {
        return TIMEOUT_MS;
    }
}
