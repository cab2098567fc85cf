package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import dialogs.AccelerationDialog;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.CreateOrderErrorDialog;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import dialogs.RoadEventDialog;
import app.dialogs.UnableToCancelOrderDialog;
import app.auth.AuthManager;
import app.requirements.RequirementsManager;
import vtm.VtmGroupManager;

import positions.OrderPosition;

import reactive.Stream;
import reactive.OrderPaymentStep;

import preferences.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Queue;

import gps.GpsSettings;
import roadevents.RoadEvent;
import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.internal.CreateOrderResult;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.create_order_request.OrderForCreatingResponse;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;
import ru.zenrenix.taxophone.ui.news.NewsActivity;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.utils.animation_utils.complex.orders.ComplexAnimatorController;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.view.DisplayPanel;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
import ru.zenrenix.taxophone.view.view.PinView;
import ru.zenrenix.taxophone.view.view.base.DragGesture;
import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout;
import ru.zenrenix.taxophone.view.view.map.maps.MapViewTouchableLayer;
import ru.zenrenix.taxophone.view.view.map.maps.MapView;
import ru.zenrenix.taxophone.view.view.select_crew.ChatView;
import ru.zenrenix.taxophone.view.view.select_crew.CrewListFragment;
import ru.zenrenix.taxophone.view.view.select_crew.CrewPanel;
import ru.zenrenix.taxophone.view.view.select_crew.FinishPanel;
import ru.zenrenix.taxophone.view.view.select_crew.OrderContentView;
import ru.zenrenix.taxophone.view.view.select_crew.OrderControlView;

import models.MapItem;
import models.MarkersType;
import models.ContainerState;
import models.CrewAvailability;
import models.OrderState;

