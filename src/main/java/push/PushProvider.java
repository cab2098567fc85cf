package push;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

import app.auth.AuthManager;
import app.push.PushApiProvider;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.Response;
import ru.zenrenix.taxophone.api.push.PushApiService;

/**
 * Push messages for the signed-in user: this device's push token registered with the push API under the
 * user's login. No messaging service runs here to hand the device a token, so the provider makes one (a
 * random id) when first asked, and a new one after the token is cleared.
 */
public class PushProvider {
    private static final PushProvider INSTANCE = new PushProvider();

    private String token;
    private boolean synced;

    /** The bundle and order the last push about a special-transport order points at. */
    private volatile String bundleId;
    private volatile String orderId;

    public static PushProvider getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /** Whether this device's token is registered for the current user. */
    public synchronized boolean isSynced() {
        return synced;
    }

    /** Loads the push profile of the signed-in user: this device is registered for the user's pushes. */
    public Single<Boolean> loadProfile(boolean force) {
        return sync(force);
    }

    /** Registers this device for the signed-in user; unless forced, a registered device is left as it is. */
    public Single<Boolean> sync(boolean force) {
        return Single.fromCallable(() -> AuthManager.getInstance().getSavedLogin())
                .flatMap(login -> syncForClient(login, force));
    }

    /** Registers this device for the user of the login; unless forced, a registered device is left as it is. */
    public Single<Boolean> syncForClient(String login, boolean force) {
        if (!force && isSynced()) {
            return Single.just(true);
        }
        return Single.fromCallable(() -> {
            boolean registered = send(service().register(login, getToken()));
            synchronized (this) {
                synced = registered;
            }
            return registered;
        });
    }

    /** Removes this device's registration for the login; unless forced, an unregistered device asks nothing. */
    public Single<Boolean> unregisterPush(String login, boolean force) {
        if (!force && !isSynced()) {
            return Single.just(true);
        }
        return Single.fromCallable(() -> {
            boolean unregistered = send(service().unregister(login, getToken()));
            synchronized (this) {
                if (unregistered) {
                    synced = false;
                }
            }
            return unregistered;
        });
    }

    /** Drops this device's token; the next one asked for is new. */
    public synchronized void clearToken() {
        token = null;
        synced = false;
    }

    /** Forgets that the device is registered, as at a reset of the app's data: the next sync registers it again. */
    public synchronized void clear() {
        synced = false;
    }

    private static PushApiService service() throws IOException {
        PushApiService service = new PushApiProvider().createPushApi();
        if (service == null) {
            throw new IOException("no push API client");
        }
        return service;
    }

    private static boolean send(Call<JsonObject> call) throws IOException {
        Response<JsonObject> response = call.execute();
        return response.isSuccessful() && response.body() != null && response.body().get("result").getAsBoolean();
    }

    /** No messaging service hands this device news, so none is unread. */
    public boolean hasUnreadNews() {
        return false;
    }

    /** No push message is open now. */
    public boolean isActive() {
        return false;
    }

    /** The cancellations of the order that come by push: none come without a messaging service. */
    public Observable<Boolean> observeCancelActions() {
        return Observable.never();
    }

    /** Removes the notification with this id, or all of them for null; none are posted without pushes. */
    public void clear(Integer id) {
    }

    public void cancel(int id) {
        clear(id);
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
