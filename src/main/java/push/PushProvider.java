package push;

import f8.t_2;

/**
 * Push messages for the signed-in user.
 */
public class PushProvider {
    private static final PushProvider INSTANCE = new PushProvider();

    public static PushProvider getInstance() {
        return INSTANCE;
    }

    /** Loads the push profile of the signed-in user. No push service hands this device a token, so there is none to load. */
    public t_2<Boolean> loadProfile(boolean force) {
        return t_2.q(Boolean.TRUE);
    }
}
