package app.push;

import fa.b0_2;

public final class PushClientInjector {

    /**
     * Overwrites the injected builder. The change takes effect on the next createPushApi call.
     */
    public static void setClientBuilder(PushApiProvider instance, b0_2.a_2 builder) {
        instance.clientBuilder = builder;
    }
}
