package app.network;

import okhttp3.OkHttpClient;

/**
 * Base of the push client setup: a subclass builds the OkHttp builder, with the timeout given here.
 */
public abstract class BaseClientFactory {
    private static final long TIMEOUT_MS = 30_000L;

    public abstract OkHttpClient.Builder createClientBuilder();

    protected long getTimeoutMillis() {
        return TIMEOUT_MS;
    }
}
