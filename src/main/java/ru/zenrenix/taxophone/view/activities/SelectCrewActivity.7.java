package ru.zenrenix.taxophone.view.activities;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.snackbar.Snackbar;

import buttons.ButtonsState;
import crew.Crew;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import app.dialogs.CrewSelectListener;
import app.dialogs.MapStateListener;
import dialogs.MessageDialog;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;

import java.util.List;

import logging.LoggingProvider;
import managers.CrewManager;
import modes.OrderMode;
import orders.CurrentOrder;
import orders.Order;
import preferences.AppPreferences;
import push.PushProvider;
import app.requirements.RequirementsManager;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderInfo;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.create_order_request.OrderForCreatingResponse;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.view.DisplayPanel;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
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
import selection.SelectionListener;
import services.AppServices;
import states.ContainerState;
import states.CrewAvailability;
import states.MarkersType;
import touch.TouchTarget;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener, OrderContentView.OrderContentListener, MapView.MapViewListener,
        MapViewTouchableLayer.MapTouchListener, OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener, CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback,
        CardAuthDialog.CrewDialogListener, UnableToCancelOrderDialog.Listener, OrderDialogs.OrderDialogsListener, BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener,
        ClientNotRegisteredDialog.Listener, ChatView.ChatViewListener, FinishPanel.FinishPanelListener, SelectionListener, CrewSelectListener.DialogCallback,
        OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener {

    private boolean isAwaitingCrew;

    private View currentLocationButton;

    private boolean isDragging;

    private boolean isTouchLocked;

    private OrderMode orderMode;

    private boolean isBackPressEnabled;

    private boolean isPaused;

    private Snackbar cancelSnackbar;

    private int mapHeight;

    private int orderContentHeight;

    private i8.b_2 countdownDisposable;

    private boolean isLoading;

    private boolean isOrderAccepted;

    private boolean isCrewListReady;

    private boolean isFinishing;

    private boolean isOrderCancelling;

    private boolean isAbortDialogShown;

    private boolean isAutoSelecting;

    private CrewAvailability crewState;

    private CrewAvailability previousOrderState;

    private MarkersType markersDisplayType;

    private ViewGroup mainContainer;

    private ViewGroup draggableContainer;

    private InterceptableFrameLayout interceptLayout;

    private ViewGroup bottomContainer;

    private boolean isChatVisible;

    private OrderContentView orderContentView;

    private CrewListFragment crewListView;

    private boolean isCrewListShown;

    private OrderControlView orderControlView;

    private DisplayPanel topPanel;

    private CrewPanel secondaryPanel;

    private ChatView chatView;

    private FinishPanel crewListView2;

    private DragGesture.Direction animationListener;

    private MapView mapView;

    private DragGesture mapOverlayView;

    private MapViewTouchableLayer mapTouchLayer;

    private View overlayView;

    private float chatStartY;

    private FooterButtonView footerButton;

    private float accelerationThreshold;

    private final i8.a_2 disposables = new i8.a_2();

    private boolean isInterceptedByMap = false;

    private boolean isCollapsing = false;

    private boolean isBackEnabled = true;

    // Routes touches over the order sheet between the drag gesture and the child views.
    private boolean handleInterceptTouch(View view, MotionEvent event) {
        // The sheet logic runs only while canHandleTouch() allows it. Otherwise every event goes
        // straight to the child views through the else branch below.
        if (canHandleTouch() && event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Despite their names, accelerationThreshold holds the raw Y and chatStartY
                    // holds the raw X of the down point. Both go back to -1 when the gesture ends.
                    accelerationThreshold = event.getRawY();
                    chatStartY = event.getRawX();
                    // The down event goes to both the drag handler and the child, so either one
                    // can take over the gesture later.
                    dispatchDraggableTouch(event);
                    dispatchTouchToChild(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dispatchDraggableTouch(event);
                    // On release the child gets the event only if moves were already handed to it,
                    // or if isTouchNear accepts the release point against the stored start.
                    // Otherwise the child never sees the up.
                    if (isDragging || isTouchNear(event.getRawY(), event.getRawX())) {
                        dispatchTouchToChild(event);
                    }
                    // This resets all per-gesture state so the next ACTION_DOWN starts from a
                    // clean slate.
                    animationListener = DragGesture.Direction.NOT_DETECTED;
                    isDragging = false;
                    accelerationThreshold = -1f;
                    chatStartY = -1f;
                    isAwaitingCrew = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are routed only after a sheet direction or state has been detected.
                    // Until then neither the drag handler nor the child gets them.
                    if (isSheetStateDetected()) {
                        if (isSheetSettled()) {
                            // While the sheet can still move or expand, moves go only to the drag
                            // handler. They stop going there once isAwaitingCrew has latched the
                            // gesture to the child.
                            if (canMoveSheet(false) || canExpandOrderSheet(false)) {
                                if (!isAwaitingCrew) {
                                    dispatchDraggableTouch(event);
                                }
                                break;
                            }
                            // Moves reach the child only for an upward drag while
                            // isInterceptedByMap is set, or a downward drag while isCollapsing is
                            // set. Any other direction drops the move.
                            if ((animationListener == DragGesture.Direction.UP && isInterceptedByMap)
                                    || (animationListener == DragGesture.Direction.DOWN && isCollapsing)) {
                                // This latches the gesture to the child until up or cancel clears
                                // the flag.
                                isAwaitingCrew = true;
                            } else {
                                break;
                            }
                        }
                        dispatchTouchToChild(event);
                        isDragging = true;
                    }
                    break;
            }
            // mapOverlayView sees every event on this path, whatever the routing above decided.
            mapOverlayView.onTouchEvent(event);
        } else if (event != null) {
            dispatchTouchToChild(event);
        }
        // The listener never consumes the event.
        return false;
    }

    /**
     * This throws CostChangedException only when the stored current cost for the selected crew
     * type is lower than the last stored cost. Equal or higher costs pass. The check is skipped
     * when cost changes are ignored or when either info or the crew type is null.
     */
    private static void selectChange(OrderPreliminaryInfo orderPreliminaryInfo) throws Exception {
        if (!AppPreferences.getPreferences().isCostChangeIgnored()) {
            OrderPreliminaryInfo preliminaryInfo =
                    AppPreferences.getPreferences().getPreliminaryInfo();
            OrderPreliminaryInfo preliminaryInfo1 =
                    AppPreferences.getPreferences().getLastPreliminaryInfo();
            CrewType type = ButtonsState.current().getCrewType();
            if (preliminaryInfo != null && preliminaryInfo1 != null && type != null) {
                OrderPreliminaryInfo.Cost currentCost = preliminaryInfo.getCostFor(type);
                OrderPreliminaryInfo.Cost lastCost = preliminaryInfo1.getCostFor(type);
                if (currentCost.getCost() < lastCost.getCost()) {
                    OrderPreliminaryInfo.CostChangedException exception =
                            new OrderPreliminaryInfo.CostChangedException();
                    // The difference is absolute. For example, 250 against 300 gives 50.
                    exception.setDifference(Math.abs(currentCost.getCost() - lastCost.getCost()));
                    throw exception;
                }
            }
        }
    }

    private void dismissSnackbar(View view) {
        cancelSnackbar.x();
    }

    /**
     * This keeps timers, routes, prices, waypoints and addresses, but drops the crew selection,
     * selection, and departure and destination data, then rebuilds the routes.
     */
    private void clearOrderAndRestart() {
        hideCrewViews();
        // Each clearOrderData() in this class is paired with RequirementsManager's clearCache().
        // Keep the two together.
        AppPreferences.getPreferences().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getPreferences().clearCrewSelection();
        AppPreferences.getPreferences().clearSelection();
        AppPreferences.getPreferences().clearDepartureData();
        AppPreferences.getPreferences().clearDestinationData();
        updateOrderRoutes();
        applyLastOrderInfo();
        onOrderControlAction(() -> resetOrderControls(), error -> onCancelErrorDialog(error));
    }

    private void updateOrderStatusView() {
        if (orderContentView.isPlaceholderShown() && !CrewManager.getInstance().isEmpty()) {
            orderContentView.hidePlaceholder();
        }
        CurrentOrder currentOrder = AppPreferences.getPreferences().getCurrentOrder();
        if (currentOrder != null && currentOrder.getState() != null) {
            if (!currentOrder.getState().equals("new") && !isCancelableState()
                    || AppPreferences.getPreferences().isOrderLocked()) {
                postVdAction();
            } else {
                postBottomAction();
            }
        }
    }

    private void setupMainTouchListener() {
        overlayView.setOnTouchListener(this::handleOverlayTouch);
    }

    /**
     * A payment is confirmed only when Google Pay is enabled, an order exists, no payment is
     * processing and a transaction is present. Otherwise this falls back to f8.b_2.h().
     */
    private f8.b_2 confirmGpayPayment() {
        AppServices services = AppServices.getInstance();
        AppPreferences preferences = AppPreferences.getPreferences();
        GpayTransaction transaction = services.getPaymentProvider().getGpayTransaction();
        if (services.getPaymentProvider().isGpayEnabled() && preferences.getCurrentOrder() != null
                && !services.isPaymentProcessing() && transaction != null) {
            return services.getGpayService().confirmPayment();
        }
        return f8.b_2.h();
    }

    private void hideOverlayView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private static f8.v_2 requestOrderCreation(OrderPreliminaryInfo orderPreliminaryInfo) throws Exception {
        return AppPreferences.getPreferences().createOrderRequest().D(e9.a_2.b());
    }

    private void onAbortDialogClosed() {
        setDepartureMode();
        isAbortDialogShown = false;
    }

    /**
     * This is the full reset: every stored order part is cleared, and the chat panel is hidden
     * first if it is visible.
     */
    private void resetOrderStateFully() {
        hideCrewViews();
        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hideChatPanel();
        }
        AppPreferences.getPreferences().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getPreferences().clearTimers();
        AppPreferences.getPreferences().clearRoutes();
        AppPreferences.getPreferences().clearPrices();
        AppPreferences.getPreferences().clearCrewSelection();
        AppPreferences.getPreferences().clearSelection();
        AppPreferences.getPreferences().clearWaypoints();
        AppPreferences.getPreferences().clearAddresses();
        AppPreferences.getPreferences().clearDepartureData();
        AppPreferences.getPreferences().clearDestinationData();
        onOrderControlAction(() -> resetOrderControl(), error -> onCrewError(error));
        hideOrderViews();
    }

    /**
     * The listener removes itself on the first layout pass, so the callback runs once. If the
     * observer is no longer alive, the callback never runs.
     */
    private void runAfterLayout(ActivityBase.ActivityBaseListener listener) {
        if (mainContainer.getViewTreeObserver().isAlive()) {
            mainContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    });
        }
    }

    private void setupSecondaryTouchListener() {
        draggableContainer.setOnTouchListener(this::handleSecondaryTouch);
    }

    private void subscribeGpayPayment() {
        i8.b_2 disposable = confirmGpayPayment().C(e9.a_2.b()).t(h8.a_2.a())
                .A(() -> doNothing(), LoggingProvider.getInstance()::logError);
        // The subscription is kept in disposables together with the others; errors are only
        // logged.
        disposables.a(disposable);
    }

    private void showMainViews() {
        if (orderContentView != null) {
            orderContentView.setVisibility(View.VISIBLE);
        }
        if (orderControlView != null) {
            // The control is made visible at zero alpha, so it stays unseen until its alpha is
            // raised.
            orderControlView.setAlpha(0.0f);
            orderControlView.setVisibility(View.VISIBLE);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
        collapseAndReset();
    }

    private f8.v_2 requestOrderCheck(OrderForCreatingResponse response) throws Exception {
        return checkOrderAvailable().y().D(e9.a_2.b());
    }

    private void onBottomButtonClick(View view) {
        hideOrderViews();
    }

    /**
     * This clears only the order data and the requirements cache; addresses and selections stay.
     */
    private void clearOrderKeepingAddresses() {
        hideCrewViews();
        AppPreferences.getPreferences().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        updateOrderRoutes();
        applyLastOrderInfo();
        onOrderControlAction(() -> resetOrderControl2(), error -> onOrderError2(error));
    }

    /**
     * -1 marks an unset start time, so only the first call records the time.
     */
    private void recordStartTimeIfUnset() {
        if (AppPreferences.getPreferences().getOrderStartTime() == -1L) {
            AppPreferences.getPreferences().setOrderStartTime(System.currentTimeMillis());
        }
    }

    private void setupInterceptTouchListener() {
        interceptLayout.setOnTouchListener(this::handleInterceptTouch);
    }

    /**
     * Builds a snapshot of views and order flags for one touch. event may be null, as in the
     * status animation call.
     */
    private TouchTarget createTouchTarget(MotionEvent event) {
        AppPreferences preferences = AppPreferences.getPreferences();
        CurrentOrder currentOrder = preferences.getCurrentOrder();
        Order order = preferences.getOrder();
        TouchTarget touchTarget = new TouchTarget();
        touchTarget.mainContainer = mainContainer;
        touchTarget.draggableContainer = draggableContainer;
        touchTarget.interceptLayout = interceptLayout;
        touchTarget.bottomContainer = bottomContainer;
        touchTarget.overlayView = overlayView;
        touchTarget.event = event;
        touchTarget.orderContentView = orderContentView;
        touchTarget.orderControlView = orderControlView;
        touchTarget.hasOrder = currentOrder != null;
        // In the cancelable state the order control is never offered, and the order state is
        // reported as "new".
        if (isCancelableState()) {
            touchTarget.canShowOrderControl = false;
        } else {
            touchTarget.canShowOrderControl = preferences.hasActiveOrder()
                    || order != null && order.getDepartureLocation() != null;
        }
        View activeView;
        // The active view is chosen by priority: top panel, then secondary panel, then the content
        // view's alpha-animated view.
        if (topPanel != null && topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            activeView = topPanel;
        } else {
            activeView = secondaryPanel != null
                    && secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE
                    ? secondaryPanel
                    : orderContentView.getViewToAlphaAnimation();
        }
        touchTarget.activeView = activeView;
        touchTarget.orderState = isCancelableState() ? "new"
                : !isOrderCancelling && currentOrder != null ? currentOrder.getState() : null;
        touchTarget.orderContentHeight = orderContentHeight;
        touchTarget.mapHeight = mapHeight;
        touchTarget.orderType = preferences.getOrderType();
        touchTarget.roundedCorners = orderContentView.hasRoundedCorners();
        touchTarget.orderCreationAllowed = isOrderCreationAllowed();
        touchTarget.futureOrder = preferences.isFutureOrder();
        touchTarget.chatEnabled = currentOrder != null && currentOrder.isChatEnabled();
        return touchTarget;
    }

    private void hidePanelView() {
        topPanel.setVisibility(View.GONE);
    }

    private static void ignoreResult(Boolean res) throws Exception {
    }

    private void onHideCrewViewsClick(View view) {
        hideCrewViews();
    }

    /**
     * The footer is re-enabled and isFinishing cleared before any branch, so every outcome leaves
     * the footer usable. A needed cost recalculation takes precedence over all error flags.
     */
    private void handleCreateOrderResponse(OrderForCreatingResponse response) {
        enableFooter();
        isFinishing = false;
        if (response.isCostRecalculationNeeded()) {
            loadPreliminaryInfo();
        } else {
            // Both balance cases end at showInsufficientFundsDialog(). Only the crew-specific one
            // also hides the footer views and shows the empty state first.
            if (!response.isBalanceNotEnoughForCrew()) {
                if (response.isFailed()) {
                    showCreateOrderError();
                    return;
                }
                if (!response.isBalanceNotEnough()) {
                    if (response.isWrongData()) {
                        showCreateOrderDataError();
                        return;
                    }
                    if (response.hasBlockingMessage()) {
                        // The response is saved before the dialog opens, so the stored order info
                        // matches what the user is asked about.
                        AppPreferences.getPreferences().saveCreateOrderResponse(response);
                        OrderInfo orderInfo = AppPreferences.getPreferences().getOrderInfo();
                        showOrderMessageDialog(response.getMessage(), orderInfo != null && orderInfo.isCashless(), false,
                                new MessageDialog.Callback() {
                                    @Override
                                    public void onCancelOrder() {
                                        // Cancelling drops the pending order and resets the button
                                        // state only if it is active, then returns to MainActivity
                                        // and closes this screen.
                                        AppPreferences.getPreferences().setPendingOrder(null);
                                        SelectCrewActivity.this.clearPendingDialog();
                                        if (ButtonsState.current().isActive()) {
                                            ButtonsState.current().setActive(false);
                                            ButtonsState.current().reset();
                                        }
                                        MainActivity.start(SelectCrewActivity.this);
                                        SelectCrewActivity.this.finish();
                                    }

                                    @Override
                                    public void onContinueOrder() {
                                        AppPreferences.getPreferences().setOrderConfirmed(false);
                                        SelectCrewActivity.this.applyOrderInfo(orderInfo);
                                    }
                                });
                        return;
                    }
                    // A response with none of the recognised flags is shown as a generic creation
                    // error.
                    showCreateOrderError();
                    return;
                }
            } else {
                hideFooterViews();
                showEmptyState();
            }
            showInsufficientFundsDialog();
        }
    }

    private String getOrderState() {
        CurrentOrder currentOrder = AppPreferences.getPreferences().getCurrentOrder();
        if (currentOrder != null) {
            return currentOrder.getState();
        }
        return "";
    }

    private void disableMapInteraction() {
        if (mapView != null) {
            mapTouchLayer.setMapUserInteractionEnabled(false);
            mapTouchLayer.setLongPressable(false);
        }
        // This also blocks back press until something enables it again.
        isBackPressEnabled = false;
    }

    /**
     * Height is read after layout because getHeight() is still 0 before the first pass. The
     * listener is removed after one use.
     */
    private void updateScreenHeight() {
        View contentView = this.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenHeight = contentView.getHeight();
                if (orderContentView != null) {
                    orderContentView.setScreenHeight(screenHeight);
                }
            }
        });
    }

    private String getCurrentOrderValue() {
        Crew crew = getCurrentCrew();
        if (crew == null) {
            return null;
        }
        return crew.getId();
    }

    private void clearOverlayView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * The two dialogs are checked independently. Any other throwable is only logged. The dialogs
     * are not cancelable, so the user must answer through the listener callbacks.
     */
    private void onPreliminaryError(Throwable throwable) throws Exception {
        if (throwable instanceof OrderPreliminaryInfo.CostChangedException) {
            OrderCostChangedDialog costChangedDialog = new OrderCostChangedDialog();
            costChangedDialog.setCost(((OrderPreliminaryInfo.CostChangedException) throwable).getDifference());
            costChangedDialog.setCancelable(false);
            costChangedDialog.setListener(this);
            costChangedDialog.show(getSupportFragmentManager(), "ORDER_COST_CHANGED_DIALOG_TAG");
        }
        if (throwable instanceof OrderPreliminaryInfo.CostFailException) {
            OrderCostFailDialog costFailDialog = new OrderCostFailDialog();
            costFailDialog.setCancelable(false);
            costFailDialog.setListener(this);
            costFailDialog.show(getSupportFragmentManager(), "ORDER_COST_FAIL_DIALOG_TAG");
        }
        // The footer is re-enabled for every error type, including ones that show no dialog.
        enableFooter();
        isFinishing = false;
        LoggingProvider.getInstance().logError(throwable);
    }

    private void applyCrewState(CrewAvailability crewAvailability) {
        changeOrderState(crewAvailability);
    }

    private void handleOrderInfo() {
        AppPreferences.getPreferences().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        // Cancel is enabled only when the previous state was not CREW_AVAILABLE and the status has
        // changed.
        boolean cancelEnabled = previousOrderState != CrewAvailability.CREW_AVAILABLE && hasStatusChanged();
        // The card animates to status only when it is not already at STATUS or MAXIMIZED, is not
        // mid expand or shrink, and neither the chat nor the secondary panel is visible.
        if (orderContentView.getAnimatingState() != ContainerState.STATUS
                && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED) {
            DisplayPanel.DisplayState chatState = chatView.getDisplayState();
            DisplayPanel.DisplayState visible = DisplayPanel.DisplayState.VISIBLE;
            if (chatState != visible && !orderContentView.isExpanding() && !orderContentView.isShrinking()
                    && secondaryPanel.getDisplayState() != visible) {
                animateToStatus(createTouchTarget(null), () -> updateCrewAvailability());
            }
        }
        if (orderControlView != null) {
            orderControlView.setCancelEnabled(cancelEnabled);
        }
        showOrderUpdating();
        // Padding is recomputed only when the crew state actually changed. isCrewListReady is
        // cleared so refreshViews() will also recompute it.
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
            observeLayoutForPadding();
        }
        if (AppPreferences.getPreferences().hasCreatedOrder()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getPreferences().getCurrentOrder());
            }
        }
        isBackPressEnabled = false;
        // The crew-at-place event is logged at most once per activity instance.
        if (!isCrewListShown) {
            isCrewListShown = true;
            logCrewAtPlace();
        }
        hideOrderViews();
    }

    /**
     * Without a current order this is always false.
     */
    private boolean isStateInList() {
        CurrentOrder currentOrder = AppPreferences.getPreferences().getCurrentOrder();
        if (currentOrder != null) {
            return CurrentOrder.getActiveStates().contains(currentOrder.getState());
        }
        return false;
    }

    /**
     * The sheet offset is container height minus toolbar, corner radius and the control's height;
     * rounded corners add the radius back. For example, 1800 - 56 - 16 - 200 + 16 = 1544.
     * orderControlView's height is used when it is attached, otherwise crewListView's.
     */
    private int calculateSheetOffset() {
        int toolbarHeight = (int)
                getResources().getDimension(ru.zenrenix.taxophone.R.dimen.header_view_height_small);
        int defaultCardRadius = (int)
                getResources().getDimension(ru.zenrenix.taxophone.R.dimen.main_screen_default_corner_radius);
        int offsetWithCenter = (orderControlView.isAttachedToWindow()
                ? orderControlView
                : crewListView).getHeight();
        int offset = mainContainer.getMeasuredHeight()
                - toolbarHeight
                - defaultCardRadius
                - offsetWithCenter
                + (orderContentView.hasRoundedCorners() ? defaultCardRadius : 0);
        return offset;
    }

    private void showMainPanels() {
        if (chatView != null) {
            chatView.setVisibility(View.GONE);
        }
        if (orderContentView != null) {
            orderContentView.setVisibility(View.VISIBLE);
        }
        if (orderControlView != null) {
            orderControlView.setAlpha(0.0f);
            orderControlView.setVisibility(View.VISIBLE);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
        if (interceptLayout != null) {
            interceptLayout.setVisibility(View.VISIBLE);
        }
    }

    private void resetOrderControlView() throws Exception {
        if (orderControlView != null) {
            orderControlView.reset();
            orderControlView.setInteractive(true);
            PushProvider.getInstance().cancel(0);
        }
    }

    private void onOrdersLoaded(List orders) throws Exception {
        refreshViews();
    }

    /**
     * A new order shows cancel progress, clears the order data, and moves on after 2 seconds. A
     * restored order switches mode and handles its state at once.
     */
    private void onCrewAssigned() {
        if (orderMode != OrderMode.RESTORING_EXISTING_ORDER) {
            if (orderControlView != null) {
                orderControlView.showCancelProgress();
            }
            AppPreferences.getPreferences().clearOrderData();
            RequirementsManager.getInstance().clearCache();
            new Handler().postDelayed(() -> onArrivingToDepartureAddress(), 2000L);
        } else {
            replaceMode(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
            handleOrderState();
        }
        isBackPressEnabled = false;
        hideOrderViews();
    }

    /**
     * Content and map refreshes are skipped while finishing. The map also needs isLoading to be
     * set.
     */
    private void refreshViews() {
        if (orderContentView != null && !isFinishing && !CrewManager.getInstance().isLoaded()) {
            orderContentView.refresh();
        }

        if (mapView != null && !isFinishing && isLoading) {
            mapView.clearOrderRoutes();
            mapView.refresh();
        }

        if (!isCrewListReady) {
            observeLayoutForPadding();
        }
    }

    /**
     * Sheet touches are handled only when back is enabled, touch is not locked, and the chat,
     * finish and top panels all exist and are hidden.
     */
    private boolean canHandleTouch() {
        return isBackEnabled && !isTouchLocked &&
                chatView != null &&
                chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                crewListView2 != null &&
                crewListView2.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                topPanel != null &&
                topPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE;
    }

    /**
     * This returns the visible card height plus the order control height. For example, 600 + 120 =
     * 720, or just 600 when orderControlView is null.
     */
    private int calculateCardOffset() {
        int height = 0;
        if (orderContentView != null) {
            if (orderContentView.isStatusShown()) {
                CurrentOrder currentOrder = AppPreferences.getPreferences().getCurrentOrder();
                if (currentOrder != null) {
                    // A refused order on an expanded card uses the full measured height instead of
                    // the visible part.
                    if (currentOrder.getState() != null && currentOrder.getState().equals("driver_refused")
                            && orderContentView.getAnimatingState() == ContainerState.EXPANDED) {
                        height = orderContentView.getMeasuredHeight();
                    } else {
                        height = orderContentView.getVisibleHeight();
                    }
                } else {
                    // When the status is shown but there is no current order, the height comes
                    // from totalAnimatedHeight().
                    height = totalAnimatedHeight();
                }
            } else {
                height = orderContentView.getVisibleHeight();
            }
        }
        return orderControlView != null ? height + AnimationUtils.getViewHeight(orderControlView) : height;
    }

    private void hideTopPanel() {
        if (topPanel != null) {
            topPanel.setVisibility(View.GONE);
        }
    }

    private static void reportRxError(Throwable error) throws Exception {
        LoggingProvider.getInstance().logError(error);
    }

    private static void reportError(Throwable error) throws Exception {
        LoggingProvider.getInstance().logError(error);
    }

    private void onOrderCancelled() {
        // The penalty banner is shown before the order data is cleared.
        if (AppPreferences.getPreferences().hasPenalty()) {
            showPenaltyBanner();
        }
        AppPreferences preferences = AppPreferences.getPreferences();
        CrewManager.getInstance().setCrewFilter(preferences.getCrewFilter());
        loadPreliminaryInfo();
        preferences.clearOrderData();
        RequirementsManager.getInstance().clearCache();
        isAutoSelecting = false;
        if (orderControlView != null) {
            boolean orderLocked = AppPreferences.getPreferences().isOrderLocked();
            orderControlView.updateState(hasStatusChanged(), orderLocked);
        }
        // The cancelling flag is cleared before finishAfterOrdersCheck(), so later touch snapshots
        // report the real order state again.
        isOrderCancelling = false;
        finishAfterOrdersCheck();
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
            observeLayoutForPadding();
        }
        if (orderContentView != null) {
            orderContentView.refresh();
        }
        hideOrderViews();
    }
}
