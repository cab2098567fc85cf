package transport;

import app.auth.AuthManager;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.BundlesSnapshot;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder;

import taxophoneapi.TaxophoneApiProvider;

/**
 * The special-transport provider: the client's bundles and their orders as the server last gave
 * them, which bundle and order are current, and the bundle's actions at the server.
 */
public class FamilyInviteSettings {

    /** How often the running bundles are asked for again while their orders are watched. */
    private static final long REFRESH_SECONDS = 3;

    private static FamilyInviteSettings instance;

    private final TaxophoneApiService api = new TaxophoneApiProvider().getApiService();

    private volatile Map<OrderBundle, List<SpecialTransportOrder>> bundleOrders = new LinkedHashMap<>();
    private volatile OrderBundle currentBundle;
    private volatile long currentBundleId;
    private volatile SpecialTransportOrder currentOrder;
    private volatile boolean bundleClosed;

    public static synchronized FamilyInviteSettings getInstance() {
        if (instance == null) {
            instance = new FamilyInviteSettings();
        }
        return instance;
    }

    public Single<List<OrderBundle>> fetchBundles() {
        return Single.fromCallable(() -> new ArrayList<>(load().keySet()));
    }

    /**
     * The current bundle's orders, now and then every few seconds while subscribed.
     */
    public Flowable<List<SpecialTransportOrder>> loadOrders() {
        return Flowable.interval(0, REFRESH_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .onBackpressureDrop()
                .map(tick -> {
                    load();
                    return getOrders();
                });
    }

    public Single<Map<OrderBundle, List<SpecialTransportOrder>>> loadOrdersMap() {
        return Single.fromCallable(this::load);
    }

    /**
     * The orders of the bundle that have not ended.
     */
    public Single<List<SpecialTransportOrder>> loadActiveOrders(long bundleId) {
        return Single.fromCallable(() -> {
            final List<SpecialTransportOrder> active = new ArrayList<>();
            for (final Map.Entry<OrderBundle, List<SpecialTransportOrder>> entry : load().entrySet()) {
                if (entry.getKey().getId() != bundleId) {
                    continue;
                }
                for (final SpecialTransportOrder order : entry.getValue()) {
                    if (!order.isClosable()) {
                        active.add(order);
                    }
                }
            }
            return active;
        });
    }

    public Single<Boolean> cancelBundle() {
        final long bundleId = currentBundleId;
        return Single.fromCallable(() -> TaxophoneApiProvider.execute(api.cancelBundle(phone(), bundleId)).get("result").getAsBoolean());
    }

    /**
     * Asks the current order's driver to call the client back.
     */
    public Completable requestDriverCall() {
        final long bundleId = currentBundleId;
        final SpecialTransportOrder order = currentOrder;
        return Completable.fromAction(() -> {
            if (order == null) {
                throw new IOException("no order to call about");
            }
            TaxophoneApiProvider.execute(api.requestDriverCall(phone(), bundleId, order.getId()));
        });
    }

    /**
     * The current bundle's orders; none when no bundle is current.
     */
    public List<SpecialTransportOrder> getOrders() {
        final List<SpecialTransportOrder> orders = currentBundle == null ? null : bundleOrders.get(currentBundle);
        return orders == null ? Collections.emptyList() : orders;
    }

    /**
     * All orders of the client's bundles that run, while the user has not closed the bundle.
     */
    public int getOrdersCount() {
        if (bundleClosed) {
            return 0;
        }
        int count = 0;
        for (final Map.Entry<OrderBundle, List<SpecialTransportOrder>> entry : bundleOrders.entrySet()) {
            if (!entry.getKey().isEnded()) {
                count += entry.getValue().size();
            }
        }
        return count;
    }

    public Map<OrderBundle, List<SpecialTransportOrder>> getBundleOrders() {
        return bundleOrders;
    }

    public OrderBundle getCurrentBundle() {
        return currentBundle;
    }

    public void setCurrentBundle(OrderBundle currentBundle) {
        this.currentBundle = currentBundle;
    }

    public long getCurrentBundleId() {
        return currentBundleId;
    }

    public void setCurrentBundleId(long currentBundleId) {
        this.currentBundleId = currentBundleId;
    }

    public SpecialTransportOrder getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(SpecialTransportOrder currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * The running trip of the current bundle: the bundle once it has started, else none.
     */
    public OrderBundle getActiveSession() {
        final OrderBundle bundle = currentBundle;
        return bundle != null && bundle.isStarted() ? bundle : null;
    }

    public void setBundleClosed(boolean bundleClosed) {
        this.bundleClosed = bundleClosed;
    }

    public void clearBundles() {
        bundleOrders = new LinkedHashMap<>();
    }

    public void resetState() {
        currentBundle = null;
        currentBundleId = 0;
        currentOrder = null;
    }

    /**
     * The client's ended bundles with their orders.
     */
    public Single<BundlesSnapshot> loadHistory() {
        return Single.fromCallable(() -> TaxophoneApiProvider.execute(api.bundlesHistory(phone())));
    }

    /**
     * Asks the server for the running bundles and keeps them. The current bundle is the one of
     * the current id, else the first; the current order is found again by its id in it.
     */
    private synchronized Map<OrderBundle, List<SpecialTransportOrder>> load() throws IOException {
        final BundlesSnapshot snapshot = TaxophoneApiProvider.execute(api.bundles(phone()));
        final Map<OrderBundle, List<SpecialTransportOrder>> loaded = toMap(snapshot);
        AppPreferences.getInstance().setDriverCallEnabled(snapshot.driverCall);

        OrderBundle bundle = null;
        for (final OrderBundle candidate : loaded.keySet()) {
            if (candidate.getId() == currentBundleId || (currentBundleId == 0 && bundle == null)) {
                bundle = candidate;
            }
        }
        SpecialTransportOrder order = null;
        final SpecialTransportOrder previous = currentOrder;
        if (bundle != null && previous != null) {
            for (final SpecialTransportOrder candidate : loaded.get(bundle)) {
                if (candidate.getId() == previous.getId()) {
                    order = candidate;
                }
            }
        }
        if (!loaded.isEmpty()) {
            bundleClosed = false;
        }
        bundleOrders = loaded;
        currentBundle = bundle;
        currentBundleId = bundle == null ? 0 : bundle.getId();
        currentOrder = order;
        return loaded;
    }

    private static Map<OrderBundle, List<SpecialTransportOrder>> toMap(BundlesSnapshot snapshot) {
        final Map<OrderBundle, List<SpecialTransportOrder>> map = new LinkedHashMap<>();
        if (snapshot.bundles != null) {
            for (final OrderBundle bundle : snapshot.bundles) {
                final List<SpecialTransportOrder> orders =
                        snapshot.orders == null ? null : snapshot.orders.get(bundle.getId());
                map.put(bundle, orders == null ? new ArrayList<>() : orders);
            }
        }
        return map;
    }

    private static String phone() {
        return AuthManager.getInstance().getStoredPhone();
    }
}
