package app.authdata;

import android.net.Uri;

import app.session.SessionStore;
import app.timing.TimingData;

/**
 * The account session of the current Firebase user: its tokens, the push token waiting to be synced and
 * the e-mail confirmation status. Everything starts empty and is kept in memory only.
 */
public class AuthSession {
    private String idToken;
    private String refreshToken;
    private String secret;
    private String pushToken;
    private int status;
    private boolean registered;
    private boolean firstLaunch = true;

    public Object getUser() {
        return SessionStore.getCurrent();
    }

    /** The session keeps no user object of its own beside the Firebase user. */
    public TimingData getCurrentUser() {
        return null;
    }

    public String getAccountName() {
        return AuthStorage.getStoredName();
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSecret() {
        return secret;
    }

    /** 1 once the e-mail link came back. */
    public int getStatus() {
        return status;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /** The confirmation link from the e-mail confirms the account; its data is the session's secret. */
    public void handleAuthUri(Uri uri) {
        if (uri == null) return;
        secret = uri.toString();
        status = 1;
        registered = true;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    public boolean isSyncPending() {
        return pushToken != null;
    }

    public boolean hasPendingSync() {
        return isSyncPending();
    }

    public boolean isTokenExpired() {
        return idToken == null;
    }

    /** Takes the refresh token as the new id token when the id token is gone. */
    public void refreshTokenIfNeeded() {
        if (isTokenExpired()) refreshSession();
    }

    public void refreshSession() {
        idToken = refreshToken;
        firstLaunch = false;
    }

    public void resetTokens() {
        idToken = null;
        refreshToken = null;
    }

    public void clearTokens() {
        resetTokens();
        secret = null;
        pushToken = null;
    }

    public void clearAccount() {
        registered = false;
        status = 0;
    }

    public void reset() {
        clearTokens();
        clearAccount();
    }

    public void logout() {
        reset();
    }

    public void disconnect() {
        pushToken = null;
    }

    public void releaseSession() {
        clearTokens();
    }
}
