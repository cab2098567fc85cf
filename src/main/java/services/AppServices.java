package services;

import java.io.IOException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Single;
import retrofit2.Response;
import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;
import taxophoneapi.TaxophoneApiProvider;
import config.RemoteConfig;
import clientinfo.ClientInfoRepository;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentOptions;
import config.ConfigProvider;

import io.reactivex.Completable;

import java.util.Locale;

import orders.CurrentOrder;

import payment.GpayService;
import payment.PaymentProvider;
import payment.PaymentServiceHolder;

import app.auth.AuthManager;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApi;
import ru.zenrenix.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentInfo;

/**
 * The app-wide services and the settings they share.
 */
public class AppServices {

    private static AppServices instance;

    private String agreementText;
    private final DataManager dataManager = new DataManager();
    private final OrderManager orderManager = new OrderManager();
    private final PaymentOptions paymentOptions = new PaymentOptions();
    private final PaymentProvider paymentProvider = new PaymentProvider();
    private final GpayService gpayService = new GpayService();
    private final LaunchInfo launchInfo = new LaunchInfo();
    private boolean cardBound;
    private boolean online = true;
    private String paymentAuthUrl;
    private long failedPaymentOrderId;

    public static AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /** The format of a cost amount (one double). */
    public String getCostFormat() {
        return "%.2f";
    }

    /** Loads the card-payment agreement from the main API: a link to it, or its text. */
    public Single<String> getAgreementUrl() {
        return Single.fromCallable(() -> {
            Response<JsonObject> response = new TaxophoneApiProvider().getApiService().agreement().execute();
            if (!response.isSuccessful() || response.body() == null || !response.body().has("agreement")) {
                throw new IOException("HTTP " + response.code() + " for the agreement");
            }
            return response.body().get("agreement").getAsString();
        });
    }

    /** Keeps an agreement that came as text, for the agreement screen. */
    public void saveAgreementText(String agreementText) {
        this.agreementText = agreementText;
    }

    public String getAgreementText() {
        return agreementText;
    }

    public CharSequence getAgreementLinkText() {
        return TaxophoneApplication.instance().getString(R.string.card_agreement_link_text);
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /** The service serves companies only: users act for their company account. */
    public boolean isEntityOnlyMode() {
        return RemoteConfig.getInstance().getBoolean("entity_only_mode");
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    /** The service offers to pay cashless before an order goes. */
    public boolean isCashlessOfferAvailable() {
        return RemoteConfig.getInstance().getBoolean("cashless_offer_enabled");
    }

    /** The chosen client has an account to pay from. */
    public boolean hasCashless() {
        ClientInfo client = ClientInfoRepository.getInstance().getSelectedClient();
        return client != null && (client.isPrepaid() || client.isPostpaid());
    }

    /** The chosen client takes part in the bonus programme and has bonuses to spend, up to its bonus limit. */
    public boolean isBonusHintAvailable() {
        ClientInfo client = ClientInfoRepository.getInstance().getSelectedClient();
        return client != null && client.isBonusProgramEnabled() && Math.min(client.getBonusLimit(), client.getBonusBalance()) > 0;
    }

    /** The client's account pays: after the ride, or before it while money is left. */
    public boolean isPaymentAllowed(ClientInfo client) {
        return client != null && (client.isPostpaid() || client.isPrepaid() && client.getBalance() > 0);
    }

    /** Loads the ways to pay the service accepts from the main API and keeps them; reload asks again when they are kept. */
    public Single<List<JsonObject>> loadServices(boolean reload) {
        List<JsonObject> kept = paymentOptions.getServices();
        if (!reload && kept != null) {
            return Single.just(kept);
        }
        return Single.fromCallable(() -> {
            List<JsonObject> loaded = TaxophoneApiProvider.execute(new TaxophoneApiProvider().getApiService().paymentServices());
            paymentOptions.setServices(loaded);
            return loaded;
        });
    }

    /** The ways to pay by their group (cash, cashless, ...), once loaded as loadServices loads them. */
    public Flowable<Map<String, List<JsonObject>>> loadServiceGroups(boolean reload) {
        return loadServices(reload).map(AppServices::groupOf).toFlowable();
    }

    private static Map<String, List<JsonObject>> groupOf(List<JsonObject> services) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject service : services) {
            groups.computeIfAbsent(service.get("group").getAsString(), group -> new ArrayList<>()).add(service);
        }
        return groups;
    }

    /** The loaded data changed: what is derived from it is read anew. Nothing is derived and kept here yet. */
    public void refresh() {
    }

    /** A new session began: nothing of the session is kept here yet. */
    public void refreshSession() {
    }

