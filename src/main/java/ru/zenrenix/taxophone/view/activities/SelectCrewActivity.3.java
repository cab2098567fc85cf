package ru.zenrenix.taxophone.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import hg.AppPreferences;
import java.util.concurrent.TimeUnit;

import mk.OrderMode;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import app.dialogs.HoldConfirmDialog;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;

import lg.CurrentOrder;
import lg.Order;
import vf.LoggingProvider;
import yd.Analytics;
import eg.DisplaySettings;
import ek.StateTransitionController;
import al.SelectionListener;

import rg.AppServices;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentOptions;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.utils.animation_utils.VisibilityUtils;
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

import wk.ContainerState;
import wk.CrewAvailability;
import wk.MarkersType;

/**
 * Screen for choosing a crew and following an order. Most visible changes go through
 * handleOrderState, which acts on the current crewState. One-shot flags such as isDialogShown,
 * isOrderShown, isPaused and isBottomHidden make each alert appear at most once per activity
 * instance.
 */
public class SelectCrewActivity extends NumberLabelActivity
        implements CrewListFragment.CrewListFragmentListener,
        OrderContentView.OrderContentListener, MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener,
        OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener,
        CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback,
        CardAuthDialog.CrewDialogListener, UnableToCancelOrderDialog.Listener, OrderDialogs.OrderDialogsListener,
        BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener,
        ChatView.ChatListener, ru.zenrenix.taxophone.view.view.select_crew.FinishPanel.FinishPanelListener,
        SelectionListener, app.dialogs.CrewSelectListener.DialogCallback, OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener {
    private MapView mapView;
    private MapViewTouchableLayer mapTouchLayer;
    private DisplayPanel topPanel;
    private ru.zenrenix.taxophone.view.view.select_crew.FinishPanel crewListView2;
    private CrewPanel secondaryPanel;
    private CrewListFragment crewListView;
    private OrderContentView orderContentView;
    private OrderControlView orderControlView;
    private i8.b_2 orderDisposable;
    private i8.b_2 disposable;
    private final i8.a_2 disposables = new i8.a_2();
    private final i8.a_2 dialogSubscriptions = new i8.a_2();
    private boolean isOrderShown;
    private boolean isClientUnregistered;

    private boolean isBackLocked;
    private boolean isExpandPending;
    private boolean isDialogShown;
    private View dialogContainer;
    private TextView dialogTitleView;
    private TextView dialogMessageView;
    private TextView dialogButtonView;
    private boolean isFinishing;
    private ChatView chatView;
    private boolean isPaused;
    private DragGesture.SlideDirection animationListener;
    private boolean isBottomHidden;
    private ViewGroup mainContainer;
    private Snackbar errorSnackbar;
    private DragGesture mapOverlayView;
    private Snackbar cancelSnackbar;
    private PinView pinView;
    private MarkersType markersDisplayType;
    private OrderMode orderMode;
    private boolean isAwaitingCrew;
    private Handler uiHandler;
    private Runnable crewRunnable;
    private float accelerationThreshold;
    private boolean doneButtonClicked;
    private boolean isBottomLocked;
    private StateTransitionController animationQueueRunner;
    private InterceptableFrameLayout interceptLayout;
    private BottomSheetController animationHelper;
    private FooterButtonView footerButton;
    private HoldConfirmDialog activeDialog;
    private CrewAvailability crewState;
    private CrewAvailability previousOrderState;
    private Runnable pendingAction;

    /**
     * Central dispatcher: run it right after replaceMode so it sees the new crewState. The payment
     * check, alert and start-time steps run before the state switch, on every call. A null
     * crewState only gets those first steps. Does nothing once isFinishing is set.
     */
    private void handleOrderState() {
        if (isFinishing) {
            return;
        }
        checkPaymentOptions();
        showErrorDialog();
        recordStartTimeIfUnset();

        if (shouldAutoSelectCrew()) {
            showUnregisteredDialog();
        } else if (isNewOrderOrSearching()) {
            dismissFragments();
        }

        if (crewState != null) {
            if (crewState.equals(CrewAvailability.ORDER_STATE_WAITING_HOLD)) {
                updateControlViewState();
            } else if (crewState.equals(CrewAvailability.AUTO_SEARCH)) {
                onAutoSearchStarted();
            } else if (crewState.equals(CrewAvailability.AUTO_SEARCH_FOR_EXISTING_ORDER)) {
                onAutoSearchForExistingOrder();
            } else if (crewState.equals(CrewAvailability.NEW)) {
                // Clears the stored current order when entering NEW, but only when no order is
                // saved, so a saved order survives.
                if (!AppPreferences.getInstance().hasOrderSaved()) {
                    AppPreferences.getInstance().setCurrentOrder(null);
                }
                refreshCrewScreen();
            } else if (crewState.equals(CrewAvailability.AUTO_SEARCH_CANCELED)) {
                resetCrewOrder();
            } else if (crewState.equals(CrewAvailability.CHECKING_CREW_AVAILABILITY_CANCELED)) {
                resetOrderWithMe();
            } else if (crewState.equals(CrewAvailability.CREW_UNAVAILABLE)) {
                restoreOrderState();
            } else if (crewState.equals(CrewAvailability.CREW_AVAILABLE)) {
                onOrderUpdated();
            } else if (crewState.equals(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS)) {
                // States where a crew is assigned or moving are wrapped in handleBackAction rather
                // than handled directly.
                handleBackAction(() -> onArrivingToDepartureAddressState());
            } else if (crewState.equals(CrewAvailability.MOVING_TO_SOURCE_ADDRESS)) {
                handleBackAction(() -> onMovingToSourceAddress());
            } else if (crewState.equals(CrewAvailability.CREW_AVAILABLE_AND_ASSIGNED)) {
                handleBackAction(() -> handleOrderRestore());
            } else if (crewState.equals(CrewAvailability.CREW_ARRIVED_TO_DEPARTURE_ADDRESS)) {
                handleBackAction(() -> applyStateUpdate());
            } else if (crewState.equals(CrewAvailability.CREW_IS_ON_THE_WAY)) {
                handleBackAction(() -> refreshOnResume2());
            } else if (crewState.equals(CrewAvailability.ORDER_CALCULATION_COMPLETED)) {
                onOrderCalculated();
            } else if (crewState.equals(CrewAvailability.PAY_TYPE_DEFINED)) {
                finishOrderCleanup();
            } else if (crewState.equals(CrewAvailability.TRIP_COMPLETED)) {
                completeOrder();
            } else if (crewState.equals(CrewAvailability.ORDER_ABORTED)) {
                onOrderAborted();
            } else if (crewState.equals(CrewAvailability.ORDER_CANCELED)) {
                resetOrderStateFully();
            } else if (crewState.equals(CrewAvailability.RESTORE_EXISTING_ORDER)) {
                resetOrderUi();
            } else if (crewState.equals(CrewAvailability.IN_QUEUE)) {
                refreshOnOrderChanged();
            }
        }
    }

    /**
     * Shows the alert only when crewState differs from previousOrderState (compared by reference),
     * content is not loading, no placeholder is shown, and the order was not aborted or canceled.
     * Returns early while isScreenActive() is true.
     */
    private void showErrorDialog() {
        if (isScreenActive()) {
            return;
        }
        if (previousOrderState == crewState) {
            return;
        }
        if (orderContentView.isLoading()) {
            return;
        }
        if (orderContentView.isPlaceholderShown()) {
            return;
        }
        if (crewState.equals(CrewAvailability.ORDER_ABORTED)) {
            return;
        }
        if (crewState.equals(CrewAvailability.ORDER_CANCELED)) {
            return;
        }

        // Texts and the click handler are refreshed on every qualifying call, even while the alert
        // is already visible.
        dialogTitleView.setText(ru.zenrenix.taxophone.R.string.dialog_alert_title);
        dialogMessageView.setText(getErrorMessage());
        dialogButtonView.setText(ru.zenrenix.taxophone.R.string.app_error_dialog_btn);
        dialogButtonView.setOnClickListener(this::onErrorButtonClick);

        // The animation, the shown notification and the hide timer run only on the first show.
        // Later calls just update the texts.
        if (!isDialogShown) {
            isDialogShown = true;

            VisibilityUtils.animateVisibility(dialogContainer, true, null);
            VisibilityUtils.animateVisibility(dialogTitleView, true, null);
            VisibilityUtils.animateVisibility(dialogMessageView, true, null);
            VisibilityUtils.animateVisibility(dialogButtonView, true, null);

            AppPreferences.getInstance().notifyOrderAlertShown();
            uiHandler = new Handler();
            crewRunnable = this::hideCrewViews;
            // hideCrewViews runs 10000 ms (10 s) after the first show. This matches the 10-second
            // delay in startDialogTimeout.
            uiHandler.postDelayed(crewRunnable, 10000);
        }
    }

    private void attachNewOrderView() {
        crewListView.setListener(this);

        if (orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
            replaceFragment(ru.zenrenix.taxophone.R.id.select_crew_activity_bottom_container, crewListView, false);
        }
    }

    private void createCrewListView() {
        crewListView2 = new ru.zenrenix.taxophone.view.view.select_crew.FinishPanel(this);
        crewListView2.setListener(this);
    }

    /**
     * The runnable is optional. doneButtonClicked is set even when it is null.
     */
    private void onFooterButtonClick(Runnable n1, View n2) {
        if (n1 != null) {
            n1.run();
        }
        doneButtonClicked = true;
    }

    private void onCrewError(Throwable t) {
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(t);
    }

    /**
     * Order matters: loading stops and the error is shown first, then data reloads and the refresh
     * timer restarts. isBackLocked is released last, so back stays blocked until the error is
     * handled.
     */
    private void onOrderUpdateError(Throwable e) throws Exception {
        orderContentView.setLoading(false);
        topPanel.showError(e);
        orderContentView.setOrderUpdatedNow(true);
        showUpdateOrderError();
        loadPreliminaryInfo();
        LoggingProvider.getInstance().logError(e);
        startRefreshTimer();
        isBackLocked = false;
    }

    private void logAcceleration() {
        Bundle b = new Bundle();
        b.putDouble("value", topPanel.getLastAccelerationValue());
        Analytics.getInstance().logEvent("on_accelerate", b);
    }

    private void showPaymentTypeDialog() {
        activeDialog = new HoldConfirmDialog();
        activeDialog.setTitle(ru.zenrenix.taxophone.R.string.select_crew_status_view_payment_type_changed_title);
        activeDialog.setMessage(ru.zenrenix.taxophone.R.string.select_crew_status_view_hold_confirm_wait);
        activeDialog.setPositiveText(ru.zenrenix.taxophone.R.string.select_crew_status_view_hold_confirm_wait_ok_button);
        activeDialog.setPositiveListener(() -> subscribeToOrderUpdates());
        activeDialog.setCancelable(false);
        activeDialog.show(getSupportFragmentManager(), null, this);
    }

    /**
     * replaceMode must come before handleOrderState so the dispatcher sees RESTORE_EXISTING_ORDER
     * or AUTO_SEARCH. CREATING_NEW_ORDER is not handled here; attachNewOrderView covers it.
     */
    private void attachOrderViewForMode() {
        orderControlView.setListener(this);

        if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            replaceFragment(ru.zenrenix.taxophone.R.id.select_crew_activity_bottom_container, orderControlView, false);
            replaceMode(CrewAvailability.RESTORE_EXISTING_ORDER);
            handleOrderState();
            updateChatVisibility();
        } else if (orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            replaceFragment(ru.zenrenix.taxophone.R.id.select_crew_activity_bottom_container, orderControlView, false);
            replaceMode(CrewAvailability.AUTO_SEARCH);
            handleOrderState();
            logAutoSearchOpen();
        }
    }

    private void createAddressSearchView() {
        secondaryPanel = new CrewPanel(this);
        secondaryPanel.setViewCloseListener(this);
        secondaryPanel.setListener(this);
    }

    /**
     * The click listener is set even when markersDisplayType or mapView is null. Only the map
     * setup is skipped then.
     */
    private void setupFooterButton(Runnable n) {
        footerButton.setOnClickListener(v -> onFooterButtonClick(n, v));

        if (markersDisplayType != null && mapView != null) {
            // Ripple and departure-with-crews markers lock the map: no panning and no long-press.
            // Every other marker type unlocks both.
            if (markersDisplayType == MarkersType.RIPPLE_ANIMATION
                    || markersDisplayType == MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS) {
                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);
            } else {
                mapTouchLayer.setMapUserInteractionEnabled(true);
                mapTouchLayer.setLongPressable(true);
            }

            mapView.setMarkersDisplayingType(markersDisplayType);
            mapView.setAddressTypeToSelectByMoving(null);
            mapView.refreshMarkers();
        }
    }

    private void resetOrderControl2() {
        orderControlView.resetControls();
        finishAfterRestore();
    }

    private void onOrderUpdateCancelled() throws Exception {
        orderContentView.setLoading(false);
        orderContentView.setOrderUpdatedNow(false);
        loadPreliminaryInfo();
    }

    private void logAutoSearchOpen() {
        Analytics.getInstance().logEvent("on_auto_search_open", new Bundle());
    }

    private void showPaymentChangedSnackbar() {
        dismissDialog();
        if (isScreenActive()) {
            // LENGTH_INDEFINITE keeps this snackbar until its action is used, unlike the
            // LENGTH_LONG hold-success one. Up to 7 text lines are allowed so long messages are
            // not cut.
            errorSnackbar = Snackbar.make(mainContainer, ru.zenrenix.taxophone.R.string.select_crew_status_view_payment_type_changed_msg, Snackbar.LENGTH_INDEFINITE);
            errorSnackbar.setAction(ru.zenrenix.taxophone.R.string.app_error_dialog_btn, v -> onSnackbarRetry(v));

            View snackbarView = errorSnackbar.getView();
            TextView textView = snackbarView.findViewById(ru.zenrenix.taxophone.R.id.snackbar_text);
            textView.setMaxLines(7);
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.hold_fail_snack_bar_background_color));
            textView.setTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.white));
            errorSnackbar.setActionTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.white));

            // The cast assumes mainContainer gives the snackbar FrameLayout.LayoutParams. Any
            // other parent layout type would throw ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = Gravity.TOP;
            snackbarView.setLayoutParams(params);

            errorSnackbar.show();
            // Only this failure snackbar vibrates. The success snackbar does not.
            vibrateDevice();
        }
    }

    /**
     * Reached from the hold dialog's positive button. Returns silently when payment options are
     * unavailable or no current order is stored. The subscription goes into dialogSubscriptions,
     * so disposing that group cancels it.
     */
    private void subscribeToOrderUpdates() {
        AppServices provider = AppServices.getInstance();
        PaymentOptions options = provider.getPaymentOptions();
        if (!options.isAvailable()) return;

        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order == null) return;

        i8.b_2 subscription = provider.loadOrderInfo(order, true)
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(auth -> handlePaymentAuth(auth), error -> handlePaymentError(error));

        dialogSubscriptions.a(subscription);
    }

    /**
     * orderControlView may not exist yet, so the refresh is skipped when it is null.
     */
    private void changeOrderState(CrewAvailability n) {
        replaceMode(n);
        handleOrderState();
        if (orderControlView != null) {
            orderControlView.refreshState();
        }
    }

    /**
     * The buttons are disabled only for a true value. A false value leaves them unchanged.
     */
    private void onOrderControlToggle(Boolean n) throws Exception {
        if (orderControlView != null && n) {
            orderControlView.setButtonsEnabled(false);
            orderControlView.refreshButtons();
        }
    }

    private void onOrderError2(Throwable e) {
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(e);
    }

    /**
     * Only errors recognised by isCancelError get the toast, the log entry and a reload. Any other
     * error only clears the loading state.
     */
    private void onCancelOrderError(Throwable e) throws Exception {
        orderContentView.setLoading(false);
        orderContentView.setOrderUpdatedNow(false);

        AppServices provider = AppServices.getInstance();
        if (provider.isCancelError(e)) {
            Toast.makeText(this, ru.zenrenix.taxophone.R.string.dialog_about_unable_to_cancel_order_title, Toast.LENGTH_SHORT).show();
            LoggingProvider.getInstance().logError(e);
            loadPreliminaryInfo();
        }
    }

    private void logAccelerateClick() {
        Analytics.getInstance().logEvent("on_accelerate_btn_click", new Bundle());
    }

    /**
     * Payment rules, checked only while the screen is active and the current order has a state. An
     * unregistered client or a non-card option leads to the cash-only dialog or to starting a
     * hold. A registered client who needs a card gets the payment-changed snackbar.
     */
    private void checkPaymentOptions() {
        if (!isScreenActive()) {
            return;
        }

        AppPreferences prefs = AppPreferences.getInstance();
        CurrentOrder order = prefs.getCurrentOrder();

        if (order == null || order.getState() == null) {
            return;
        }

        AppServices provider = AppServices.getInstance();
        PaymentOptions options = provider.getPaymentOptions();

        if (isClientUnregistered || !options.isCardRequired()) {
            if (options.isCashOnly()) {
                // isPaused works as a latch: the cash-only dialog appears at most once, and never
                // for finished orders or ones with an active hold.
                if (!isPaused && !order.isFinished() && !order.isHoldActive()) {
                    isPaused = true;
                    showPaymentTypeDialog();
                }
                return;
            }

            // A hold starts only for a registered client when payment is required, the order is
            // unfinished and no hold is pending yet. This keeps repeated calls from starting a
            // second hold.
            if (!isClientUnregistered && options.isPaymentRequired() && !order.isFinished() && !prefs.hasPendingHold()) {
                prefs.startHold();
                showHoldSuccessSnackbar();
                return;
            }
            return;
        }

        // isBottomHidden latches the payment-changed snackbar the same way isPaused latches the
        // dialog.
        if (!isBottomHidden && !order.isFinished() && !order.isHoldActive()) {
            isBottomHidden = true;
            showPaymentChangedSnackbar();
        }
    }

    private void subscribeToOrderState() {
        i8.b_2 sub = AppPreferences.getInstance().observeOrder()
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(
                        () -> showCallRequestSent(),
                        error -> handleOrderError(error)
                );
        disposables.a(sub);
    }

    /**
     * The pin is reset to UPDATE_ORDER and made non-interactive before it is hidden, so it
     * reappears in that state.
     */
    private void hidePinView() {
        if (pinView != null) {
            pinView.setDisplayType(PinView.DisplayType.UPDATE_ORDER);
            pinView.setInteractive(false);
            pinView.setVisibility(View.GONE);
        }
    }

    private void onOrderDetailsClick(View v) {
        moveToCurrentLocation();
    }

    private void onArrivingToDepartureAddress() {
        replaceMode(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
        handleOrderState();
    }

    /**
     * A null intent or an intent without data does nothing. Deep-link failures are only logged.
     */
    private void handleDeepLinkIntent(Intent n) {
        if (n == null) return;

        Uri deepLinkUri = n.getData();
        if (deepLinkUri == null) return;

        AppPreferences prefs = AppPreferences.getInstance();
        i8.b_2 linkDisposable = prefs.handleDeepLink(deepLinkUri)
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(s -> setOrderContentInfo(s), LoggingProvider.getInstance()::logError);

        disposables.a(linkDisposable);
    }

    private void logCallEvent() {
        Analytics.getInstance().logEvent("on_call", new Bundle());
    }

    private void showHoldSuccessSnackbar() {
        dismissDialog();
        if (isScreenActive()) {
            cancelSnackbar = Snackbar.make(mainContainer, ru.zenrenix.taxophone.R.string.success_hold_dialog_msg, Snackbar.LENGTH_LONG);
            cancelSnackbar.setAction(ru.zenrenix.taxophone.R.string.app_error_dialog_btn, v -> onSuccessSnackbarClick(v));

            View snackbarView = cancelSnackbar.getView();
            TextView textView = snackbarView.findViewById(ru.zenrenix.taxophone.R.id.snackbar_text);
            textView.setMaxLines(7);
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.hold_success_snack_bar_background_color));
            textView.setTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.white));
            cancelSnackbar.setActionTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.white));

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = Gravity.TOP;
            snackbarView.setLayoutParams(params);

            cancelSnackbar.show();
        }
    }

    /**
     * Calls onControlButtonPressed with a 10-second argument. It is disposed along with
     * disposables.
     */
    private void startDialogTimeout() {
        i8.b_2 sub = f8.b_2.D(10L, TimeUnit.SECONDS)
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .z(() -> onControlButtonPressed());
        disposables.a(sub);
    }

    /**
     * When restoring, the priority is state details, then scheduled, then state "new". Any other
     * restored order keeps its current placeholder. Both creating modes pick PRE_ORDER for a
     * pre-order and AUTO_SEARCH otherwise.
     */
    private void updatePlaceholderType() {
        AppPreferences prefs = AppPreferences.getInstance();
        Order pendingOrder = prefs.getOrder();
        CurrentOrder currentOrder = prefs.getCurrentOrder();

        if (orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
            if (currentOrder == null) {
                return;
            }

            if (currentOrder.getStateDetails() != null) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.ORDER_STATE);
                return;
            }

            if (currentOrder.isScheduled()) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.PRE_ORDER);
                return;
            }

            if (currentOrder.getState() != null && currentOrder.getState().equals("new")) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.AUTO_SEARCH);
                return;
            }

            return;
        }

        if (orderMode == OrderMode.CREATING_NEW_ORDER) {
            // The creating modes use prefs.getOrder() without a null check, so a pending order
            // must exist before this runs.
            if (pendingOrder.isPreOrder()) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.PRE_ORDER);
                return;
            }

            orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.AUTO_SEARCH);
            return;
        }

        if (orderMode == OrderMode.CREATING_AUTO_SEARCH_ORDER) {
            if (pendingOrder.isPreOrder()) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.PRE_ORDER);
                return;
            }

            orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.AUTO_SEARCH);
        }
    }

    private void onOrderPanelCollapsed() {
        orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
        resetConstraints();
    }

    private void onOrderRestored() throws Exception {
        disposeChatSubscription();
        attachOrderPanel();
        onOrderCalculated();
    }

    private void hideMap() {
        if (mapView != null) {
            mapView.setMapVisible(false);
        }
    }

    private void logCrewAssigned() {
        Analytics.getInstance().logEvent("on_status_crew_assigned", new Bundle());
    }

    /**
     * A positive value shows the crew status dialog. Zero or negative shows the compact status or
     * the penalty dialog, depending on the display mode.
     */
    private void onAcceleration(double n1) {
        if (n1 > 0) {
            showCrewStatusDialog(resolveCrewAvailability());
        } else {
            DisplaySettings settings = DisplaySettings.getInstance();
            if (settings.isCompactMode()) {
                showCompactCrewStatus(resolveCrewAvailability());
            } else {
                showPenaltyDialog(resolveCrewAvailability());
            }
        }
    }

    /**
     * The subscription is kept in orderDisposable and also in disposables, so it can be stopped
     * alone or with the rest. The 1000 ms argument sets when loadPreliminaryInfo runs.
     */
    private void startRefreshTimer() {
        i8.b_2 sub = orderDisposable = f8.b_2.D(1000L, TimeUnit.MILLISECONDS)
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .z(() -> loadPreliminaryInfo());
        disposables.a(sub);
    }

    /**
     * The anonymous subclass captures the direction callback in animationListener instead of
     * passing it on.
     */
    private void createMapOverlay() {
        mapOverlayView = new DragGesture(this) {
            @Override
            public void setDirectionListener(DragGesture.SlideDirection n) {
                animationListener = n;
            }
        };
    }

    private void showOrderAnimation() {
        animationHelper.animateTo(buildTouchState(null), () -> onOrderPanelCollapsed());
    }

    private void onFinishOrderError(Throwable e) throws Exception {
        LoggingProvider.getInstance().logError(e);
        if (isActive()) {
            Toast.makeText(this, ru.zenrenix.taxophone.R.string.finish_order_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void logCrewAtPlace() {
        Analytics.getInstance().logEvent("on_status_crew_at_place", new Bundle());
    }

    /**
     * Skipped while an expand is pending, while this alert is already up, or when the order is
     * already marked as queued.
     */
    private void showQueueDialog() {
        if (isExpandPending || isOrderShown) {
            return;
        }
        if (AppPreferences.getInstance().isOrderQueued()) {
            return;
        }
        dialogTitleView.setText(ru.zenrenix.taxophone.R.string.dialog_alert_title);
        dialogMessageView.setText(ru.zenrenix.taxophone.R.string.order_in_queue_snackbar_msg);
        dialogButtonView.setText(ru.zenrenix.taxophone.R.string.app_error_dialog_btn);
        dialogButtonView.setOnClickListener(this::onBottomButtonClick);
        dialogButtonView.setTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.accent));
        if (!isOrderShown) {
            isOrderShown = true;
            VisibilityUtils.animateVisibility(dialogContainer, true, null);
            VisibilityUtils.animateVisibility(dialogTitleView, true, null);
            VisibilityUtils.animateVisibility(dialogMessageView, true, null);
            VisibilityUtils.animateVisibility(dialogButtonView, true, null);
            AppPreferences.getInstance().notifyOrderAlertShown();
        }
    }

    /**
     * Only the first visible child gets the event. Dispatch stops there, so later visible children
     * never see it.
     */
    private void dispatchTouchToChild(MotionEvent n) {
        // Check if this dispatch should be ignored
        // 1. If there is no MotionEvent
        // 2. If there is no InterceptableFrameLayout
        // 3. If there is no children
        int childCount = interceptLayout.getChildCount();
        if (n == null || interceptLayout == null || childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = interceptLayout.getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                child.dispatchTouchEvent(n);
                return;
            }
        }
    }
}
