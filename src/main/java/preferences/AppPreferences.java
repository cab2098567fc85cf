package preferences;

import addresses.Address;
import addresses.AddressList;

import app.requirements.RequirementsManager;

import android.location.Location;
import android.net.Uri;

import buttons.ButtonsState;

import chat.ChatMessage;

import config.RemoteConfig;

import crew.Crew;

import drararex.CrewTypeSelection;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import models.OrderInfo;

import orders.CurrentOrder;
import orders.Order;
import orders.OrderWorkCopy;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.internal.CreateOrderResult;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApi;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApiErrors;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderSnapshot;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.create_order_request.OrderForCreatingResponse;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;

/**
 * The app's state around the order being made and the order being followed: the stops and crew of the order
 * being made and its price, the order the server took and its work copy while it is changed, its chat, and the
 * flags of what the user was already told. Its calls to the server run when subscribed.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private final OrderApi api = new OrderApi();
    private boolean pendingSync;
    private boolean verified;
    private boolean bottomPanelShown;
    private boolean additionalGroupAllowed;
    private boolean extraOffsetApplied;
    private boolean compactMode;
    private boolean secondaryPanelShown;
    private boolean bottomInsetEnabled;
    private Order order = new Order();
    private AddressList addressList;
    private int ordersCount;
    private boolean orderInProgress;
    private String phoneToDial;
    private CurrentOrder currentOrder;
    private CurrentOrder restoringOrder;
    private CurrentOrder selectedOrder;
    private List<CurrentOrder> currentOrders = new ArrayList<>();
    private long orderId = -1;
    private String savedOrderId;
    private OrderWorkCopy workCopy;
    private boolean driverCallEnabled;
    private OrderPreliminaryInfo preliminaryInfo;
    private OrderPreliminaryInfo previousPreliminaryInfo;
    private CreateOrderResult createOrderResult;
    private List<ChatMessage> chatMessages = new ArrayList<>();
    private Location location;
    private Location clientLocation;
    private OrderInfo chatMapPoint;
    private boolean autoSearchPending;
    private boolean orderConfirmed;
    private boolean crewUnavailable;
    private boolean penaltyShown;
    private boolean orderAlertShown;
    private boolean unregisteredShown;
    private boolean holdStarted;
    private boolean routeChanged;
    private boolean orderChanged;
    private long orderCreationTime;
    private long orderStartTime = -1;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isBottomPanelShown() {
        return bottomPanelShown;
    }

    public boolean isAdditionalGroupAllowed() {
        return additionalGroupAllowed;
    }

    /** The main screen's footer has crew types beyond its first row, in its additional group. */
    public void setAdditionalGroupAllowed(boolean additionalGroupAllowed) {
        this.additionalGroupAllowed = additionalGroupAllowed;
    }

    /**
     * A one-shot flag: while set, the next collapse of the footer's additional group skips the extra
     * bottom offset once and clears it.
     */
    public boolean isExtraOffsetApplied() {
        return extraOffsetApplied;
    }

    public void setExtraOffsetApplied(boolean extraOffsetApplied) {
        this.extraOffsetApplied = extraOffsetApplied;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isSecondaryPanelShown() {
        return secondaryPanelShown;
    }

    public boolean isBottomInsetEnabled() {
        return bottomInsetEnabled;
    }

    // region the order being made

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /** The order made last; null before any. */
    public Order getLastOrder() {
        return order;
    }

    /** A new order to make, with no stops. */
    public static void resetOrder() {
        getInstance().order = new Order();
    }

    /** Drops the work copy of the followed order. */
    public static void resetOrderCopy() {
        getInstance().workCopy = null;
    }

    /** Drops the stops of the order being made. */
    public static void clearOrderAddresses() {
        getInstance().addressList = new AddressList();
    }

    public AddressList getAddressList() {
        return addressList;
    }

    public void setAddressList(AddressList addressList) {
        this.addressList = addressList;
    }

    public void clearAddresses() {
        if (addressList != null) {
            addressList.clear();
        }
    }

    public void clearDeparture() {
        if (addressList != null && !addressList.isEmpty()) {
            addressList.remove(0);
        }
    }

    public void clearDepartureData() {
        location = null;
    }

    public void clearDestinationData() {
        while (addressList != null && addressList.size() > 1) {
            addressList.remove(addressList.size() - 1);
        }
    }

    public void clearWaypoints() {
        while (addressList != null && addressList.size() > 2) {
            addressList.remove(1);
        }
    }

    private List<Address> stops() {
        return addressList != null ? new ArrayList<>(addressList) : new ArrayList<>();
    }

    public Crew getSelectedCrew() {
        return order.getCrew();
    }

    public void setSelectedCrew(Crew crew) {
        order.setCrew(crew);
    }

    public void setPendingOrder(Order pending) {
        order = pending != null ? pending : new Order();
    }

    public boolean hasCrewSelected() {
        return currentOrder != null ? currentOrder.getCrew() != null : order.getCrew() != null;
    }

    public void clearCrew() {
        order.setCrew(null);
    }

    public void clearCrewSelection() {
        order.setCrew(null);
        selectedOrder = null;
    }

    public void clearSelection() {
        selectedOrder = null;
    }

    /** The crews offered are those of the chosen crew type. */
    public CrewType getCrewFilter() {
        return getSelectedCrewType();
    }

    public CrewType getSelectedCrewType() {
        return ButtonsState.getInstance().getCrewType();
    }

    /** The service lets the order be given to a crew chosen from the list of those around the pickup. */
    public boolean isCrewSelectionAllowed() {
        return isCrewSearchEnabled();
    }

    public boolean isCrewSelectionEnabled() {
        return currentOrder == null;
    }

    public boolean isCrewSelectionMode() {
        return isCrewSelectionAllowed() && currentOrder == null;
    }

    public boolean isCrewSelectionActive() {
        return isCrewSelectionAllowed() && currentOrder != null && currentOrder.getCrew() == null;
    }

    public boolean isAutoSearchPending() {
        return autoSearchPending;
    }

    public void setAutoSearchPending(boolean pending) {
        this.autoSearchPending = pending;
    }

    public boolean isPreorder() {
        return order != null && order.isPreliminary();
    }

    public boolean isFutureOrder() {
        return isPreorder();
    }

    /** 1 for an order made ahead of time, 0 for one made for now. */
    public int getOrderType() {
        return isPreorder() ? 1 : 0;
    }

    public void setOrderChanged(boolean changed) {
        this.orderChanged = changed;
        if (order != null) {
            order.setChanged(changed);
        }
    }

    public void setInsufficientFundsOrder(Order fundsOrder) {
        if (fundsOrder == null) {
            crewUnavailable = false;
        }
    }

    /** The user's orders under way. */
    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }

    /** How many orders the service takes from one user at once; no limit when it names none. */
    public int getMaxOrdersLimit() {
        int limit = (int) RemoteConfig.getInstance().getLong("max_orders_count");
        return limit > 0 ? limit : Integer.MAX_VALUE;
    }

    public void setOrderInProgress(boolean orderInProgress) {
        this.orderInProgress = orderInProgress;
    }

    /** Every address of the order was found on the map. */
    public boolean isStrictAddressesValid() {
        if (addressList != null) {
            for (Address address : addressList) {
                if (!address.isLocated()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Every address of the order has a house number. */
    public boolean isNonStrictAddressesValid() {
        if (addressList != null) {
            for (Address address : addressList) {
                if (!address.hasHouse()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The service wants the entrance of the pickup address. */
    public boolean isEntranceRequired() {
        return RemoteConfig.getInstance().getBoolean("entrance_required");
    }

    /** The pickup address has no entrance. */
    public boolean isEntranceEmpty() {
        if (addressList == null || addressList.isEmpty()) {
            return false;
        }
        String entrance = addressList.get(0).getEntrance();
        return entrance == null || entrance.trim().isEmpty();
    }

    /** The service looks for cars around the pickup before an order goes. */
    public boolean isCrewSearchEnabled() {
        return RemoteConfig.getInstance().getBoolean("crew_search_enabled");
    }

    /** The phone the driver should call; empty when it is the user's own. */
    public String getPhoneToDial() {
        return phoneToDial;
    }

    public void setPhoneToDial(String phoneToDial) {
        this.phoneToDial = phoneToDial;
    }

    // endregion

    // region the price

    public OrderPreliminaryInfo getPreliminaryInfo() {
        return preliminaryInfo;
    }

    public OrderPreliminaryInfo getPreviousPreliminaryInfo() {
        return previousPreliminaryInfo;
    }

    public boolean hasOrderCost() {
        return preliminaryInfo != null;
    }

    public void clearPreliminaryInfo() {
        preliminaryInfo = null;
    }

    public void clearPrices() {
        preliminaryInfo = null;
        previousPreliminaryInfo = null;
    }

    /** The way the order is paid: by card once one is bound, else in cash. */
    public String getPaymentKey() {
        return services.AppServices.getInstance().isCardBound() ? "card" : "cash";
    }

    public boolean isGooglePayPayment() {
        return "gpay".equals(getPaymentKey());
    }

    /** Prices the stops of the order for the way it is paid; the price seen before is kept to compare. */
    public Single<OrderPreliminaryInfo> createPaymentSource(String paymentKey) {
        return Single.fromCallable(() -> {
            OrderPreliminaryInfo info = api.cost(stops());
            if (ButtonsState.getInstance().getCrewType() == null) {
                CrewTypeSelection.getInstance().select(ButtonsState.getInstance().getDefaultCrewType());
            }
            if (preliminaryInfo != null) {
                previousPreliminaryInfo = preliminaryInfo;
            }
            preliminaryInfo = info;
            return info;
        });
    }

    /** Prices the stops of the work copy. */
    public Single<OrderPreliminaryInfo> restoreOrder(OrderWorkCopy copy) {
        return Single.fromCallable(() -> api.cost(copy.getAddresses()));
    }

    /** The user accepted the price as it is now. */
    public boolean isOrderConfirmed() {
        return orderConfirmed;
    }

    public void setOrderConfirmed(boolean confirmed) {
        this.orderConfirmed = confirmed;
    }

    public boolean isExactCost() {
        CrewType crewType = getSelectedCrewType();
        return crewType != null && crewType.isPriceExact();
    }

    public boolean useShortCostFormat() {
        return false;
    }

    // endregion

    // region making the order

    /** Makes the order on the server; a taken order becomes the followed one. */
    public Single<OrderForCreatingResponse> createOrderRequest() {
        return Single.fromCallable(() -> {
            CrewType crewType = getSelectedCrewType();
            Crew crew = order.getCrew();
            services.OrderManager payment = services.AppServices.getInstance().getOrderManager();
            OrderForCreatingResponse response = api.create(stops(), crewType != null ? crewType.getId() : 0,
                    crew != null ? crew.getId() : 0, "card".equals(getPaymentKey()), payment.getBonusAmount(),
                    payment.getClientCode());
            if (response.isCrewAvailable()) {
                // The order is made: the next one is paid as the user chooses for it.
                payment.reset();
                orderId = response.getOrderId();
                orderCreationTime = System.currentTimeMillis();
                setCurrentOrder(api.getOrder(orderId));
            }
            return response;
        });
    }

    public void saveCreateOrderResponse(OrderForCreatingResponse response) {
        createOrderResult = new CreateOrderResult(order.getCrew(), "card".equals(getPaymentKey()));
    }

    public CreateOrderResult getCreateOrderResult() {
        return createOrderResult;
    }

    public void setCrewUnavailable(boolean unavailable) {
        this.crewUnavailable = unavailable;
    }

    public boolean isCrewAvailable() {
        return !crewUnavailable;
    }

    public long getOrderCreationTime() {
        return orderCreationTime;
    }

    public long getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(long time) {
        this.orderStartTime = time;
    }

    public void clearTimers() {
        orderStartTime = -1;
        orderCreationTime = 0;
    }

    /** After this many minutes without a crew, the user is offered to widen the search; 0 never. */
    public int getAutoSelectTimeoutMinutes() {
        return 0;
    }

    public boolean isAutoSelectEnabled() {
        return getAutoSelectTimeoutMinutes() > 0;
    }

    /** Forgets what the making of the last order left behind. */
    public static void clearOrderData() {
        AppPreferences preferences = getInstance();
        preferences.createOrderResult = null;
        preferences.orderConfirmed = false;
        preferences.crewUnavailable = false;
    }

    public static void clearRouteData() {
        getInstance().routeChanged = false;
    }

    // endregion

    // region the followed order

    public CurrentOrder getCurrentOrder() {
        return currentOrder;
    }

    /** The followed order; its work copy follows it while it is not being changed. */
    public void setCurrentOrder(CurrentOrder order) {
        this.currentOrder = order;
        if (order != null) {
            orderId = order.getId();
            if (workCopy == null || !workCopy.hasChanges(OrderWorkCopy.Section.ALL)) {
                workCopy = new OrderWorkCopy(order.getId(), order.getAddresses(), getSelectedCrewType());
            }
        }
    }

    public void clearCurrentOrder() {
        currentOrder = null;
        workCopy = null;
    }

    /** Stops following the order. */
    public static void clearOrderState() {
        AppPreferences preferences = getInstance();
        preferences.currentOrder = null;
        preferences.workCopy = null;
        preferences.orderId = -1;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public boolean hasOrder() {
        return currentOrder != null;
    }

    public boolean hasCreatedOrder() {
        return currentOrder != null;
    }

    public boolean hasActiveOrder() {
        return currentOrder != null && CurrentOrder.getActiveStates().contains(currentOrder.getState());
    }

    public boolean isOrderActive() {
        return hasActiveOrder();
    }

    public boolean isOrderUpToDate() {
        return currentOrder != null && currentOrder.getId() == orderId;
    }

    /** The order was taken but no crew has it yet. */
    public boolean isOrderProcessing() {
        return currentOrder != null && currentOrder.getCrew() == null && !currentOrder.isFinished();
    }

    /** The trip has begun: the order can no longer be cancelled. */
    public boolean isOrderLocked() {
        return currentOrder != null && ("client_inside".equals(currentOrder.getState()) || currentOrder.isFinished());
    }

    public boolean isEditAllowed() {
        return hasActiveOrder() && !isOrderLocked();
    }

    public boolean isInQueue() {
        return currentOrder != null && "in_queue".equals(currentOrder.getState());
    }

    public Crew getAssignedCrew() {
        return currentOrder != null ? currentOrder.getCrew() : null;
    }

    public void clearAssignedCrew() {
        if (currentOrder != null && currentOrder.getCrew() != null) {
            currentOrder = null;
        }
    }

    public Crew getCrewInfo() {
        return getAssignedCrew();
    }

    public boolean isCrewOnline() {
        return getAssignedCrew() != null;
    }

    /** The driver has to be paid a fee if the order is cancelled now. */
    public boolean hasPenalty() {
        return currentOrder != null && currentOrder.getPenalty() > 0;
    }

    /** The followed order as it is now on the server. */
    public Flowable<CurrentOrder> getOrderSource() {
        return Flowable.fromCallable(() -> {
            setCurrentOrder(api.getOrder(orderId));
            return currentOrder;
        });
    }

    /** Loads the order again; true once a crew has it. */
    public Single<Boolean> loadOrderState() {
        return Single.fromCallable(() -> {
            setCurrentOrder(api.getOrder(orderId));
            return currentOrder.getCrew() != null;
        });
    }

    public Completable requestOrderUpdate() {
        return Completable.fromAction(() -> setCurrentOrder(api.getOrder(orderId)));
    }

    /** Loads the order again by id; the id is given on. */
    public Single<Long> loadOrder(long id) {
        return Single.fromCallable(() -> {
            setCurrentOrder(api.getOrder(id));
            return id;
        });
    }

    /** Cancels the followed order. */
    public Completable getOrderObservable() {
        return Completable.fromAction(() -> api.cancel(orderId));
    }

    /** Closes the followed trip, which is over. */
    public Completable getOrderRestoreObservable() {
        return Completable.fromAction(() -> api.finish(orderId));
    }

    /** Asks the service to call the client back about the order. */
    public Completable observeOrder() {
        return Completable.fromAction(() -> {
            try {
                api.callBack(orderId);
            } catch (OrderApi.RefusedException e) {
                throw new OrderApiErrors.OrderPhoneMissingException(e.getMessage());
            }
        });
    }

    /** The user's orders that are not over; those under way are the orders count. */
    public Completable refreshOrderData() {
        return Completable.fromAction(() -> {
            currentOrders = api.currentOrders();
            int underWay = 0;
            for (CurrentOrder order : currentOrders) {
                if (CurrentOrder.getActiveStates().contains(order.getState())) {
                    underWay++;
                }
            }
            ordersCount = underWay;
        });
    }

    public List<CurrentOrder> getCurrentOrders() {
        return currentOrders;
    }

    /** Of the user's orders, those that are not the followed one. */
    public int getOrderCount() {
        int count = 0;
        for (CurrentOrder other : currentOrders) {
            if (currentOrder == null || other.getId() != currentOrder.getId()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasOrderNeedingUpdate() {
        return getOrderCount() > 0;
    }

    /** The ids of the user's other orders. */
    public Observable<Long> getOrderUpdates() {
        List<Long> ids = new ArrayList<>();
        for (CurrentOrder other : currentOrders) {
            if (currentOrder == null || other.getId() != currentOrder.getId()) {
                ids.add(other.getId());
            }
        }
        return Observable.fromIterable(ids);
    }

    /** A link to an order gives the text the order sheet shows. */
    public Single<String> handleDeepLink(Uri uri) {
        return Single.fromCallable(() -> {
            String info = uri.getQueryParameter("info");
            return info != null ? info : "";
        });
    }

    public CurrentOrder getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrder(CurrentOrder order) {
        this.selectedOrder = order;
    }

    /** An order chosen in the list of current orders, to follow on the order screen. */
    public void setRestoringOrder(CurrentOrder order) {
        this.restoringOrder = order;
        if (order != null) {
            setCurrentOrder(order);
        }
    }

    public boolean hasOrderToRestore() {
        return restoringOrder != null;
    }

    public boolean isOrderRestored() {
        return restoringOrder != null;
    }

    public boolean isOrderRestoreEnabled() {
        return restoringOrder != null;
    }

    public void resetRestoredOrder() {
        restoringOrder = null;
    }

    public boolean hasOrderPrepared() {
        return currentOrder != null && currentOrder.getCrew() != null;
    }

    public boolean hasOrderSaved() {
        return savedOrderId != null;
    }

    public void saveOrderId(String id) {
        this.savedOrderId = id;
    }

    public boolean isNewOrderId(String id) {
        return !id.equals(savedOrderId);
    }

    public OrderInfo getActiveOrderInfo() {
        if (!hasActiveOrder() || currentOrder.getAddresses() == null || currentOrder.getAddresses().isEmpty()) {
            return null;
        }
        Address departure = currentOrder.getAddresses().get(0);
        OrderInfo info = new OrderInfo();
        info.setLatitude(departure.getLat());
        info.setLongitude(departure.getLon());
        return info;
    }

    public void onBackFromOrder() {
        restoringOrder = null;
    }

    // endregion

    // region changing the followed order

    public OrderWorkCopy getWorkCopy() {
        return workCopy;
    }

    /** Drops the changes: the work copy is the order again. */
    public void resetOrderWorkCopy() {
        workCopy = null;
        setCurrentOrder(currentOrder);
    }

    public boolean hasChanges(OrderWorkCopy.Section section) {
        return workCopy != null && workCopy.hasChanges(section);
    }

    public boolean canSaveChanges() {
        return workCopy != null && hasActiveOrder() && !isOrderLocked();
    }

    public boolean isEditMode() {
        return hasChanges(OrderWorkCopy.Section.ALL);
    }

    public boolean isEditingOrder() {
        return hasChanges(OrderWorkCopy.Section.ADDRESSES);
    }

    public OrderSnapshot getOrderSnapshot() {
        return new OrderSnapshot(hasChanges(OrderWorkCopy.Section.ALL));
    }

    public void setOrderUpdateRequest(OrderWorkCopy request) {
        if (request == null && workCopy != null) {
            workCopy.setChanged(false);
        }
    }

    /** Saves the changes of the work copy; a change of the price comes back to be confirmed. */
    public Single<OrderWorkCopy.UpdateResult> saveChanges() {
        return Single.fromCallable(() -> save(workCopy, false));
    }

    /** Saves the work copy with the user's consent to its price. */
    public Single<OrderWorkCopy.UpdateResult> updateOrder(OrderWorkCopy copy) {
        return Single.fromCallable(() -> save(copy, true));
    }

    private OrderWorkCopy.UpdateResult save(OrderWorkCopy copy, boolean confirmed) throws Exception {
        OrderWorkCopy.UpdateResult result = api.update(copy, confirmed);
        if (result.code == OrderWorkCopy.RESULT_SUCCESS) {
            routeChanged = copy.hasChanges(OrderWorkCopy.Section.ADDRESSES);
            copy.setChanged(false);
            setCurrentOrder(api.getOrder(copy.getOrderId()));
        }
        return result;
    }

    public boolean isRouteChanged() {
        return routeChanged;
    }

    public void clearRouteChanged() {
        routeChanged = false;
    }

    public void clearRoute() {
        routeChanged = true;
    }

    public void clearRoutes() {
        routeChanged = false;
    }

    public void clearOrderChanges() {
        if (workCopy != null) {
            workCopy.setChanged(false);
        }
    }

    // endregion

    // region chat

    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public Single<List<ChatMessage>> loadChatMessages(long id) {
        return Single.fromCallable(() -> chatMessages = api.chat(id));
    }

    public Completable sendChatMessage(long id, String text) {
        return Completable.fromAction(() -> api.sendChatMessage(id, text));
    }

    public boolean isChatEnabled() {
        return currentOrder != null && currentOrder.isChatEnabled();
    }

    public boolean isChatAvailable() {
        return isChatEnabled() && currentOrder.getCrew() != null;
    }

    public void clearChatCache() {
        chatMessages = new ArrayList<>();
    }

    public void resetChatState() {
        chatMessages = new ArrayList<>();
        chatMapPoint = null;
    }

    public void setChatMapPoint(OrderInfo point) {
        this.chatMapPoint = point;
    }

    // endregion

    // region what the user was told

    public boolean isPenaltyShown() {
        return penaltyShown;
    }

    public void markPenaltyShown() {
        penaltyShown = true;
    }

    /** The queue alert of this order was shown. */
    public boolean isOrderQueued() {
        return orderAlertShown;
    }

    public void notifyOrderAlertShown() {
        orderAlertShown = true;
    }

    public void resetHintState() {
        orderAlertShown = false;
    }

    public void setUnregisteredShown(boolean shown) {
        this.unregisteredShown = shown;
    }

    public boolean hasPendingHold() {
        return holdStarted;
    }

    /** The amount of the order is held on the card. */
    public void startHold() {
        holdStarted = true;
    }

    // endregion

    // region locations

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setClientLocation(Location location) {
        this.clientLocation = location;
    }

    // endregion

    /** Forgets what was shown for the last state of the order, so the next state is shown afresh. */
    public void resetTemporaryState() {
        orderAlertShown = false;
    }

    /** The state of the order: nothing is in progress, and what was shown of the followed order is shown afresh. */
    public void resetOrderState() {
        orderInProgress = false;
        orderAlertShown = false;
        penaltyShown = false;
        holdStarted = false;
    }

    /** Loads the order options (requirements) the service offers. */
    public Completable loadListRequirements() {
        return RequirementsManager.getInstance().loadRequirements();
    }

    /** The client's state: whether the client is verified, and the orders under way. */
    public void resetClientState() {
        verified = false;
        ordersCount = 0;
    }

    /** The session's state: a sync still waiting. */
    public void resetSessionState() {
        pendingSync = false;
    }

    /** The options chosen for the order; nothing of them is kept here yet. */
    public void resetOptionsState() {
    }

    /** Cached lists; none are kept here yet. */
    public void clearCache() {
    }

    /**
     * The client's, the order's and the options' state start over, and the order being made goes: its
     * addresses, its phone to dial and its preliminary cost.
     */
    public void reset() {
        resetClientState();
        resetOrderState();
        resetOptionsState();
        order = new Order();
        addressList = null;
        phoneToDial = null;
        preliminaryInfo = null;
    }

    /** Everything kept here goes, as at a reset of all data. */
    public void clearAll() {
        reset();
        resetSessionState();
        clearCache();
    }

    public void resetCrewState() {
        order.setCrew(null);
    }

    public void resetDriverState() {
        clientLocation = null;
    }

    public void resetPaymentState() {
        holdStarted = false;
    }

    public void resetTipsState() {
        unregisteredShown = false;
    }

    public void resetRatingState() {
        penaltyShown = false;
    }

    public void resetAddressState() {
        routeChanged = false;
    }

    public void resetCostState() {
        orderConfirmed = false;
    }

    public void clearOrderCache() {
        selectedOrder = null;
    }

    /** The followed order is loaded again on the next refresh. */
    public void refreshState() {
        orderChanged = false;
    }

    /** The screen has to be built again for a new intent (the order it shows is gone). */
    public boolean isRecreateRequired() {
        return currentOrder == null && restoringOrder != null;
    }

    /** The plain order screen always shows the crews and the sheet. */
    public boolean isSimpleMode() {
        return false;
    }

    /** How the order screen opens: nothing more than its mode. */
    public int getStartMode() {
        return 0;
    }

    /**
     * The service takes requests for the driver to call the client back (the special-transport
     * server tells it with the bundles).
     */
    public boolean isDriverCallEnabled() {
        return driverCallEnabled;
    }

    public void setDriverCallEnabled(boolean driverCallEnabled) {
        this.driverCallEnabled = driverCallEnabled;
    }
}
