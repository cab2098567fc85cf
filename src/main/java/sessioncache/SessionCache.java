package sessioncache;

/**
 * The cache of values kept for the length of a session. No screen of the app stores in it yet, so a reset has nothing to drop.
 */
public class SessionCache {

    private static SessionCache instance;

    public static synchronized SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    public void clear() {
    }
}
