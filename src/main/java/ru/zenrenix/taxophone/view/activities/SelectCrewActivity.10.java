package ru.zenrenix.taxophone.view.activities;

import android.location.Location;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import refreshAllData.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import settings.GpsSettings;
import dialogs.ActiveDialog;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.CrewDialog;
import app.dialogs.CrewSelectListener;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;

import clientinfo.ClientInfoRepository;

import services.AppServices;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentPrice;
import ru.zenrenix.taxophone.ui.add_card.AddCardActivity;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.view.DisplayPanel;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
import ru.zenrenix.taxophone.view.view.PinView;
import ru.zenrenix.taxophone.view.view.base.DragGesture;
import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout;
import ru.zenrenix.taxophone.view.view.map.maps.MapView;
import ru.zenrenix.taxophone.view.view.map.maps.MapViewTouchableLayer;
import ru.zenrenix.taxophone.view.view.select_crew.ChatView;
import ru.zenrenix.taxophone.view.view.select_crew.CrewListFragment;
import ru.zenrenix.taxophone.view.view.select_crew.CrewPanel;
import ru.zenrenix.taxophone.view.view.select_crew.FinishPanel;
import ru.zenrenix.taxophone.view.view.select_crew.OrderContentView;
import ru.zenrenix.taxophone.view.view.select_crew.OrderControlView;

