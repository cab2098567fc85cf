/*
 * Coordinates phone sign-in, code verification and restoring a saved session through one lazily
 * created shared manager that fronts AuthApi, stored credentials, AuthFlags and an AuthSession.
 * Each network flow wraps a blocking AuthApi call in Single.fromCallable, so nothing runs until
 * subscription. It then turns the integer result code into a Boolean, where 0 is success, and on
 * success reloads configuration and updates the in-memory authorized flag. loadAuthState chains a
 * status fetch, an optional silent sign-in with stored data, a push profile load and completion of
 * resultSubject. Most session accessors do nothing unless SessionStore has a current entry.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.authdata.AuthFlags;
import app.authdata.AuthSession;
import app.authdata.AuthStorage;
import config.ConfigProvider;
import logging.LoggingProvider;
import push.PushProvider;
import app.session.SessionStore;
import app.timing.TimingData;

import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.auth_provider.internal.AuthApi;
import ru.zenrenix.taxophone.provider.auth_provider.internal.PhoneFormatter;
import ru.zenrenix.taxophone.provider.auth_provider.internal.StatusStore;

public class AuthManager {

    /**
     * Built by getInstance and set back to null by clearInstance, so the next getInstance call
     * creates a manager with fresh state.
     */
    private static AuthManager instance;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Completed by completeResult and completeLoading; resetCompletion swaps in a new subject,
     * because a completed subject cannot complete or emit again.
     */
    private BehaviorSubject resultSubject = BehaviorSubject.create();

    /**
     * Set by onSessionReady, handleLoginResponse and setAuthorized, and cleared by clear; in the
     * shown code ready is only ever set to true, by markReady.
     */
    private boolean authorized;
    private boolean ready;

    private final AuthApi authApi = new AuthApi();

    private final StatusStore statusStore = new StatusStore();

    private final PhoneFormatter phoneFormatter = new PhoneFormatter();

    private final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    private final AuthSession session = new AuthSession();

    private AuthManager() {
    }

    /**
     * authApi.handleResultCode sees the code first, and anything it throws fails the Single;
     * otherwise only 0 maps to true.
     */
    private Boolean isSuccessCode(final Integer code) throws Exception {
        authApi.handleResultCode(code);
        return code.intValue() == 0;
    }

    private int getStoredCode() {
        return AuthFlags.getCode();
    }

    /**
     * Runs as doOnSuccess of signIn, so configuration reloads even when done is false; copying
     * done into authorized means a failed sign-in also clears an earlier authorized state.
     */
    private void onSessionReady(Boolean done) throws Exception {
        ConfigProvider.getInstance().reload();
        authorized = done;
    }

    private Integer loginByCode(final String phone, final String pwd, final String code, final String lang, final boolean verify) throws Exception {
        return authApi.signInWithDetails(normalizePhone(phone), pwd, code, lang, verify);
    }

    /**
     * A non-zero code becomes an IOException with a user-facing message, so the Single fails
     * instead of emitting false; only code 0 sets authorized.
     */
    private Boolean handleLoginResponse(final Integer response) throws Exception {
        if (response != 0) {
            throw new IOException(getErrorMessage(response));
        }
        authorized = true;
        return Boolean.TRUE;
    }

    /**
     * Unlike onSessionReady, this leaves authorized alone, since handleLoginResponse has already
     * set it before this runs.
     */
    private static void flushSessionState(Boolean done) throws Exception {
        ConfigProvider.getInstance().reload();
    }

    private Integer verifyCode(final String phone, final String pwd) throws Exception {
        return authApi.verifyCode(normalizePhone(phone), pwd);
    }

    /**
     * Fails fast with AlreadyVerifiedException when the store reports verified, so no network call
     * is made; otherwise the call is deferred until subscription.
     */
    private SingleSource<Integer> checkVerification(final String phoneNumber, final String password, final Boolean verified) throws Exception {
        if(verified) throw new StatusStore.AlreadyVerifiedException();
        return Single.fromCallable(() -> verifyCode(phoneNumber, password));
    }

    /**
     * The verified mark is written before handleResultCode sees the code, so a 0 response is
     * recorded even if that call throws afterwards.
     */
    private Boolean handleVerifyResponse(final Integer response) throws Exception {
        if(response.equals(0)) {
            statusStore.markVerified();
        }
        authApi.handleResultCode(response);
        return response.equals(0);
    }

    /**
     * Codes 100 to 103 each get their own string resource (100 is the network error text); any
     * other code, for example 7, keeps the generic auth error text.
     */
    private String getErrorMessage(int code) {
        String msg = TaxophoneApplication.instance().getString(R.string.activity_end_auth_error);
        switch (code) {
            case 100:
                msg = TaxophoneApplication.instance().getString(R.string.dialog_network_error_msg);
                break;
            case 101:
                msg = TaxophoneApplication.instance().getString(R.string.activity_end_auth_error_101);
                break;
            case 102:
                msg = TaxophoneApplication.instance().getString(R.string.activity_end_auth_error_102);
                break;
            case 103:
                msg = TaxophoneApplication.instance().getString(R.string.activity_end_auth_error_103);
                break;
        }
        return msg;
    }

    /**
     * Only status 100 triggers a silent sign-in with stored data; any other status, for example 0,
     * yields false without a second network call.
     */
    private Single<Boolean> checkAuthState(int avResult) {
        return avResult == 100
                ? authenticateWithStoredData()
                : Single.just(Boolean.FALSE);
    }

    /**
     * The outer check skips locking once the manager exists; the inner check stops two threads
     * that both saw null from creating two managers.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * The push profile is loaded, with true as its argument, only after a successful silent
     * sign-in; otherwise true is passed straight on, so completeResult still completes the
     * subject.
     */
    private Single<Boolean> reloadProfile(boolean success) {
        return success
                ? PushProvider.getInstance().loadProfile(true)
                : Single.just(Boolean.TRUE);
    }

    /**
     * False leaves resultSubject open, so a later completeLoading or another loadAuthState can
     * still complete it.
     */
    private boolean completeResult(boolean result) {
        if (!result) return false;
        resultSubject.onComplete();
        return true;
    }

    private Integer fetchStatus(String phone) throws Exception {
        return authApi.fetchStatus(normalizePhone(phone));
    }

    /**
     * The stored phone and stored name fill signIn's first two arguments, with null secret and
     * context and silent set to true.
     */
    private Single<Boolean> authenticateWithStoredData() {
        return signIn(getStoredPhone(), getStoredName(), null, null, true);
    }

    /**
     * When AuthApi reports a logout, the four stored fields are wiped and the shared manager is
     * dropped; callers holding this object keep using it, while getInstance builds a new one.
     */
    private Boolean resetIfLoggedOut(Boolean loggedOut) throws Exception {
        if (loggedOut) {
            AuthStorage.clearPhone();
            AuthStorage.clearPassword();
            AuthStorage.clearEmail();
            AuthStorage.clearName();
            clearInstance();
        }
        return loggedOut;
    }

    private Integer requestAuthCode(final String phone, final String pwd, final String code, final String lang, final boolean sms) throws Exception {
        return authApi.signIn(normalizePhone(phone), pwd, code, lang, sms);
    }

    /**
     * Arguments reach AuthApi positionally: fullName goes in the code slot, language in the lang
     * slot and agreed in the verify slot. Configuration reloads only after a zero code, because a
     * non-zero code has already failed the Single.
     */
    public Single<Boolean> signInWithDetails(final String phone, final String password, final String fullName, final String language, final boolean agreed) {
        return Single.fromCallable(() -> loginByCode(phone, password, fullName, language, agreed))
                .map(code -> handleLoginResponse(code))
                .doOnSuccess(flag -> flushSessionState(flag));
    }

    public String getSavedLogin() {
        return AuthStorage.getSavedLogin();
    }

    public BehaviorSubject getResultSubject() {
        return resultSubject;
    }

    public String getAccountName() {
        return session.getAccountName();
    }

    public String encodeValue(String tail) {
        return phoneFormatter.encodeValue(tail);
    }

    public Long getLastSyncTime() {
        return statusStore.getLastSyncTime();
    }

    public String getRefreshToken() {
        return session.getRefreshToken();
    }

    public boolean isSignedIn() {
        return session.getUser() != null;
    }

    /**
     * The URI itself is not inspected; the result is true only when the intent carries any data
     * and a user is signed in.
     */
    public boolean hasAuthDeepLink(Intent intent) {
        if (intent == null) return false;
        Uri data = intent.getData();
        if (data == null) return false;
        return session.getUser() != null;
    }

    public FirebaseAuth getFirebaseAuth() {
        return firebaseAuth;
    }

    public boolean isAuthEnabled() {
        return AuthFlags.isAuthEnabled();
    }

    /**
     * Like the other SessionStore-guarded methods here, this does nothing when there is no current
     * session.
     */
    public void handleAuthUri(Uri uri) {
        if (SessionStore.getCurrent() != null) {
            session.handleAuthUri(uri);
        }
    }

    public String getIdToken() {
        return session.getIdToken();
    }

    public void resetSession() {
        if (SessionStore.getCurrent() != null) {
            session.reset();
        }
    }

    public TimingData getCurrentUser() {
        // Returns null when there is no current session, so callers must handle null.
        return SessionStore.getCurrent() != null ? session.getCurrentUser() : null;
    }

    public void clearPhone() {
        AuthStorage.clearPhone();
    }

    public int getStatusCode(String id) {
        return phoneFormatter.getStatusCode(id, getDeviceId());
    }

    public void clearAccount() {
        session.clearAccount();
    }

    public String normalizePhone(String raw) {
        return phoneFormatter.normalizePhone(raw);
    }

    public void clearEmail() {
        AuthStorage.clearEmail();
    }

    public String getDeviceId() {
        return AuthFlags.getDeviceId();
    }

    public void clearName() {
        AuthStorage.clearName();
    }

    public String getStoredPhone() {
        return AuthStorage.getStoredPhone();
    }

    public void clearPassword() {
        AuthStorage.clearPassword();
    }

    public String getHashedDeviceId() {
        return phoneFormatter.hashDeviceId(getDeviceId());
    }

    /**
     * Null or empty input is ignored, so a blank value never overwrites an existing saved login.
     */
    public void saveLogin(String phone) {
        if (phone == null || phone.isEmpty()) return;
        AuthStorage.saveLogin(phone);
    }

    /**
     * Hashes the normalized form, not the raw input.
     */
    public String hashValue(String phone) {
        return phoneFormatter.hashValue(normalizePhone(phone));
    }

    public void refreshTokenIfNeeded() {
        if (SessionStore.getCurrent() != null) {
            session.refreshTokenIfNeeded();
        }
    }

    public String getSecret() {
        return session.getSecret();
    }

    public void markReady() {
        ready = true;
    }

    public void logoutRemote() {
        if (SessionStore.getCurrent() != null) {
            session.logout();
        }
    }

    public String getStoredEmail() {
        return AuthStorage.getStoredEmail();
    }

    public void setAuthorized(boolean state) {
        authorized = state;
    }

    public String getStoredName() {
        return AuthStorage.getStoredName();
    }

    /**
     * The token is dropped unless there is a current session and the token is non-empty.
     */
    public void setPushToken(String token) {
        if (SessionStore.getCurrent() != null) {
            if (token != null && !token.isEmpty()) {
                session.setPushToken(token);
            }
        }
    }

    public String getLastUpdate() {
        return statusStore.getLastUpdate();
    }

    public boolean isNotExpired() {
        return !AuthFlags.isExpired();
    }

    public void disconnect() {
        if (SessionStore.getCurrent() != null) {
            session.disconnect();
        }
    }

    /**
     * Note the argument order: code comes first here but is passed second to checkVerification. An
     * already-verified state ends in an error; otherwise the verify response maps to true only for
     * 0.
     */
    public Single<Boolean> verifyCredentials(String code, String phone) {
        return statusStore.checkVerified()
                .flatMap(isVerified -> checkVerification(phone, code, isVerified))
                .map(response -> handleVerifyResponse(response));
    }

    public boolean isDebugMode() {
        return AuthFlags.isDebugMode();
    }

    /**
     * Subscribers of the old subject stay attached to it and will not see the new one complete.
     */
    public void resetCompletion() {
        resultSubject = BehaviorSubject.create();
    }

    public boolean hasStoredLogin() {
        // TextUtils.isEmpty treats both null and "" as no saved login.
        return !TextUtils.isEmpty(getSavedLogin());
    }

    public boolean isValidPhone(String input) {
        return AuthFlags.isValidPhone(input);
    }

    public boolean isSyncPending() {
        return session.isSyncPending();
    }

    public void storeCode() {
        AuthStorage.saveCode(getStoredCode());
    }

    public boolean isDemo() {
        return AuthFlags.isDemo();
    }

    public boolean isPremium() {
        return AuthFlags.isPremium();
    }

    public boolean isLocked() {
        return AuthFlags.isLocked();
    }

    public boolean isVerifiedUser() {
        // Only a session status of exactly 1 counts as verified.
        return SessionStore.getCurrent() != null && session.getStatus() == 1;
    }

    public boolean isRegistered() {
        return SessionStore.getCurrent() != null
                ? session.isRegistered()
                : false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Without a current session the app is treated as on its first launch.
     */
    public boolean isFirstLaunch() {
        return SessionStore.getCurrent() != null
                ? session.isFirstLaunch()
                : true;
    }

    public boolean needsPhoneAuth() {
        return !hasStoredLogin() && AuthFlags.isPhoneAuthRequired();
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean hasPendingSync() {
        return session.hasPendingSync();
    }

    public boolean isCodeChanged() {
        // After storeCode runs, this stays false until AuthFlags reports a different code.
        return AuthStorage.getSavedCode() != getStoredCode();
    }

    /**
     * The phone is read when this method is called, not on subscription. For example, status 0
     * leads to false from checkAuthState, then true from reloadProfile, and resultSubject
     * completes. Status 100 with a successful sign-in completes it only if the profile load emits
     * true. If the sign-in returns false, the flow still completes.
     */
    public Single<Boolean> loadAuthState() {
        LoggingProvider.getInstance().log(AuthManager.class, "LOADING", "I started");
        String phone = AuthStorage.getStoredPhone();
        return Single.fromCallable(() -> fetchStatus(phone))
                .flatMap(result -> checkAuthState(result))
                .flatMap(updated -> reloadProfile(updated))
                .map(result -> completeResult(result));
    }

    public boolean isTokenExpired() {
        return session.isTokenExpired();
    }

    public void resetTokens() {
        session.resetTokens();
    }

    public boolean isReadyForSync() {
        return statusStore.isReadyForSync();
    }

    public void clearTokens() {
        session.clearTokens();
    }

    public boolean needsFirebaseAuth() {
        return !hasStoredLogin() && AuthFlags.isFirebaseAuthRequired();
    }

    public void refreshSession() {
        if (SessionStore.getCurrent() != null) {
            session.refreshSession();
        }
    }

    public boolean isCompleted() {
        return AuthFlags.isCompleted();
    }

    public void releaseSession() {
        if (SessionStore.getCurrent() != null) {
            session.releaseSession();
        }
    }

    public boolean isBlocked() {
        return AuthFlags.isBlocked();
    }

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    public boolean isUnverified() {
        return !AuthFlags.isVerified();
    }

    public void completeLoading() {
        // Unlike completeResult, this completes unconditionally and creates a subject first if
        // none exists.
        if (resultSubject == null) {
            resultSubject = BehaviorSubject.create();
        }
        resultSubject.onComplete();
    }

    public boolean isValidCode(String code) {
        return AuthFlags.isValidCode(code);
    }

    public Single<Boolean> checkSavedSession() throws Exception {
        // When authApi reports that the saved session ended, resetIfLoggedOut wipes the stored
        // data.
        return Single.fromCallable(authApi::checkSavedSession)
                .map(completed -> resetIfLoggedOut(completed));
    }

    public boolean isSessionActive() {
        return hasStoredLogin() && AuthFlags.isSessionEnabled();
    }

    public void clearInstance() {
        // Only the static reference is cleared; this object's fields and subscriptions are left as
        // they are.
        instance = null;
    }

    public boolean isNotLoggedIn() {
        return !AuthFlags.isLoggedIn();
    }

    public Single<Boolean> signIn(final String identifier, final String method, final String secret, final String context, final boolean silent) {
        // Any non-zero code yields false and, through onSessionReady, sets authorized to false;
        // only 0 yields true.
        return Single.fromCallable(() -> requestAuthCode(identifier, method, secret, context, silent))
                .map(code -> isSuccessCode(code))
                .doOnSuccess(ok -> onSessionReady(ok));
    }

    /**
     * Signs out on this device: the stored account goes and the user is no longer authorized.
     */
    public void clear() {
        AuthStorage.clearPhone();
        AuthStorage.clearPassword();
        AuthStorage.clearEmail();
        AuthStorage.clearName();
        // Unlike resetIfLoggedOut, this keeps the shared manager and the saved login.
        authorized = false;
    }

    /** The user's own code: the saved login. */
    public String getUserCode() {
        return getSavedLogin();
    }

    /** The key of the user's own settings: the stored phone. */
    public String getUserKey() {
        return getStoredPhone();
    }
}
