package ru.zenrenix.taxophone.view.activities;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import gestures.TouchTarget;

import f8.f_2;
import f8.t_2;

import prefs.AppPreferences;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.ConfirmationDialog;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;

import clientinfo.ClientInfoRepository;

import services.AppServices;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApiErrors;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import ru.zenrenix.taxophone.utils.animation_utils.complex.orders.ComplexAnimatorController;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout;
import ru.zenrenix.taxophone.view.view.map.maps.MapViewTouchableLayer;
import ru.zenrenix.taxophone.view.view.map.maps.MapView;
import ru.zenrenix.taxophone.view.view.select_crew.ChatView;
import ru.zenrenix.taxophone.view.view.select_crew.CrewListFragment;
import ru.zenrenix.taxophone.view.view.select_crew.CrewPanel;
import ru.zenrenix.taxophone.view.view.select_crew.FinishPanel;
import ru.zenrenix.taxophone.view.view.select_crew.OrderContentView;
import ru.zenrenix.taxophone.view.view.select_crew.OrderControlView;
import ru.zenrenix.taxophone.view.view.DisplayPanel;

import orderstate.CrewAvailability;
import orderstate.ContainerState;
import orderstate.MarkersType;

import crews.CrewManager;

import transitions.StateTransitionController;
import transitions.TransitionStep;
import modes.OrderMode;
import orders.CurrentOrder;
import session.SessionManager;
import ordersettings.AiProvider;
import logging.LoggingProvider;
import phone.PhoneDialer;
import servicenames.ServiceNames;
import vtm.VtmGroupManager;
import groups.VtmGroup;
import selection.SelectionListener;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener, OrderContentView.OrderContentListener,
        MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener, OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener, CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback, CardAuthDialog.CrewDialogListener,
        UnableToCancelOrderDialog.Listener, OrderDialogs.OrderDialogsListener, BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener,
        ChatView.ChatViewListener, FinishPanel.FinishPanelListener, SelectionListener, ConfirmationDialog.DialogCallback, OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener {

    /**
     * Static, so shared by every instance of this activity. resetViewsState clears it.
     */
    private static boolean crewMapAnimating;

    private final i8.a_2 disposables = new i8.a_2();

    private i8.b_2 countdownDisposable;
    private i8.b_2 orderDisposable;
    private i8.b_2 activeOrderTracker;

    private ViewGroup mainContainer;
    private ViewGroup mapContainer;
    private ViewGroup draggableContainer;
    private ViewGroup bottomContainer;
    private InterceptableFrameLayout interceptLayout;
    private View overlayView;
    private OrderContentView orderContentView;
    private DisplayPanel topPanel;
    private CrewPanel secondaryPanel;
    private CrewListFragment crewListView;
    private FinishPanel crewListView2;
    private ChatView chatView;
    private OrderControlView orderControlView;
    private MapView mapView;
    private MapViewTouchableLayer mapTouchLayer;

    private ComplexAnimatorController animatorController;
    private StateTransitionController animationQueueRunner;

    private boolean isOrderAccepted;
    private boolean isBottomLocked;
    private boolean initialized;
    private boolean hadActiveOrder;
    private boolean firstOrderLoad;
    private boolean needResetAnimations;
    private boolean isCrewListReady;


    private boolean isBackEnabled = true;
    private boolean isBackPressEnabled;
    private boolean isScreenClosing;

    private Runnable pendingAction;

    private CrewAvailability crewState;
    private CrewAvailability previousOrderState;

    private boolean crewAccepted = true;
    private MarkersType markersDisplayType;
    private OrderMode orderMode;

    /**
     * True only when every listed view exists, no editing or selection mode is active and no panel
     * reports VISIBLE. A null display state counts as not visible.
     */
    private boolean isNoPanelVisible() {
        return (orderContentView != null && chatView != null && topPanel != null && secondaryPanel != null && !orderContentView.isOptionsEditing() && !orderContentView.isAddressEditing() && !orderContentView.isCommentEditing()
                && !orderContentView.isTariffSelecting() && !orderContentView.isPreorderTimeSelecting() && !orderContentView.isPaymentSelecting() && !orderContentView.isRatingShown()
                && (chatView.getDisplayState() == null || !chatView.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE))
                && (crewListView2.getDisplayState() == null || !crewListView2.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE))
                && (topPanel.getDisplayState() == null || !topPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE))
                && (secondaryPanel.getDisplayState() == null || !secondaryPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE)));
    }

    private int getBottomPaddingValue() {

        return computeBottomPadding();
    }

    private void hideProgressView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void hideBottomPanel() {
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * The top panel is made visible and the order panels prepared before the queues are built from
     * that state.
     */
    private void showOrderAnimated(TouchTarget touchState, final AnimationCallbacks.AnimationCallback callback) {
        topPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        prepareOrderPanels();

        Queue<TransitionStep> steps = animatorController.buildQueue(touchState, true, null);
        Queue<TransitionStep> steps2 = animatorController.buildAnimationQueue(touchState, ComplexAnimatorController.Animation.ACCELERATE_SEMI_EXPAND,
                () -> {
                    showOrderPanel();
                }, () -> {
                    hideOrderViews3();
                });
        animationQueueRunner.run(steps2, steps, callback);
    }

    /**
     * Decides whether a failed order request is tried again. A message that is null or empty
     * defers to isFinishing(throwable). Any other message is read as a decimal error code, so a
     * non-numeric message makes Integer.parseInt throw out of this predicate.
     */
    private boolean shouldRetryOnError(Throwable throwable) throws Exception {
        String errorCode = throwable.getMessage();
        if (errorCode == null || throwable.getMessage().isEmpty()) {
            return !isFinishing(throwable);
        } else {
            // Ошибку с кодом 104 не повторяем
            return Integer.parseInt(throwable.getMessage()) != 104;
        }
    }

    private void refreshOnResume2() {
        disposeOrderSubscription();

        AppPreferences.getInstance().refreshState();
        SessionManager.getInstance().resetSession();

        // Animates to STATUS only when the content is not already in STATUS or MAXIMIZED, chat is
        // hidden and no address or options editing is open.
        if (orderContentView.getAnimatingState() != ContainerState.STATUS && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE && !orderContentView.isAddressEditing() && !orderContentView.isOptionsEditing()) {
            animateToStatus(buildTouchState(null), () -> updateCrewAvailability());
        }

        if (orderControlView != null) {
            orderControlView.updateControls(hasStatusChanged());
        }

        // crewState must be non-null here. Any change from the previous state marks the crew list
        // as not ready.
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
        }

        if (orderContentView != null) {
            orderContentView.refresh();
        }
        refreshMapMarkers();

        if (AppPreferences.getInstance().isChatEnabled()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        isBackPressEnabled = false;
        // One-shot per activity instance: reportCrewOnTheWay runs only on the first refresh.
        if (!initialized) {
            initialized = true;
            reportCrewOnTheWay();

        }
        hideOrderViews();
    }

    private AnimationCallbacks.AnimationCallback createRefreshCallback() {
        return () -> scheduleOrderCheck();
    }

    /**
     * Updates are paused, then stopped. Without a map nothing happens.
     */
    private void stopMapUpdates() {
        if (mapView != null) {
            mapView.pauseUpdates();
            mapView.stopUpdates();
        }
    }

    /**
     * Despite the name, returns true only when a current order exists and has no assigned crew.
     * With no current order it returns false.
     */
    private boolean hasNoActiveOrder() {
        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        return current != null && current.getAssignedCrew() == null;
    }

    /**
     * collapseAndReset always runs before the callback. A null callback is allowed.
     */
    private void finishWithCallback(final AnimationCallbacks.AnimationCallback callback) {
        collapseAndReset();
        if (callback != null) {
            callback.run();
        }
    }

    private void resetCrewInfoLayout() {
        draggableContainer.setVisibility(View.GONE);
        orderContentView.setBackgroundResource(R.drawable.crew_group_detail_info_background);
        interceptLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        // The crew info is shown 500 ms later through a Handler on the calling thread's looper.
        new Handler().postDelayed(this::showCrewInfo, 500);
    }

    private vc.a_2 createOrderInfoObservable(AppPreferences preferences, Long orderId) throws Exception {
        return preferences.getOrderSource()
                .i0(throwable -> shouldRetryOnError(throwable))
                .p0(e9.a_2.b());
    }

    /**
     * Back is disabled before anything else runs. The countdown subscription is disposed before
     * the crew list is subscribed again.
     */
    private void restoreOrderState() {
        isBackEnabled = false;
        hideOrderViews3Crew();
        AppPreferences preferences = AppPreferences.getInstance();

        if (preferences.getSelectedOrder() != null && !isBackPressEnabled) {
            preferences.setSelectedOrder(preferences.getSelectedOrder());
            resetRestoredOrder();
        }

        if (!isBackPressEnabled) {
            if (!preferences.hasOrderPrepared() && orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
                orderControlView.setRestoreControls();
            } else {
                orderControlView.updateControlsVisible(hasStatusChanged());
            }
        }

        preferences.refreshState();
        SessionManager.getInstance().resetSession();

        disposeOrderSubscription();

        subscribeCrewList();

        // Acts only on the transition into CREW_UNAVAILABLE. In restoring mode the first such
        // transition consumes crewAccepted and runs the refresh directly, with no animation. Later
        // ones animate to selection.
        if (previousOrderState != CrewAvailability.CREW_UNAVAILABLE && crewState == CrewAvailability.CREW_UNAVAILABLE) {
            if (crewAccepted && orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
                crewAccepted = false;
                createRefreshCallback().run();
            } else {
                // The no-crews placeholder is hidden only if CrewManager actually holds crews.
                if (orderContentView.isNoCrewsPlaceholderShown() && !CrewManager.getInstance().isEmpty()) {
                    orderContentView.hideNoCrewsPlaceholder();
                }
                animateToSelection(buildTouchState(null), createRefreshCallback());
            }
        }

        // Selection mode needs both a selected order and content already in SELECTION.
        crewListView.setSelectionMode((AppPreferences.getInstance().getSelectedOrder() != null && (orderContentView.getAnimatingState() == ContainerState.SELECTION)));
        hideOrderViews();
    }

    /**
     * Like animateToStatus, this is a no-op, callback included, when the content is already in
     * SELECTION. Map interaction is switched off before the queues start.
     */
    private void animateToSelection(TouchTarget touchState, final AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView != null && orderContentView.getAnimatingState() != ContainerState.SELECTION) {
            mapTouchLayer.setMapUserInteractionEnabled(false);

            final Queue<TransitionStep> steps1 = animatorController.buildQueue(touchState, false, () -> hideOverlay());
            final Queue<TransitionStep> steps2 = animatorController.buildAnimationQueue(touchState, ComplexAnimatorController.Animation.SELECT);
            animationQueueRunner.run(steps2, steps1, () -> finishSelectionAnimation(callback));
        }
    }

    /**
     * Only a disposable for which k() returns false is disposed and cleared. One for which k() is
     * true stays in the field.
     */
    private void disposeOrderSubscription() {
        if (countdownDisposable != null && !countdownDisposable.k()) {
            countdownDisposable.f();
            countdownDisposable = null;
        }
    }

    /**
     * Valid means a selected client exists, is registered, is not blocked and does not require
     * prepay.
     */
    private boolean hasValidClientInfo() {
        ClientInfo clientInfo = ClientInfoRepository.getInstance().getSelectedClient();

        return !(clientInfo == null || clientInfo.isBlocked() || !clientInfo.isRegistered() || clientInfo.isRequiresPrepay());
    }

    private AnimationCallbacks.AnimationCallback createRunnableCallback(Runnable runnable) {
        return () -> hideOverlayAndRun(runnable);
    }

    /**
     * Ignored while chat is visible. The pending dialog is cleared before the new screen starts,
     * and this activity then finishes.
     */
    private void onOrdersButtonClick(View view) {
        if (chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE) {
            clearPendingDialog();
            CurrentOrdersActivity.start(this, getLaunchExtras());
            finish();
        }
    }

    private void resetViewsState() {
        if (orderControlView != null) {
            orderControlView.setAlpha(1);
        }
        if (orderContentView != null) {
            orderContentView.setAlpha(1);
        }

        if (bottomContainer != null) {
            if (orderControlView != null) {
                attachControlView(bottomContainer, orderControlView);
            }
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        if (orderControlView != null) {
            orderControlView.setVisibility(View.VISIBLE);
        }
        if (orderContentView != null) {
            orderContentView.setVisibility(View.VISIBLE);
        }
        controlsEnabled = true;
        crewMapAnimating = false;

        if (orderContentView != null && !orderContentView.isAddressEditing() && !orderContentView.isOptionsEditing()) {
            orderContentView.setAnimatingContainerState(ContainerState.STATUS);
        }

        // Bottom padding is recomputed only when no panel covers the map. For example, a computed
        // 80 is below the 100 floor and is replaced by getMinBottomPadding().
        if (mapView != null) {
            if (isNoPanelVisible()) {
                int padding = getBottomPaddingValue();
                if (padding < 100) {
                    padding = getMinBottomPadding();
                }

                mapView.setBottomPadding(padding);
            }
            mapView.setMarkersDisplayingType(markersDisplayType);
            mapView.setAddressTypeToSelectByMoving(null);
            mapView.refresh();
        }
    }

    /**
     * The hadActiveOrder latch has three cases. The first update that reports an active order sets
     * it, disposes activeOrderTracker and loads the preliminary info once. While it stays set and
     * the order has no crew, the restored order is reset on every update. Any other update copies
     * the current flag.
     */
    private void handleOrderUpdate(AppPreferences preferences, CurrentOrder order) throws Exception {
        if (!hadActiveOrder && preferences.hasActiveOrder()) {
            hadActiveOrder = preferences.hasActiveOrder();
            disposeChatSubscription();
            loadPreliminaryInfo();
        } else if (hadActiveOrder && order.getCrew() == null) {
            preferences.resetRestoredOrder();
        } else {
            hadActiveOrder = preferences.hasActiveOrder();
        }

        CurrentOrder current = preferences.getCurrentOrder();
        if (current != null) {
            applyCurrentOrder(current);
        }

        if (topPanel != null) {
            if (topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                topPanel.resetAcceleration();
                topPanel.setCanAccelerate(true);
            }
        }

        if (orderContentView != null) {
            // One-shot: the flag is cleared before resetAnimations, so each request causes a
            // single reset.
            if (needResetAnimations) {
                needResetAnimations = false;
                orderContentView.resetAnimations();
            }
            orderContentView.refresh();
            if (orderContentView.isContentLocked()) {
                orderContentView.setContentVisible(false);
            }
        }
        showCrewCount(order.getCrewCount());
    }

    private void updateControlViewState() {
        if (orderControlView != null) {
            orderControlView.updateControlsState(hasStatusChanged());
        }
    }

    /**
     * Does nothing when the content is already in STATUS, and then the callback never runs.
     * Callers must not rely on it to finish other work.
     */
    private void animateToStatus(TouchTarget touchState, final AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView != null && orderContentView.getAnimatingState() != ContainerState.STATUS) {
            final Queue<TransitionStep> steps1;
            // The overlay queue is built only while the overlay is not GONE. Otherwise an empty
            // queue keeps the runner's two-queue call the same.
            if (overlayView.getVisibility() != View.GONE) {
                steps1 = animatorController.buildQueue(touchState, false, () -> prepareStatusAnimation());
            } else {
                steps1 = animatorController.buildEmptyQueue();
            }
            final Queue<TransitionStep> steps2 = animatorController.buildAnimationQueue(touchState, ComplexAnimatorController.Animation.STATUS, () -> onStatusAnimationStart());
            animationQueueRunner.run(steps2, steps1, () -> finishStatusAnimation(callback));
        }
    }

    /**
     * Clearing the field after f() makes repeated calls harmless.
     */
    private void disposeChatSubscription() {
        if (activeOrderTracker != null) {
            activeOrderTracker.f();
            activeOrderTracker = null;
        }
    }

    /**
     * Same pattern as disposeChatSubscription: dispose once, then drop the reference.
     */
    private void disposeTimerSubscription() {
        if (orderDisposable != null) {
            orderDisposable.f();
            orderDisposable = null;
        }
    }

    private AnimationCallbacks.AnimationCallback createPostCallback(final Runnable action) {
        return () -> hideOverlayAndPost(action);
    }

    /**
     * The toast is shown only while crews are available.
     */
    private void showCallRequestSent() throws Exception {
        if (isCrewsAvailable()) {
            Toast.makeText(SelectCrewActivity.this, R.string.select_crew_activity_call_request_send, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null action is ignored.
     */
    private static void invokeControlAction(OrderControlView.OrderControlAction action) throws Exception {
        if (action != null) {
            action.run();
        }
    }

    private vc.a_2 createOrderPreliminaryObservable(CurrentOrder order) throws Exception {
        return getPreliminaryInfoSource()
                .i0(throwable -> isFinishing(throwable))
                .p0(e9.a_2.b());
    }

    private void refreshOnOrderChanged() {
        AppPreferences.getInstance().clearOrderCache();
        AppPreferences.getInstance().clearChatCache();

        AppPreferences.getInstance().clearSelection();
        if (orderContentView.getAnimatingState() != ContainerState.STATUS && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE && !orderContentView.isAddressEditing() && !orderContentView.isOptionsEditing()) {
            animateToStatus(buildTouchState(null), () -> updateCrewAvailability());
        }

        if (orderControlView != null) {
            orderControlView.updateControlsFull(hasStatusChanged());
        }
        if (AppPreferences.getInstance().isChatEnabled()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        showOrderUpdating();

        // Animates to selection only on entry into IN_QUEUE, and only from a COLLAPSED content
        // view.
        if (previousOrderState != CrewAvailability.IN_QUEUE && crewState == CrewAvailability.IN_QUEUE && orderContentView.getAnimatingState() == ContainerState.COLLAPSED) {
            animateToSelection(buildTouchState(null), () -> updateOrderContent());
        }
        showQueueDialog();
    }

    private void dispatchTouchToContainer(MotionEvent event) {
        mainContainer.dispatchTouchEvent(event);
    }

    /**
     * Subscribes only when an order needs an update. Errors are logged, and the disposable joins
     * the shared composite so it is released with the others.
     */
    private void subscribeToOrderStream() {
        final AppPreferences preferences = AppPreferences.getInstance();
        if (preferences.hasOrderNeedingUpdate()) {
            i8.b_2 disp = preferences.getOrderUpdates()
                    .B(id -> loadOrderSingle(preferences, id))
                    .S(h8.a_2.a())
                    .X(orderInfo -> ignorePreliminaryInfo(orderInfo),
                            throwable -> LoggingProvider.get().logError(throwable));
            disposables.a(disp);
        }
    }

    /**
     * The penalty banner is shown whatever the panel state. With the top panel visible,
     * runWithMapSetup receives the listener. Otherwise the listener runs directly, and a null
     * listener is skipped.
     */
    private void handleBackAction(final ActivityBase.ActivityBaseListener listener) {
        if (AppPreferences.getInstance().hasPenalty()) {
            showPenaltyBanner();
        }
        if (topPanel != null && topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            runWithMapSetup(listener);
        } else if (listener != null) {
            listener.run();
        }
    }

    /**
     * Zero while chat is disabled. The order count is used only when there are no unread messages
     * and the order is not active.
     */
    private int getUnreadMessageCount(boolean isOdrerActive) {
        int result = 0;
        if (AppPreferences.getInstance().isChatEnabled()) {
            if (chatView != null) {
                result = chatView.getUnreadCount();
            }
            if (result == 0 && !isOdrerActive) {
                result = AppPreferences.getInstance().getOrderCount();
            }
        }

        return result;
    }

    /**
     * The dial target comes from the current order value first, then the name resolved for the
     * active VTM group. With neither, a toast is shown, and only while crews are available. Every
     * error is logged, including this one.
     */
    private void handleOrderError(Throwable err) throws Exception {
        if (err instanceof OrderApiErrors.OrderPhoneMissingException) {
            VtmGroup vtmGroup = VtmGroupManager.getInstance().getActiveGroup();
            String phoneNumber = null;
            if (!TextUtils.isEmpty(getCurrentOrderValue())) {
                phoneNumber = getCurrentOrderValue();
                PhoneDialer.call(SelectCrewActivity.this, phoneNumber);
            } else if (TextUtils.isEmpty(ServiceNames.getInstance().resolve(vtmGroup))) {
                if (isCrewsAvailable()) {
                    Toast.makeText(SelectCrewActivity.this, R.string.select_crew_no_phone_exits, Toast.LENGTH_SHORT).show();
                }
            } else {
                phoneNumber = ServiceNames.getInstance().resolve(vtmGroup);
                PhoneDialer.call(SelectCrewActivity.this, phoneNumber);
            }
        }

        LoggingProvider.get().logError(err);
    }

    /**
     * A null callback drops the error silently.
     */
    private static void invokeErrorCallback(OrderControlView.OrderControlErrorCallback errorCallback, Throwable throwable) throws Exception {
        if (errorCallback != null) {
            errorCallback.onError(throwable);
        }
    }

    private boolean checkCanProceed(OrderPreliminaryInfo orderPreliminaryInfo) throws Exception {
        return isOrderUnassigned();
    }

    private void applyDeferredUpdate() {
        resetPanelState();
        subscribeCrewList();
        hideOrderViews2();

        if (topPanel != null) {
            topPanel.resetPanel();
        }

        isOrderAccepted = false;
        // The crew-declined dialog appears only when the previous state had a crew assigned, on
        // the way, or arrived.
        if (previousOrderState != null && (previousOrderState.equals(CrewAvailability.CREW_AVAILABLE_AND_ASSIGNED) || previousOrderState.equals(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS) ||
                previousOrderState.equals(CrewAvailability.CREW_ARRIVED_TO_DEPARTURE_ADDRESS))) {
            showCrewDeclinedDialog();
        }

        if (orderControlView != null) {
            orderControlView.updateControlsState(hasStatusChanged());
        }

        if (mapView != null && isNoPanelVisible()) {
            mapView.setBottomPadding(getBottomPaddingValue());
        }

        if (topPanel != null) {
            if (topPanel.isListeningOrderState()) {
                topPanel.setListenOrderStateUpdate(false);
                topPanel.stopAcceleration();
                topPanel.setCanAccelerate(true);
            }
        }

        if (orderContentView != null) {
            orderContentView.refresh();
        }
        if (AppPreferences.getInstance().hasPenalty()) {
            showPenaltyBanner();
        }

        // The loading indicator follows hasActiveOrder.
        if (AppPreferences.getInstance().hasActiveOrder()) {
            if (orderContentView != null) {
                orderContentView.showOrderLoading();
            }
        } else {
            if (orderContentView != null) {
                orderContentView.hideOrderLoading();
            }
        }
    }

    /**
     * The first call after firstOrderLoad is set reads from the payment source and clears the
     * flag. Later calls replay the stored preliminary info, or an empty OrderPreliminaryInfo when
     * none is stored, so a value is always produced.
     */
    private f_2<OrderPreliminaryInfo> getPreliminaryInfoSource() {
        if (firstOrderLoad) {
            firstOrderLoad = false;
            AppPreferences preferences = AppPreferences.getInstance();
            return preferences.createPaymentSource(preferences.getPaymentKey()).E();
        }

        if (AppPreferences.getInstance().getPreliminaryInfo() != null) {
            return f_2.U(AppPreferences.getInstance().getPreliminaryInfo());
        } else {
            return f_2.U(new OrderPreliminaryInfo());
        }
    }

    /**
     * Scheduled at 1000 ms. Work goes to the e9 scheduler and results come back on h8. The
     * disposable goes into the shared composite.
     */
    private void startPeriodicUpdate() {
        i8.b_2 disposable = f8.b_2.D(1000, TimeUnit.MILLISECONDS)
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(() -> loadRouteCalculation(),
                        throwable -> LoggingProvider.get().logError(throwable));
        disposables.a(disposable);
    }

    private void updateOrderRoutes() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            AppServices.getInstance().requestOrderRoute(currentOrder.getId());
            AppServices.getInstance().requestOrderLocation(currentOrder.getId());
            AppServices.getInstance().requestOrderCrew(currentOrder.getId());
        }
    }

    /**
     * Location support is queried only while the crew is online. Otherwise a single true is
     * emitted.
     */
    private t_2<Boolean> checkOrderAvailable() {
        return AppPreferences.getInstance().isCrewOnline() ? AppServices.getInstance().observeLocationSupport() : t_2.q(Boolean.TRUE);
    }

    private void onControlButtonPressed() throws Exception {
        orderControlView.pressControlButton();
    }

    /**
     * The location is stored before any view is touched, so it is saved even when the finish panel
     * or map is absent.
     */
    private void handleLocationUpdate(final Location location) {
        AppPreferences.getInstance().setLocation(location);
        FinishPanel currFinish = crewListView2;
        if (currFinish != null) {
            currFinish.updateLocation(location);
        }

        MapView map = mapView;
        if (map != null) {
            map.setMapVisible(true);
            mapView.setMarkersDisplayingType(MarkersType.CHAT);
            mapView.refresh();
        }
    }

    private static f8.v_2 loadOrderSource(AiProvider orderSettings, OrderPreliminaryInfo orderInfo) throws Exception {
        return orderSettings.getSource();
    }

    private void refreshCrewScreen() {
        // During crew selection, an open panel, an editing mode or MAXIMIZED content updates
        // availability without moving the content. Otherwise the content animates to STATUS first.
        if (AppPreferences.getInstance().isCrewSelectionActive()) {
            if (orderContentView != null && orderContentView.getAnimatingState() != ContainerState.STATUS) {
                if (secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE || chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE || crewListView2.getDisplayState() == DisplayPanel.DisplayState.VISIBLE || orderContentView.isAddressEditing() || orderContentView.isOptionsEditing() || orderContentView.getAnimatingState() == ContainerState.STATUS || orderContentView.getAnimatingState() == ContainerState.MAXIMIZED) {
                    updateCrewAvailability();
                } else {
                    animateToStatus(buildTouchState(null), () -> updateCrewAvailability());
                }
            } else {
                updateCrewAvailability();
            }
        } else {
            // Outside selection, nothing happens while a panel is visible. Content that is not
            // COLLAPSED is collapsed before the deferred update runs.
            if (orderContentView != null && isNoPanelVisible()) {
                if (orderContentView.getAnimatingState() != ContainerState.COLLAPSED) {
                    collapseOrderPanel(() -> applyDeferredUpdate());
                } else {
                    applyDeferredUpdate();
                }
            }
        }
        hideOrderViews();
    }
}