import listeners.SelectionListener;
import crews.Crew;
import orders.CurrentOrder;
import modes.OrderMode;
import location.LocationProvider;
import alerts.ButtonsState;
import models.ContainerState;
import models.CrewAvailability;
import models.MarkersType;
import models.OrderInfo;
import models.OrderState;
import crewsearch.CrewManager;
import analytics.Analytics;
import logging.LoggingProvider;
import cost.CostCalculator;
import app.geo.ClientDataLoader;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener,
        OrderContentView.OrderContentListener, MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener,
        OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener, CrewPanel.CrewPanelListener,
        CrewPanel.CrewPanelCallback, CardAuthDialog.CrewDialogListener, UnableToCancelOrderDialog.Listener,
        OrderDialogs.OrderDialogsListener, BlacklistWarningDialog.Listener,
        MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener,
        ChatView.ChatViewListener, FinishPanel.FinishPanelListener, SelectionListener,
        CrewSelectListener.DialogCallback, OrderCostChangedDialog.Listener,
        OrderCostFailDialog.OrderCostFailListener {

    /**
     * The listener is held weakly, so this static field does not keep it alive.
     */
    private static WeakReference<ActivityBase.ActivityBaseListener> listenerRef;

    private final i8.a_2 disposables = new i8.a_2();
    private final i8.a_2 dialogSubscriptions = new i8.a_2();

    private i8.b_2 countdownDisposable;

    private BottomSheetController animationHelper;
    private DragGesture.SlideDirection animationListener;

    private MapView mapView;
    private PinView pinView;
    private CrewDialog crewDialog;
    private OrderMode orderMode;

    private DisplayPanel topPanel;
    private CrewPanel secondaryPanel;
    private ChatView chatView;
    private FinishPanel finishPanel;

    private CrewListFragment crewListView;
    private CrewAvailability crewState;

    private OrderContentView orderContentView;

    private DragGesture mapOverlayView;

    private View currentLocationButton;
    private FooterButtonView footerButton;
    private View footerView;
    private View overlayView;
    private ViewGroup draggableContainer;

    private InterceptableFrameLayout interceptLayout;
    private MapViewTouchableLayer mapTouchLayer;

    private boolean isAwaitingCrew;

    private float chatSlideOffset;

    private boolean doneButtonClicked;
    private boolean isLoading;
    private boolean isBackPressEnabled;
    private boolean initialized;
    private boolean isFirstShow = true;
    private boolean isBottomLocked;
    private boolean isAutoSelecting;
    private boolean isOrderAccepted;
    private boolean isFinishing;
    private boolean firstOrderLoad;

    private MarkersType markersDisplayType;

    private float accelerationThreshold;

    private boolean isDialogShown2;
    private ActiveDialog activeDialog;

    private boolean isExpandPending;
    private Runnable pendingAction;
    private Runnable crewRunnable;

    private boolean isInterceptedByMap = false;
    private boolean isCollapsing = false;

    @Override
    public void onSearchTextChanged(String query) {
        AppServices appServices = AppServices.getInstance();
        if (!appServices.getConfig().isEnabled()) {
            return;
        }

        // A disabled config, an empty query, no current order or no language code means nothing is
        // sent.
        if (query == null || TextUtils.isEmpty(query)) {
            return;
        }

        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder == null) {
            return;
        }

        String languageCode = appServices.getLanguageCode(currentOrder.getId());
        if (languageCode == null || TextUtils.isEmpty(languageCode)) {
            return;
        }

        i8.b_2 disposable = appServices.sendQuery(languageCode, query)
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(result -> onPaymentResult(result),
                        error -> handlePaymentError(error));

        // Query subscriptions go to dialogSubscriptions. Every other request in this class goes to
        // disposables.
        dialogSubscriptions.a(disposable);
    }

    public void setInputAdjustResize() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public void createAutoSearchOrder() {
        // The footer is disabled before the request starts, so it cannot be pressed again while
        // the request runs.
        disableFooter();

        i8.b_2 disposable = obtainPaymentTransaction()
                .l(transaction -> getPaymentStep(transaction))
                .h(preliminaryInfo -> checkCostDifference(preliminaryInfo))
                .l(preliminaryInfo -> loadOrderAvailability(preliminaryInfo))
                .e(500L, TimeUnit.MILLISECONDS)
                .u(h8.a_2.a())
                .D(e9.a_2.b())
                .h(response -> handleOrderResponse2(response))
                .u(h8.a_2.a())
                .l(response -> loadCrewAvailability(response))
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(result -> onOrderSearchFinished(result),
                        error -> showOrderError(error));

        disposables.a(disposable);
    }

    @Override
    public void onCurrentLocationRequested() {
        // In driver-location mode the map only switches to driver markers, and no device location
        // is requested. Otherwise the driver location is hidden and the current location is
        // requested.
        if (finishPanel.getWorkMode() == FinishPanel.WorkMode.DRIVER_LOCATION) {
            if (mapView != null) {
                mapView.setMarkersDisplayingType(MarkersType.DRIVER_LOCATION);
                mapView.refresh();
            }
        } else {
            finishPanel.setDriverLocationShown(false);
            requestCurrentLocation(this::handleLocationUpdate, true);
        }
    }

    public void startCrewPolling() {
        // Loading is flagged and back press is blocked before polling begins.
        isLoading = true;
        isBackPressEnabled = false;
        i8.b_2 disposable = AppPreferences.getInstance()
                .loadOrderState()
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .e(2000L, TimeUnit.MILLISECONDS)
                .B(result -> onOrderStateLoaded(result),
                        error -> onOrderStateError(error));

        disposables.a(disposable);
    }

    @Override
    public void showPrice(PaymentPrice paymentPrice, String defaultPrice) {
        CrewType crewType;
        if (footerButton == null) {
            return;
        }

        crewType = AppPreferences.getInstance().getSelectedCrewType();
        boolean isFixedPrice = crewType != null && crewType.isFixedPrice();
        // A computed price is shown only when a price exists, the order cost is known and the
        // selected crew type is fixed-price. In every other case the default text is shown and the
        // struck-out value is cleared.
        if (paymentPrice != null && AppPreferences.getInstance().hasOrderCost() && crewType != null && isFixedPrice) {
            double price = paymentPrice.getPrice();
            double discount = paymentPrice.getDiscount();

            boolean isLessThan = crewType.isPriceExact();
            String prefix = "";
            // The "~" prefix marks an approximate price. It is added only when the crew type is
            // not exact and the price is above zero, so a zero price never gets a tilde.
            if (!isLessThan && price > 0) {
                prefix = "~";
            }

            // A regular discount takes priority. The bonus discount is checked only when the
            // regular discount is zero or less.
            if (discount > 0) {
                // The shown price never goes below zero. For example, a price of 300 with a
                // discount of 350 shows 0, and the struck-out value shows 300 with the same
                // prefix.
                double priceWithDiscount = price - discount;
                priceWithDiscount = Math.max(priceWithDiscount, 0);
                String priceWithoutDiscount = String.format("%1$s%2$s", prefix, AppServices.getInstance().formatPrice(price));
                showDiscountedPrice(priceWithDiscount, priceWithoutDiscount, prefix);
            } else {
                if (paymentPrice.hasBonusDiscount()) {
                    double priceWithDiscount = price - paymentPrice.getBonusDiscount();
                    priceWithDiscount = Math.max(priceWithDiscount, 0);
                    String priceWithoutDiscount = String.format("%1$s%2$s", prefix, AppServices.getInstance().formatPrice(price));
                    showDiscountedPrice(priceWithDiscount, priceWithoutDiscount, prefix);
                } else {
                    showPriceButton(paymentPrice.getPrice(), defaultPrice, prefix);
                }
            }
        } else {
            footerButton.setWithoutDiscountPrice(null);
            footerButton.setText(defaultPrice);
        }
    }

    public void createManualOrder() {
        isLoading = true;
        // isLoading is set and the footer is disabled before the manual order request starts.
        disableFooter();

        i8.b_2 disposable = obtainPaymentTransaction()
                .l(transaction -> getCreatePaymentStep(transaction))
                .h(preliminaryInfo -> checkPreliminaryCost(preliminaryInfo))
                .l(preliminaryInfo -> createPreliminaryCostObservable(preliminaryInfo))
                .e(500L, TimeUnit.MILLISECONDS)
                .u(h8.a_2.a())
                .h(response -> handleOrderResponse(response))
                .D(e9.a_2.b())
                .l(response -> createOrderObservable(response))
                .u(h8.a_2.a())
                .B(result -> ignoreResult(result),
                        error -> showPreliminaryError(error));

        disposables.a(disposable);
    }

    @Override
    public void setInterceptableState(boolean disabled, boolean acceptTouches) {
        isInterceptedByMap = disabled;
        isCollapsing = acceptTouches;
        // Touches are intercepted when either flag is set.
        interceptLayout.setInterceptable(acceptTouches || disabled);
    }

    @Override
    public void onClose() {
        clearPendingDialog();
        ClientDataLoader.getInstance().refreshClientData();
        // NEW and AUTO_SEARCH modes just finish. RESTORING clears the selected crew and the active
        // buttons state, then relaunches the main screen. Any other mode leaves the activity open.
        // orderMode must be non-null, or this line throws.
        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
            if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
                AppPreferences.getInstance().setSelectedCrew(null);

                if (ButtonsState.getInstance().isActive()) {
                    ButtonsState.getInstance().setActive(false);
                    ButtonsState.getInstance().reset();
                }

                MainActivity.launchWithReset(this);
                finish();
            } else if (orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
                finish();
            }
        } else {
            finish();
        }
        // The auto-selecting flag is cleared whichever branch ran, including when the activity
        // stays open.
        isAutoSelecting = false;
    }

    @Override
    public void setFooterButton(boolean enabled, Runnable listener, boolean needCrews, boolean allowAutoSearch) {
        footerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (listener != null) {
            footerButton.setOnClickListener(clickView -> onDoneButtonClicked(listener, clickView));
        } else {
            footerButton.setOnClickListener(null);
        }

        if (!enabled) {
            if (mapView != null) {
                mapView.refresh();
            }

            // This runs only when the footer is being hidden, and the first matching case wins.
            // After a done click with auto search allowed, the order is refreshed from the server.
            // Otherwise, if crews are needed or done was clicked, the update is submitted.
            // Otherwise, unsaved edits are rolled back.
            if (allowAutoSearch && doneButtonClicked) {
                refreshOrderFromServer();
            } else if (needCrews || doneButtonClicked) {
                submitOrderUpdate();
            } else if (orderContentView != null) {
                // Unless the order was just updated, the work copy is reset and the views are
                // restored, which discards the user's edits. The map and the pin then receive the
                // same work copy so all three agree.
                if (!orderContentView.isOrderUpdatedNow()) {
                    AppPreferences.getInstance().resetOrderWorkCopy();
                    orderContentView.restoreOrder();
                    orderContentView.resetViews();
                    orderContentView.setOrderUpdatedNow(false);
                }
                if (mapView != null) {
                    mapView.setUpdatedOrderWorkCopy(orderContentView.getUpdatedOrderWorkCopy());
                    mapView.refresh();
                }
                if (pinView != null) {
                    pinView.setUpdatedOrderWorkCopy(orderContentView.getUpdatedOrderWorkCopy());
                    pinView.refresh();
                }
            }
        }

        // The click flag is cleared on every call, so a done click only affects the next time the
        // footer is hidden.
        doneButtonClicked = false;
    }

    public void showAutoSearchState() {
        CrewManager crewManager = CrewManager.getInstance();

        if (mapView != null) {
            // While the chat is visible or the order overlay is shown, the marker type is only
            // stored in markersDisplayType. The map and the touch layer are left as they are.
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOverlayShown()) {
                mapView.setMarkersDisplayingType(MarkersType.RIPPLE_ANIMATION);

                // The map is not interactive during auto search. Bottom padding is applied only
                // when no panel is visible.
                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);

                if (isNoPanelVisible()) {
                    mapView.setBottomPadding(getBottomPaddingValue());
                }

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.RIPPLE_ANIMATION;
            }
        }

        if (orderContentView != null) {
            orderContentView.setOrderState(OrderState.ORDER_AUTO_SEARCH);
            orderContentView.refresh();
        }

        // The bottom action is posted only when the sheet is not collapsed, not animating or being
        // dragged, neither panel is visible, and the crew manager is disabled or not started.
        if (orderContentView != null &&
                orderContentView.getAnimatingState() != ContainerState.COLLAPSED && !orderContentView.isAnimating() &&
                !orderContentView.isDragging() && topPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                (!crewManager.isEnabled() || !crewManager.isStarted())) {
            postBottomAction();
        }
    }

    @Override
    public void onBackPressed2() {
        isOrderAccepted = true;
        // If the container is in neither STATUS nor MAXIMIZED state, it first animates to status
        // and refreshes when done. Otherwise crew availability is updated at once.
        if (orderContentView.getAnimatingState() != ContainerState.STATUS && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED) {
            animateToStatus(buildTouchState(null), this::refreshOnResume);
        } else {
            updateCrewAvailability();
        }
    }

    @Override
    public void onPaymentSelected(Crew paymentInfo) {
        // The crew is stored before the map refresh, so the refresh sees the new selection.
        AppPreferences.getInstance().setSelectedCrew(paymentInfo);
        if (mapView != null) {
            mapView.refresh();
        }
    }

    public void resetOrderAndFinish() {
        // The order and the last location are read before the stored order data is cleared, so
        // updateOrderLocation below still receives them.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Location location = LocationProvider.getInstance().getLastLocation();
        persistOrderId();

        Analytics.getInstance().trackOrderClosed();
        AppPreferences.clearOrderData();
        AppPreferences.clearRouteData();
        ClientDataLoader.getInstance().refreshClientData();
        AppServices.getInstance().setOnline(true);

        updateOrderLocation(currentOrder, location);

        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
            if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
                AppPreferences.getInstance().setSelectedCrew(null);
                clearPendingDialog();

                if (ButtonsState.getInstance().isActive()) {
                    ButtonsState.getInstance().setActive(false);
                    ButtonsState.getInstance().reset();
                }

                MainActivity.launchWithReset(this);
                finish();
            } else if (orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
                finish();
            }
        } else {
            finish();
        }

        isAutoSelecting = false;
    }

    @Override
    public void onMapLongPress(MotionEvent event) {
        if (GpsSettings.getInstance().isRoadEventsEnabled()) {
            // Long press has an effect only with road events enabled. The order info is looked up
            // at the touch point.
            OrderInfo orderInfo = mapView.getOrderInfoAt(event.getX(), event.getY());
            OrderDialogs orderDialogs = new OrderDialogs();
            orderDialogs.setListener(this);
            orderDialogs.setOrderInfo(orderInfo);
            orderDialogs.show(getSupportFragmentManager(), "ROAD_EVENT_CREATION_DIALOG_TAG", this);
        }
    }

    public void finishWithOrderClear() {
        clearPendingDialog();
        AppPreferences.getInstance().setSelectedCrew(null);

        if (ButtonsState.getInstance().isActive()) {
            ButtonsState.getInstance().setActive(false);
            ButtonsState.getInstance().reset();
        }

        MainActivity.launchWithReset(this);
        finish();
    }

    public void showCrewsAndDeparture() {
        disposeOrderSubscription();

        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOverlayShown()) {
                mapView.setMarkersDisplayingType(MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS);

                // Map interaction is enabled here, and long press is allowed only when road events
                // are enabled.
                mapTouchLayer.setMapUserInteractionEnabled(true);
                mapTouchLayer.setLongPressable(GpsSettings.getInstance().isRoadEventsEnabled());

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS;
            }
        }

        if (orderContentView != null) {
            orderContentView.refresh();

            // showSelection is skipped when the container is already in SELECTION state.
            if (orderContentView.getAnimatingState() != ContainerState.SELECTION) {
                orderContentView.showSelection();
            }
        }
    }

    @Override
    public void openAddCard() {
        AddCardActivity.start(this);
    }

    @Override
    public void loadCrewList() {
        i8.b_2 disposable = ClientInfoRepository.getInstance().fetchClientInfos()
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(list -> onOrdersUpdated(list),
                        LoggingProvider.getInstance()::logError);

        disposables.a(disposable);
    }

    public void moveToCurrentLocation() {
        if (mapView != null) {
            mapView.setCanGeocodeFromCurrentPosition(true);
        }
        requestCurrentLocation(this::updateMapLocation, true);
    }

    public void finishOrderWithConfirmation() {
        disposeOrderSubscription();

        if (orderContentView != null) {
            orderContentView.setOrderState(null);
        }

        clearPendingDialog();
        AppServices.getInstance().resetOrderSession();

        FinishOrderActivity.start(this);
        finish();
    }

    @Override
    public void loadRouteCalculation() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        // Without a current order, no cost calculation is started.
        if (currentOrder != null) {
            i8.b_2 disposable = CostCalculator.getInstance().calculateCost(currentOrder.getId())
                    .D(e9.a_2.b())
                    .u(h8.a_2.a())
                    .B(
                            routeCalculationModel -> updatePrice(routeCalculationModel),
                            error -> onCancelFailed(error));

            disposables.a(disposable);
        }
    }

    public void requestCrewsUpdate() {
        if (mapView != null) {
            mapView.setNeedToUpdateCrews(true);
        }
    }

    public void showDepartureWithCrews() {
        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOverlayShown()) {
                mapView.setMarkersDisplayingType(MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS);

                // The map is not interactive while available crews are shown around the departure
                // address.
                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS;
            }
        }
    }

    @Override
    public void onDataUnchanged() {
    }

    @Override
    public void onCrewListUnchanged() {
    }

    public void finishAfterRestore() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Location location = LocationProvider.getInstance().getLastLocation();

        AppPreferences.clearOrderData();
        AppPreferences.clearRouteData();
        persistOrderId();

        ClientDataLoader.getInstance().refreshClientData();
        updateOrderLocation(currentOrder, location);

        // NEW and AUTO_SEARCH finish directly, RESTORING relaunches the main screen, and other
        // modes stay open. The pending dialog is cleared in every case, after finish() has been
        // requested.
        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER) && !orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
                AppPreferences.getInstance().setSelectedCrew(null);

                if (ButtonsState.getInstance().isActive()) {
                    ButtonsState.getInstance().setActive(false);
                    ButtonsState.getInstance().reset();
                }

                MainActivity.launchWithReset(this);
                finish();
            }
        } else {
            finish();
        }
        clearPendingDialog();
        isAutoSelecting = false;
    }

    @Override
    public void setInputAdjustPan() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public void enableFooter() {
        footerView.setEnabled(true);
    }

    @Override
    public void onUnfinishedOrderRestore() {
        resetBackgroundsWhite();
        animationHelper.moveTo(buildTouchState(null), this::resetCrewInfoLayout);
    }

    public void disableFooter() {
        footerView.setEnabled(false);
    }

    @Override
    public void onAddFundsRequested() {
        FundsFillingActivity.start(this, this::loadCrewList);
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onAccept() {
        AppPreferences.getInstance().setOrderConfirmed(true);

        // The order is marked as confirmed before either request starts. Only AUTO_SEARCH takes
        // the auto-search path, and any other availability creates a manual order. crewState must
        // be non-null.
        if (crewState.equals(CrewAvailability.AUTO_SEARCH)) {
            createAutoSearchOrder();
        } else {
            createManualOrder();
        }
    }

    public void showOrderUpdating() {
        disposeOrderSubscription();

        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOverlayShown()) {
                mapTouchLayer.setMapUserInteractionEnabled(true);
                mapTouchLayer.setLongPressable(GpsSettings.getInstance().isRoadEventsEnabled());

                mapView.setMarkersDisplayingType(MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS);

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS;
            }
        }

        // The processing indicator is turned off only when the secondary panel is visible and the
        // preferences report that no order is processing.
        if (secondaryPanel != null &&
                secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE && !AppPreferences.getInstance().isOrderProcessing()) {
            setOrderProcessing(false);
        }

        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        // The updating state applies only when a current order exists and already has a crew id.
        if ((currentOrder != null ? currentOrder.getCrewId() : null) != null) {
            if (orderContentView != null) {
                orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
                orderContentView.refresh();
            }
        }
    }

    @Override
    public void onOrderStateUpdated() {
        disposePendingSubscription();
        subscribeRoadEvents();
    }

    public void closeRestoredOrder() {
        clearPendingDialog();
        ClientDataLoader.getInstance().refreshClientData();

        // This condition holds only in RESTORING mode. finish() below runs in every mode.
        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER) && orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            AppPreferences.getInstance().setSelectedCrew(null);

            if (ButtonsState.getInstance().isActive()) {
                ButtonsState.getInstance().setActive(false);
                ButtonsState.getInstance().reset();
            }

            MainActivity.launchWithReset(this);
        }

        finish();
    }

    public void finishAfterOrdersCheck() {
        int currentOrdersCount;
        List<CurrentOrder> currentOrderList = AppPreferences.getInstance().getCurrentOrders();
        if (currentOrderList != null) {
            currentOrdersCount = currentOrderList.size();
        } else {
            currentOrdersCount = 0;
        }

        // A single order whose state is "aborted" counts as no orders at all, so the user goes
        // back to the main screen instead of the current orders list. For example, one aborted
        // order gives a count of 0, while two orders give 2 even if one is aborted.
        if (currentOrderList != null && currentOrderList.size() == 1) {
            CurrentOrder currentOrder = currentOrderList.get(0);
            if (currentOrder != null && currentOrder.getState() != null &&
                    currentOrder.getState().equals("aborted")) {
                currentOrdersCount = 0;
            }
        }

        clearPendingDialog();

        // The online flag is read here and written back below, so the refresh and persist calls in
        // between cannot leave it changed when this screen closes.
        boolean wasOnline = AppServices.getInstance().isOnline();

        ClientDataLoader.getInstance().refreshClientData();
        persistOrderId();

        if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            AppPreferences.getInstance().setSelectedCrew(null);

            if (ButtonsState.getInstance().isActive()) {
                ButtonsState.getInstance().setActive(false);
                ButtonsState.getInstance().reset();
            }

            if (currentOrdersCount > 0) {
                CurrentOrdersActivity.start(this, getLaunchParams());
            } else {
                MainActivity.launchWithReset(this);
            }
        }

        AppServices.getInstance().setOnline(wasOnline);

        if (currentOrdersCount > 0) {
            CurrentOrdersActivity.start(this, getLaunchParams());
        }

        finish();
    }

    @Override
    public void onExpandAnimationEnd() {
        // The expand handling runs once per pending request, because the flag is cleared first.
        // isFirstShow is cleared on every call, even when nothing was pending.
        if (isExpandPending) {
            isExpandPending = false;

            if (orderContentView != null) {
                orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
                AnimationUtils.slideTo(interceptLayout, calculateSheetOffset());

                // An order in progress that is not being edited opens the editing view. Otherwise
                // the expanded view opens, and it scrolls to the top only when the sheet sits at
                // BOTTOM.
                if (!AppPreferences.getInstance().isEditingOrder() && isOrderInProgress()) {
                    orderContentView.showOrderEditing();
                } else {
                    boolean isExpanded = animationHelper.getPosition() == BottomSheetController.SheetPosition.BOTTOM;
                    if (isExpanded) {
                        orderContentView.scrollToTop();
                    }
                    orderContentView.showExpanded(isExpanded);
                    reportOrderEditOpen();
                }
            }

            if (crewListView != null) {
                crewListView.setExpanded(false);
            }

            // Only one panel fades in, and the top panel takes priority over the secondary one.
            if (topPanel != null && topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                topPanel.animate().alpha(1.0f).setDuration(150L).start();
            } else if (secondaryPanel != null &&
                    secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                secondaryPanel.animate().alpha(1.0f).setDuration(150L).start();
            }

            if (overlayView != null) {
                overlayView.animate().alpha(1.0f).setDuration(150L).start();
            }
        }
        isFirstShow = false;
    }

}
