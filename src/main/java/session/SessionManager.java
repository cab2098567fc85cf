package session;

/**
 * The time the user has spent on the order screen since the order last changed.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private long sessionStart = System.currentTimeMillis();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void resetSession() {
        sessionStart = System.currentTimeMillis();
    }

    public long getSessionStart() {
        return sessionStart;
    }
}
