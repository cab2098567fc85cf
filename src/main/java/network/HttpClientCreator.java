package network;

import okhttp3.OkHttpClient;

/**
 * Base of the geoservice client setup: a subclass builds the OkHttp builder, with the timeout given here.
 */
public abstract class HttpClientCreator {
    private static final long TIMEOUT_MS = 30_000L;

    public abstract OkHttpClient.Builder createClient();

    protected long getTimeout() {
        return TIMEOUT_MS;
    }
}
