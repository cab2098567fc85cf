package app.network;

import fa.b0_2;

/**
 * Base of the push client setup: a subclass builds the OkHttp builder, with the timeout given here.
 */
public abstract class BaseClientFactory {
    private static final long TIMEOUT_MS = 30_000L;

    public abstract b0_2.a_2 createClientBuilder();

    protected long getTimeoutMillis() {
        return TIMEOUT_MS;
    }
}