    /** Drops what was loaded: the ways to pay. */
    public void clearCache() {
        paymentOptions.reset();
    }

    /** Drops everything kept, as at a reset of all data. */
    public void clear() {
        clearCache();
        clearPaymentData();
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }

    /** Drops the user's card-payment data: the agreement text kept for them and their bound card. */
    public void clearPaymentData() {
        agreementText = null;
        cardBound = false;
    }

    /** Forgets how the user chose to pay for the order. */
    public void clearSelectedPayment() {
        orderManager.reset();
    }

    // region the order screen

    /** A cost as the app shows it, for example "350". */
    public String formatCost(double cost) {
        return String.format(Locale.getDefault(), "%.0f", cost);
    }

    public String formatCostShort(double cost) {
        return formatCost(cost);
    }

    public String formatPrice(double price) {
        return formatCost(price);
    }

    public ConfigProvider getConfig() {
        return ConfigProvider.getInstance();
    }

    public LaunchInfo getLaunchInfo() {
        return launchInfo;
    }

    public PaymentProvider getPaymentProvider() {
        return paymentProvider;
    }

    public GpayService getGpayService() {
        return gpayService;
    }

    /** No Google Pay payment is running: the build offers none. */
    public boolean isPaymentProcessing() {
        return false;
    }

    /** The transaction of an order paid by Google Pay; none is offered, so there is none. */
    public Single<GpayTransaction> requestGpayTransaction() {
        return Single.just(GpayTransaction.EMPTY_TRAN);
    }

    /** A card of the user is bound: orders are paid by it. */
    public boolean isCardBound() {
        return cardBound;
    }

    public void setCardBound(boolean cardBound) {
        this.cardBound = cardBound;
    }

    /** Learns from the payment gate, at the start-up sync, whether the signed-in user has a card bound. */
    public Completable loadCardBound() {
        return Completable.fromAction(() -> {
            Response<JsonObject> response = new PaymentServiceHolder().getPaymentGateService()
                    .cards(AuthManager.getInstance().getSavedLogin()).execute();
            cardBound = response.isSuccessful() && response.body().getAsJsonArray("cards").size() > 0;
        });
    }

    /** How the card of the order is authorised for the hold: the bank asks for nothing more. */
    public Single<PaymentInfo> loadOrderInfo(CurrentOrder order, boolean hold) {
        return Single.fromCallable(() -> new PaymentInfo(cardBound ? "amount" : null, null, false));
    }

    public void setPaymentAuthUrl(String url) {
        this.paymentAuthUrl = url;
    }

    public String getPaymentAuthUrl() {
        return paymentAuthUrl;
    }

    public void setFailedPaymentOrderId(long orderId) {
        this.failedPaymentOrderId = orderId;
    }

    /** The server refused to cancel: the order can no longer be cancelled. */
    public boolean isCancelError(Throwable error) {
        return error instanceof OrderApi.RefusedException;
    }

    /** Loads the followed order again. */
    public Completable refreshOrder(boolean full, boolean silent) {
        return AppPreferences.getInstance().requestOrderUpdate();
    }

    /** The device can tell where the crew is only while the network is up. */
    public Single<Boolean> observeLocationSupport() {
        return Single.just(online);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The language the driver of the order reads: the app's own. */
    public String getLanguageCode(long orderId) {
        return Locale.getDefault().getLanguage();
    }

    /** Sends the driver a text typed in the chat. */
    public Single<Boolean> sendQuery(String languageCode, String query) {
        return Single.fromCallable(() -> {
            new OrderApi().sendChatMessage(AppPreferences.getInstance().getOrderId(), query);
            return Boolean.TRUE;
        });
    }

    public void requestOrderRoute(long orderId) {
        AppPreferences.clearRouteData();
    }

    public void requestOrderLocation(long orderId) {
        AppPreferences.getInstance().setOrderId(orderId);
    }

    public void requestOrderCrew(long orderId) {
        AppPreferences.getInstance().setOrderId(orderId);
    }

    public void updateCrewSettings(long orderId) {
        AppPreferences.getInstance().setOrderId(orderId);
    }

    public void updateMapSettings(long orderId) {
        AppPreferences.getInstance().setOrderId(orderId);
    }

    /** The order screen closed its order: the payment state of it is dropped. */
    public void reset() {
        paymentAuthUrl = null;
        failedPaymentOrderId = 0;
    }

    public void clearOrder() {
        reset();
        AppPreferences.clearOrderState();
    }

    public void resetOrderSession() {
        reset();
    }

    public void resetTimers() {
        AppPreferences.getInstance().clearTimers();
    }

    // endregion
}
