package app.session;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The current Firebase session: its signed-in user, or null when nobody is signed in to Firebase.
 */
public final class SessionStore {
    private SessionStore() {
    }

    public static Object getCurrent() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }
}