import crews.CrewManager;
import costs.AiProvider;
import selection.SelectionListener;
import screens.AppScreens;
import dimensions.DimensionConverter;
import schedulers.IoScheduler;
import animation.StateTransitionController;
import animation.AnimationStep;
import push.PushProvider;
import mainthread.MainScheduler;
import disposables.CompositeDisposable;
import disposables.Disposable;
import orders.CurrentOrder;
import orders.Order;
import modes.OrderMode;
import crewmodels.Crew;
import drararex.ButtonsState;
import logging.LoggingProvider;
import analytics.Analytics;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.Listener,
        OrderContentView.Listener,
        MapView.MapViewListener,
        MapViewTouchableLayer.MapTouchListener,
        OrderControlView.Listener,
        DisplayPanel.Listener,
        CrewPanel.Listener,
        CrewPanel.Callback,
        CardAuthDialog.CrewDialogListener,
        UnableToCancelOrderDialog.Listener,
        OrderDialogs.Listener,
        BlacklistWarningDialog.Listener,
        MapStateListener.ProgressDialogListener,
        ClientNotRegisteredDialog.Listener,
        ChatView.Listener, FinishPanel.Listener,
        SelectionListener,
        AccelerationDialog.DialogCallback,
        OrderCostChangedDialog.Listener,
        OrderCostFailDialog.OrderCostFailListener {

    private CrewAvailability crewState;
    private OrderMode orderMode;
    private CrewListFragment crewListView;
    private OrderControlView orderControlView;
    private OrderContentView orderContentView;
    private PinView pinView;
    private MapView mapView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private MarkersType markersDisplayType;

    private ViewGroup mainContainer;
    private ViewGroup bottomContainer;
    private ViewGroup draggableContainer;
    private DisplayPanel topPanel;
    private DragGesture.SlideDirection animationListener;
    private CrewPanel secondaryPanel;
    private boolean isCollapsing = false;
    private MapViewTouchableLayer mapTouchLayer;

    private boolean processing;

    private boolean isMapReady;
    private FooterButtonView footerButton;

    private boolean isBackEnabled = true;
    private InterceptableFrameLayout interceptLayout;
    private ChatView chatView;
    private boolean isBottomBlockVisible;
    private StateTransitionController animationQueueRunner;
    private ComplexAnimatorController animatorController;
    private boolean isAnimationRunning;
    private boolean wasContentExpanded;
    private View overlayView;
    private Handler uiHandler;
    private Runnable crewRunnable;
    private float chatStartY;
    private float accelerationThreshold;
    private Vibrator vibrator;
    /**
     * Static, so it outlives the activity instance, and weak, so a listener that is gone can still
     * be collected. clearPendingDialog notifies it once and then clears it.
     */
    private static WeakReference<ActivityBase.ActivityBaseListener> listenerRef;
    private boolean isAutoCrewDisabled;
    private boolean isAwaitingCrew;
    private Disposable activeOrderTracker;
    private Disposable countdownDisposable;
    private Disposable locationDisposable;
    private boolean isLoading;
    /**
     * Static because launch sets it before the new instance exists.
     */
    private static boolean crewMapAnimating;
    private Handler delayHandler;
    private Runnable pendingAction;

    /**
     * Both branches require that no driver is assigned. Without crewState, the order's state
     * string must be "new". Once crewState is known, it must be NEW, and the order state only has
     * to be non-null.
     */
    private boolean isNewOrderPending() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (crewState == null) {
            return currentOrder != null && currentOrder.getDriver() == null && currentOrder.getState() != null && currentOrder.getState().equals("new");
        } else {
            return crewState.equals(CrewAvailability.NEW) && currentOrder != null && currentOrder.getDriver() == null && currentOrder.getState() != null;
        }
    }

    private void setOrderContentInfo(String info) throws Exception {
        if (orderContentView != null) {
            orderContentView.setInfoText(info);
        }
    }

    private static void doNothing2() throws Exception {

    }

    private void navigateToNextScreen() {
        Analytics.getInstance().setCurrentScreen(this, AppScreens.SELECT_CREW, this.getClass(), new Bundle());
    }

    /**
     * The flag is set before startActivity, so the new instance already sees it as true.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectCrewActivity.class);
        crewMapAnimating = true;
        context.startActivity(intent);
    }

    /**
     * The news screen opens on top when there is unread news. The order state is reset and the
     * groups are refreshed regardless.
     */
    private void initOrderScreen() {
        if (PushProvider.getInstance().hasUnreadNews()) {
            NewsActivity.start(this, true, -1, -1, false);
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        AppPreferences.getInstance().resetOrderState();
        VtmGroupManager.getInstance().refresh();
    }

    /**
     * Expansion needs a detected downward slide, no collapse in progress unless forceAction is
     * set, and an intercept layout taller than the threshold. The threshold is the item height
     * when a crew is selected, otherwise the info text height. For example, with a threshold of
     * 120, a height of 150 and a DOWN slide, the result is true.
     */
    private boolean canExpandOrderSheet(boolean forceAction) {
        int expansionThreshold;
        if (AppPreferences.getInstance().getSelectedCrew() != null) {
            expansionThreshold = orderContentView.getItemHeight();
        } else {
            expansionThreshold = orderContentView.getInfoTextHeight();
        }
        ViewGroup.LayoutParams params = interceptLayout.getLayoutParams();

        return (forceAction || !isCollapsing) && animationListener == DragGesture.SlideDirection.DOWN && params.height > expansionThreshold;
    }

    private void resetPinView() {
        pinView.reset();
    }

    /**
     * A null result shows the create-order error. false does nothing. true stops loading and the
     * crew search, starts the preliminary info polling and refreshes the views.
     */
    private void handleCrewState(Boolean assigned) throws Exception {
        if (assigned == null) {
            showCreateOrderError();
        } else if (assigned) {
            hideLoading();
            resetCrewSearch();
            loadPreliminaryInfo();
            refreshViews();
        }
    }

    private void sendCrewSelectOnMapEvent() {
        Analytics.getInstance().logEvent("on_crew_select_on_map", new Bundle());
    }

    /**
     * At most one crew subscription per activity. countdownDisposable is never reset here, so
     * later calls do nothing even after the stream ends.
     */
    private void subscribeCrewList() {
        if (countdownDisposable != null) {
            return;
        }

        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Stream checker = null;
        CrewManager manager = CrewManager.getInstance();

        // In order-crews mode with no new order pending, crews come from the current order, or
        // from nearby if there is no order. Otherwise the full list loads only if it is not loaded
        // yet. If no source applies, nothing subscribes and the guard stays null.
        if (manager.isOrderCrewsMode() && !isNewOrderPending()) {
            if (currentOrder != null) {
                checker = manager.observeOrderCrews();
            } else {
                checker = manager.observeNearbyCrews();
            }
        } else if (!manager.isCrewListLoaded()) {
            checker = manager.observeCrews();
        }

        if (checker != null) {
            // Loading runs on the IO scheduler, and results and errors arrive on the main
            // scheduler. The subscription is added to disposables so it is released with the rest.
            Disposable disposable = countdownDisposable = checker.subscribeOn(IoScheduler.get())
                    .observeOn(MainScheduler.get())
                    .subscribe(this::onOrdersLoaded, SelectCrewActivity::reportRxError);

            disposables.add(disposable);
        }
    }

    private void clearPendingDialog() {
        if (listenerRef != null) {
            ActivityBase.ActivityBaseListener listener = listenerRef.get();

            if (listener != null) {
                listener.onComplete();
                listenerRef.clear();
            }
        }
    }

    /**
     * The touch must be strictly within 30 of the recorded start point on both axes. -1 in either
     * stored coordinate means no start was recorded. For example, a start of (100, 200) and a
     * touch at (125, 229) gives true, while (130, 200) gives false.
     */
    private boolean isTouchNear(float currentX, float currentY) {
        if (chatStartY != -1 && accelerationThreshold != -1) {
            float diffY = Math.abs(chatStartY - currentY);
            float diffX = Math.abs(accelerationThreshold - currentX);
            return diffY < 30 && diffX < 30;
        } else {
            return false;
        }
    }

    private void showChatView2() {
        if (chatView != null) {
            chatView.setVisibility(View.VISIBLE);
            chatView.setAlpha(1f);
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        LoggingProvider.getInstance().log(throwable);
    }

    private void sendScreenOpenEvent() {
        Analytics.getInstance().logEvent("on_select_crew_screen_open", new Bundle());
    }

    private void loadPreliminaryInfo() {
        if (mapView != null && isMapReady) {
            mapView.updateCrews();
        }

        // The tracker starts only once while it is not disposed. The map crews above are still
        // refreshed on every call.
        if (activeOrderTracker != null && !activeOrderTracker.isDisposed()) {
            return;
        }

        final AppPreferences preferences = AppPreferences.getInstance();
        final AiProvider aiProvider = AiProvider.getInstance();

        // Polling pipeline: each timer tick loads order info, handleOrderUpdate runs on the main
        // scheduler, then the preliminary info is built and checkCanProceed filters it on the IO
        // scheduler before the order source loads. Emitted values are ignored, and errors go to
        // handleError.
        Disposable disposable = activeOrderTracker = buildOrderTimer()
                .flatMap(lastInterval -> createOrderInfoObservable(preferences, lastInterval))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .doOnNext(order -> handleOrderUpdate(preferences, order))
                .flatMap(order -> createOrderPreliminaryObservable(order))
                .subscribeOn(IoScheduler.get())
                .observeOn(IoScheduler.get())
                .filter(this::checkCanProceed)
                .flatMapSingle(info -> loadOrderSource(aiProvider, info))
                .subscribe(SelectCrewActivity::ignoreEvent, this::handleError);

        disposables.add(disposable);
    }

    /**
     * The collapse and accelerate-expand queues run together. The top panel and overlay show
     * first, and the overlays are hidden by the ending callback.
     */
    private void animateShowCrewList(OrderPosition orderPosition, AnimationCallbacks.AnimationCallback callback) {
        topPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        showOverlay();

        Queue<AnimationStep> animationQueueView = animatorController.buildCollapseQueue(orderPosition, true, null);


        Queue<AnimationStep> queue = animatorController.buildAnimationQueueWithCallbacks(orderPosition, ComplexAnimatorController.Animation.ACCELERATE_EXPAND,
                () -> showTopPanel(),
                () -> hideOverlays());

        animationQueueRunner.run(queue, animationQueueView, callback);
    }


    private boolean hasOrderDriver() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();

        if (order != null) {
            return order.getDriver() != null;
        } else {
            return false;
        }
    }

    private void hideAllPanels() {
        if (orderContentView != null) {
            orderContentView.setAlpha(1f);
            orderContentView.setVisibility(View.GONE);
        }

        if (orderControlView != null) {
            orderControlView.setVisibility(View.GONE);
            orderControlView.setAlpha(1f);
        }
        if (interceptLayout != null) {
            interceptLayout.setVisibility(View.GONE);
        }

        if (chatView != null) {
            chatView.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        }
    }

    private void showOrderPanel() {
        if (topPanel != null) {
            topPanel.setVisibility(View.VISIBLE);
            topPanel.setAlpha(1f);
        }
    }

    /**
     * Branch order matters. A rejected order is checked before busy or offline. Insufficient
     * balance, invalid data and create-order errors return early without changing mode. Only an
     * available crew or a busy or offline crew reaches replaceMode.
     */
    private void handleOrderResponse(OrderForCreatingResponse response) {
        // The progress dialog and the processing flag are reset first, so every branch below
        // leaves them cleared.
        hideProgressDialog();
        processing = false;
        CrewAvailability nextState;

        if (!response.isCrewAvailable()) {
            if (response.isOrderRejected()) {
                hideFooterViews();
                showEmptyState();
                showInsufficientFundsDialog();
                return;
            }

            if (response.isCrewBusy() || response.isCrewOffline()) {
                hideLoading();
                AppPreferences.getInstance().setCrewUnavailable(true);
                orderContentView.setOrderState(OrderState.SELECTING_AVAILABLE_CREW);
                nextState = CrewAvailability.CREW_UNAVAILABLE;
            } else if (response.isBalanceInsufficient()) {
                showInsufficientFundsDialog();
                return;
            } else {
                if (response.isDataInvalid()) {
                    showCreateOrderDataError();
                    return;
                }


                if (response.hasCreateOrderError()) {
                    // The response is saved and then read back as a CreateOrderResult. Both the
                    // marker flag and onContinue use that read-back result.
                    AppPreferences.getInstance().saveCreateOrderResponse(response);
                    final CreateOrderResult orderInfo = AppPreferences.getInstance().getCreateOrderResult();
                    final CreateOrderErrorDialog.Callback callback = new CreateOrderErrorDialog.Callback() {
                        @Override
                        public void onExit() {
                            AppPreferences.getInstance().setSelectedCrew(null);
                            clearPendingDialog();

                            if (ButtonsState.getInstance().isActive()) {
                                ButtonsState.getInstance().setActive(false);
                                ButtonsState.getInstance().reset();
                            }

                            MainActivity.launchWithReset(SelectCrewActivity.this);
                            finish();
                        }

                        @Override
                        public void onContinue() {
                            AppPreferences.getInstance().setCreateOrderPending(false);
                            applyOrderInfo(orderInfo);
                        }
                    };

                    // With no saved result, the dialog is told that no marker is available.
                    boolean markerAvailable = false;

                    if (orderInfo != null) {
                        markerAvailable = orderInfo.isMarkerAvailable();
                    }

                    showCreateOrderErrorDialog(response.getMessage(), markerAvailable, false, callback);
                    return;
                }

                showCreateOrderError();
                return;
            }
        } else {
            AppPreferences.getInstance().setCrewUnavailable(false);
            nextState = CrewAvailability.CREW_AVAILABLE;
        }

        replaceMode(nextState);
        refreshViews();
    }


    /**
     * Resets the constraint layout by removing specific constraints for draggable blocks.
     */

    private void resetConstraints() {
        // mainContainer must be a ConstraintLayout, or this cast throws.
        ConstraintLayout constraintLayout = (ConstraintLayout) mainContainer;
        ConstraintSet constraintSet = new ConstraintSet();


        constraintSet.clone(constraintLayout);

        // Side 3 is ConstraintSet.TOP. Only the top constraints of the main container and the
        // draggable container are removed.
        constraintSet.clear(R.id.select_crew_activity_main_container, 3);
        constraintSet.clear(R.id.draggable_container, 3);

        constraintSet.applyTo(constraintLayout);

        // The top margin is zeroed after applyTo, so no offset from the old top constraint
        // remains.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) draggableContainer.getLayoutParams();
        lp.topMargin = 0;
        draggableContainer.setLayoutParams(lp);


        draggableContainer.requestLayout();
        interceptLayout.requestLayout();
        bottomContainer.requestLayout();

        // Only a restored order restores the content view state after relayout.
        if (orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
            if (orderContentView != null) {
                orderContentView.restoreState();
            }
        }
    }

    /**
     * Subscribes only when authorized and road events are enabled, and only once while
     * locationDisposable is set.
     */
    private void subscribeRoadEvents() {
        if (!AuthManager.getInstance().isAuthorized()) {
            return;
        }

        GpsSettings settings = GpsSettings.getInstance();

        if (!settings.isRoadEventsEnabled()) {
            return;
        }

        if (locationDisposable == null) {
            // The fetch must finish first; its result is ignored. After that, the stored events
            // are observed, and failures are routed to recoverFromError.
            Disposable disposable = locationDisposable = settings
                    .fetchRoadEvents()
                    .ignoreElement()
                    .subscribeOn(IoScheduler.get())
                    .andThen(settings.observeRoadEvents())
                    .onErrorResumeNext(this::recoverFromError)
                    .subscribeOn(IoScheduler.get())
                    .observeOn(MainScheduler.get())
                    .subscribe(this::onPendingMessagesLoaded, LoggingProvider.getInstance()::log);

            disposables.add(disposable);
        }
    }

    /**
     * Runs only when the bottom container is not visible. Otherwise nothing animates and the
     * callback is never called.
     */
    private void animateExpandBottomBlock(OrderPosition orderPosition, AnimationCallbacks.AnimationCallback callback) {
        if (bottomContainer.getVisibility() != View.VISIBLE) {
            Queue<AnimationStep> animationQueue = animatorController.buildHideBottomQueue();

            Queue<AnimationStep> queue = animatorController.buildAnimationQueueWithCallbacks(orderPosition, ComplexAnimatorController.Animation.EXPAND_BOTTOM_BLOCK,
                    () -> clearBottomContainer(),
                    () -> layoutBottomBlocks());

            animationQueueRunner.run(queue, animationQueue, callback);
        }
    }

    /**
     * A missing current order counts as refused.
     */
    private boolean isDriverRefused() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        return order == null || (order.getState() != null && order.getState().equals("driver_refused"));
    }

    private OrderPaymentStep getPaymentStep(GpayTransaction transaction) throws Exception {
        return createPaymentStep();
    }

    private void hideOrderViews3() {
        if (orderContentView != null) {
            orderContentView.setVisibility(View.GONE);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }

        if (orderControlView != null) {
            orderControlView.setAlpha(1f);
            orderContentView.setAlpha(1f);
        }

    }

    private void applyOrderInfo(final CreateOrderResult info) {
        if ((info == null || info.getCrew() == null) || info == null || info.getCrew() == null) {
            crewListView.showCrewList();
        } else {
            CrewManager.getInstance().setManualSelection(true);
            AppPreferences.getInstance().setSelectedCrew(info.getCrew());
            orderContentView.refreshSelectedCrew();
            launchOrderCheck();
        }
    }

    private void subscribeToUpdates() {
        Disposable disposable = AppPreferences.getInstance().refreshOrderData()
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(SelectCrewActivity::doNothing2, LoggingProvider.getInstance()::log);

        disposables.add(disposable);
    }

    /**
     * The expanded state is captured before the animation changes the content view's visibility.
     */
    private void animateCancelExpand(OrderPosition orderPosition, AnimationCallbacks.AnimationCallback callback) {
        secondaryPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        wasContentExpanded = orderContentView.getVisibility() == View.VISIBLE && orderContentView.isExpanded();
        showOverlay();

        Queue<AnimationStep> animationQueueView = animatorController.buildCollapseQueue(orderPosition, true,
                () -> hideOrderViews2()
                );

        Queue<AnimationStep> queue = animatorController.buildAnimationQueueWithCallbacks(orderPosition, ComplexAnimatorController.Animation.CANCEL_EXPAND,
                () -> showCrewStatusPanel(),
                () -> finishCancelExpand());

        animationQueueRunner.run(queue, animationQueueView, callback);
    }

    private boolean isSheetStateDetected() {
        return animationListener != null && animationListener != DragGesture.SlideDirection.NOT_DETECTED;
    }

    // Fails with the cost difference when the current cost is lower than the previous one.
    private static void checkCostDifference(OrderPreliminaryInfo result) throws Exception {
        // Once a cost change has been accepted, no further comparison is made.
        if (AppPreferences.getInstance().isCostChangeAccepted()) {
            return;
        }

        final OrderPreliminaryInfo previousPreliminaryInfo = AppPreferences.getInstance().getPreliminaryInfo();
        final OrderPreliminaryInfo cachedInfo = AppPreferences.getInstance().getPreviousPreliminaryInfo();
        final CrewType currentCrewType = ButtonsState.getInstance().getSelectedCrewType();

        // If either snapshot or the selected crew type is missing, there is nothing to compare.
        if (previousPreliminaryInfo == null || cachedInfo == null || currentCrewType == null) {
            return;
        }

        final OrderPreliminaryInfo.Cost currentCost = previousPreliminaryInfo.getCost(currentCrewType);
        final OrderPreliminaryInfo.Cost previousCost = cachedInfo.getCost(currentCrewType);

        // For example, a current cost of 300 against a previous 350 throws with a difference of
        // 50. A rise or an equal cost never throws.
        if (currentCost.getCost() < previousCost.getCost()) {
            OrderPreliminaryInfo.CostChangedException exception = new OrderPreliminaryInfo.CostChangedException();
            exception.setDifference(Math.abs(currentCost.getCost() - previousCost.getCost()));
            throw exception;
        }
    }

    private void onDelayedOrderCheck(final AppPreferences appPreferences) {
        orderControlView.refreshState();
        orderContentView.getItemHeightForState();

        final CurrentOrder order = appPreferences.getCurrentOrder();

        // Only a restorable order whose id counts as new closes this screen. Its id is then
        // persisted, and only a positive id is saved.
        if (appPreferences.isOrderRestoreEnabled() && order != null && appPreferences.isNewOrderId(String.valueOf(order.getId()))) {
            onClose();
            persistOrderId();
        } else {
            showAvailableCrews();
        }

        // Back navigation is re-enabled on both branches.
        isBackEnabled = true;

        if (crewListView != null) {
            final Order someOrder = appPreferences.getLastOrder();
            // When the last order already has a crew, the list collapses and selection is locked.
            if (someOrder != null && someOrder.getCrew() != null) {
                crewListView.collapse();
                crewListView.setSelectionLocked(true);
            }
        }
    }

    private void showRoadEventDialog(MapItem item) {
        // A road event id of -1 means the item is not a road event.
        if (item != null && item.getRoadEventId() != -1) {
            final List<RoadEvent> pendingMessages = GpsSettings.getInstance().getRoadEvents();

            if (pendingMessages.isEmpty()) {
                return;
            }

            // Every event with a matching id opens its own dialog under the same tag.
            for (RoadEvent pendingItem : pendingMessages) {
                if (pendingItem != null && pendingItem.getId() == item.getRoadEventId()) {
                    final RoadEventDialog dialog = new RoadEventDialog();
                    dialog.setRoadEvent(pendingItem);
                    dialog.show(getSupportFragmentManager(), "ROAD_EVENT_VIEW_DIALOG_TAG", this);
                }
            }
        }
    }

    private void persistOrderId() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();

        if (order != null && order.getId() > 0) {
            AppPreferences.getInstance().saveOrderId(String.valueOf(order.getId()));
        }
    }

    private void animateExpandOrder(OrderPosition orderPosition, AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView == null || orderContentView.getAnimatingState() == ContainerState.EXPANDED) {
            return;
        }

        mapTouchLayer.setMapUserInteractionEnabled(false);
        showOverlay();

        Queue<AnimationStep> animationQueue = animatorController.buildCollapseQueue(orderPosition, true, null);
        Queue<AnimationStep> queue = animatorController.buildAnimationQueue(orderPosition, ComplexAnimatorController.Animation.EXPAND);
        animationQueueRunner.run(queue, animationQueue, callback);
    }

    private boolean isNewOrderOrSearching() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();

        // True when crewState is anything but NEW, including null, or when the current order
        // already has a driver.
        return crewState != CrewAvailability.NEW || currentOrder != null && currentOrder.getDriver() != null;
    }

    private static OrderPaymentStep loadOrderAvailability(OrderPreliminaryInfo result) throws Exception {
        return AppPreferences.getInstance().checkOrderAvailability().subscribeOn(IoScheduler.get());
    }

    /**
     * Runs onDelayedOrderCheck after 2_000 ms. Each call creates a new Handler and keeps only the
     * latest pending action.
     */
    private void scheduleOrderCheck() {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        delayHandler = new Handler();
        pendingAction = () -> onDelayedOrderCheck(appPreferences);
        delayHandler.postDelayed(pendingAction, 2_000);
    }

    /**
     * Removes the callback only when both the handler and the runnable are set. Clearing them
     * makes a second call a no-op.
     */
    private void cancelDelayedTask() {
        if (uiHandler != null && crewRunnable != null) {
            uiHandler.removeCallbacks(crewRunnable);
            uiHandler = null;
            crewRunnable = null;
        }
    }

    private AccelerationDialog.CrewCheckState getAccelerationStatus() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        int crewId;
        CrewType crewType = null;

        // check existing order requirements first
        if (order != null && (crewId = order.getCrewTypeId()) > 0) {
            crewType = ButtonsState.getInstance().getCrewType(crewId);
        }

        if (crewType != null) {
            List<Requirement> requirements = RequirementsManager.getInstance().getRequirements(crewType);

            if (requirements != null && !requirements.isEmpty()) {
                return AccelerationDialog.CrewCheckState.ACCELERATION_USED;
            }
        }

        CrewType selectedCrewType = ButtonsState.getInstance().getSelectedCrewType();
        List<Requirement> requirements = RequirementsManager.getInstance().getRequirements(selectedCrewType);

        if (requirements != null && !requirements.isEmpty()) {
            return AccelerationDialog.CrewCheckState.ACCELERATION_USED;
        }

        return AccelerationDialog.CrewCheckState.ACCELERATION_NOT_USED;
    }

    private boolean shouldAutoSelectCrew() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();

        if (currentOrder != null && currentOrder.getDriver() != null) {
            return false;
        }

        if (currentOrder != null && currentOrder.isScheduled()) {
            return false;
        }

        if (AppPreferences.getInstance().isPreorder()) {
            return false;
        }

        // Minutes are converted to milliseconds, so 5 becomes 300_000. A zero timeout disables
        // auto-selection.
        int timeout = AppPreferences.getInstance().getAutoSelectTimeoutMinutes() * 1000 * 60;

        if (timeout == 0) {
            return false;
        }

        long timeStampLast = AppPreferences.getInstance().getOrderCreationTime();
        long currentStamp = System.currentTimeMillis();

        // Auto-selection starts only after the timeout has elapsed since order creation, and only
        // while the screen is in the foreground.
        return crewState == CrewAvailability.NEW
                && currentStamp >= timeStampLast + timeout
                && AppPreferences.getInstance().isAutoSelectEnabled()
                && !isAutoCrewDisabled
                && isInForeground();
    }

    private OrderPaymentStep loadCrewAvailability(OrderForCreatingResponse prelim) throws Exception {
        return checkCrewAvailability().toStep().subscribeOn(IoScheduler.get());
    }

    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * The crew is removed from the manager's own list. The selected crew is cleared even when the
     * list is empty or null.
     */
    private void removeSelectedOrder() {
        Crew crew = AppPreferences.getInstance().getSelectedCrew();
        List<Crew> crewList = CrewManager.getInstance().getCrews();

        if (crewList != null && !crewList.isEmpty() && crew != null) {
            crewList.remove(crew);
        }

        AppPreferences.getInstance().setSelectedCrew(null);
    }


    /**
     * 40% of screen height, truncated, so a 2000 screen gives 800.
     */
    private int getSheetHeight() {
        return (int) (DimensionConverter.getScreenHeight() * 0.4);
    }

    /**
     * True when crew selection is both enabled and allowed, or when an order is in progress.
     */
    private boolean hasActiveOrder() {
        return (AppPreferences.getInstance().isCrewSelectionEnabled() && AppPreferences.getInstance().isCrewSelectionAllowed()) || isOrderInProgress();
    }

    private void onOrderSearchFinished(Boolean is) throws Exception {
        hideLoading();
        resetCrewSearch();
        processing = false;
    }
}
