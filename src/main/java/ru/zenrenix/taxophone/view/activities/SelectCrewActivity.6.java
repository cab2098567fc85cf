package ru.zenrenix.taxophone.view.activities;

import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import addresses.AddressItem;
import addresses.AddressList;
import analytics.Analytics;
import crews.Crew;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import app.dialogs.CrewSelectListener;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;
import location.LocationProvider;
import logging.LoggingProvider;
import managers.CrewManager;
import orders.CurrentOrder;
import orders.Order;
import preferences.AppPreferences;
import app.requirements.RequirementsManager;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.view.DisplayPanel;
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

/**
 * Screen for choosing a crew and following an order. It drives the map, the draggable bottom sheet
 * and the side panels, and it is the listener for every dialog and view it opens.
 */
public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener, OrderContentView.OrderContentListener, MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener, OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener, CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback, CardAuthDialog.CrewDialogListener, UnableToCancelOrderDialog.Listener, OrderDialogs.OrderDialogsListener, BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener, ChatView.ChatViewListener, FinishPanel.FinishPanelListener, SelectionListener, CrewSelectListener.DialogCallback, OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener
{
    // Views.
    private MapView mapView;
    private OrderControlView orderControlView;
    private ViewGroup bottomContainer;
    private OrderContentView orderContentView;
    private InterceptableFrameLayout interceptLayout;
    private DragGesture mapOverlayView;
    private CrewListFragment crewListView;
    private DisplayPanel topPanel;
    private CrewPanel secondaryPanel;
    private ChatView chatView;
    private FinishPanel crewListView2Holder;
    private Snackbar errorSnackbar;

    // State.
    private final i8.a_2 disposables = new i8.a_2();
    private i8.b_2 orderDisposable;
    private boolean isFinishing, isOrderAccepted, isChatVisible, isSearchActive;
    private boolean isCrewListReady, isLoading;
    private boolean isBackPressEnabled;
    private CrewAvailability crewState, previousOrderState;

    // Map state.
    private boolean isMapTouchEnabled;
    private MarkersType markersDisplayType;
    private BottomSheetController animationHelper;
    private float chatStartY;

    private Handler handler3;
    private Runnable runnable;
    private boolean isDialogShown2;
    private DragGesture.SlideDirection slideDirection;
    private boolean isBackLocked, isBottomLocked;
    private boolean isFirstShow = true;
    private boolean isInterceptedByMap = false;

    private View overlayView;
    private boolean isOrderContentShown;

    /**
     * Static, so all instances share it. The weak reference does not keep the listener alive, so
     * it may read as null once the listener has been collected.
     */
    private static WeakReference<ActivityBase.ActivityBaseListener> listenerRef;
    private boolean btnDoneClicked;
    private MapViewTouchableLayer mapTouchLayer;

    /**
     * Running animations are cancelled before the container switches to SELECTION, so a pending
     * animation cannot overwrite the new state. Crews are refreshed only when the order already
     * has a crew list. The map regains user interaction, and the callback runs synchronously at
     * the end.
     */
    private void applyCrewSelectionState(final AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView != null) {
            orderContentView.cancelAnimations();
            orderContentView.setAnimatingContainerState(ContainerState.SELECTION);
        }

        if (AppPreferences.getInstance().isCrewSelectionMode()) {
            if (orderContentView != null) {
                orderContentView.showCrewList();
            }
            if (crewListView != null) {
                final Order order = AppPreferences.getInstance().getOrder();
                if (order != null && order.getCrewList() != null) {
                    crewListView.refreshCrews();
                    crewListView.setSelectionEnabled(true);
                }
            }
        } else {
            if (crewListView != null) {
                crewListView.setSelectionEnabled(false);
            }
            if (orderContentView != null) {
                orderContentView.hideCrewList();
                orderContentView.showInfoText();
            }
        }
        isInterceptedByMap = false;
        if (mapTouchLayer != null) {
            mapTouchLayer.setMapUserInteractionEnabled(true);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Clears both fields after removing the callback, so a repeated call does nothing. Nothing
     * happens unless both fields are set.
     */
    private void cancelPendingAction() {
        if (handler3 != null && runnable != null) {
            handler3.removeCallbacks(runnable);
            handler3 = null;
            runnable = null;
        }
    }

    private Crew currentCrew() {
        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        return currentOrder == null ? null : currentOrder.getCrew();
    }

    /**
     * No current order counts the same as a finished one.
     */
    private boolean isOrderEmptyOrDone() {
        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        return currentOrder == null || currentOrder.isFinished();
    }

    /**
     * The two cost dialogs are not cancelable, so the user must answer through their listeners.
     * Any other error shows the generic message and resets order creation. Every error is logged,
     * and isFinishing is cleared so another attempt can start.
     */
    private void handleOrderError(final Throwable throwable) throws Exception {
        if (throwable instanceof OrderPreliminaryInfo.PhoneToDialException) {
            final OrderCostChangedDialog dialog = new OrderCostChangedDialog();
            dialog.setPhone(((OrderPreliminaryInfo.PhoneToDialException) throwable).getPhone());
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "PHONE_TO_DIAL_ERROR_DIALOG_TAG");
        } else if (throwable instanceof OrderPreliminaryInfo.CostCalculationException) {
            final OrderCostFailDialog dialog = new OrderCostFailDialog();
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "ORDER_COST_FAIL_DIALOG_TAG");
        } else {
            showCreateOrderError();
            resetOrderCreation();
        }
        LoggingProvider.getInstance().logException(throwable);
        isFinishing = false;
    }


    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Step order matters here. The order subscription is dropped and temporary state cleared
     * before the new state is applied. crewState is compared with previousOrderState once before
     * and once after the mode switch below.
     */
    private void refreshSelectionView() {
        disposeOrderSubscription();
        AppPreferences.getInstance().resetTemporaryState();
        RequirementsManager.getInstance().clearCache();

        // isDialogShown2 latches, so an order's notice is shown at most once per activity.
        if (!isDialogShown2) {
            final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            isDialogShown2 = currentOrder != null && currentOrder.hasNotice();
            if (isDialogShown2) {
                orderContentView.showNotice();
            }
        }

        if (!crewState.equals(previousOrderState)) {
            onCrewStateChanged();
        }
        if (orderControlView != null) {
            orderControlView.showMovingControls();
        }
        if (!isOrderAccepted) {
            isOrderAccepted = true;
            onOrderAccepted();
        }
        updateOrderInfo();
        if (!isChatVisible) {
            if (!AppPreferences.getInstance().isOrderRestored()) {
                isChatVisible = true;
                replaceMode(CrewAvailability.MOVING_TO_SOURCE_ADDRESS);
                handleOrderState();
            }
        }
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
            updateCrewAvailability();
        }
        if (AppPreferences.getInstance().isChatEnabled()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        isBackPressEnabled = false;

        if (!isSearchActive) {
            isSearchActive = true;
            reportMovingToSource();
        }

        if (secondaryPanel != null && secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            showCrewPanel(false);
        }

        // The status animation is skipped while another panel, the chat or the list holder is
        // visible, or while the sheet is animating, being edited or maximized. A user-driven
        // transition is therefore never overridden.
        if (orderContentView.getAnimatingState() != ContainerState.STATUS) {
            if (secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && crewListView2Holder.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && !orderContentView.isAnimating()
                    && !orderContentView.isEditing()
                    && orderContentView.getAnimatingState() != ContainerState.STATUS
                    && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED
            ) {
                final TouchState touchState = buildTouchState(null);
                animateToStatus(touchState, new AnimationCallbacks.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        onStatusAnimationFinished();
                    }
                });
            }
        }
        hideOrderViews();
    }

    /**
     * Back press stays disabled while the availability check runs. The subscription is added to
     * disposables, so disposing that container ends it along with the others.
     */
    private void subscribeOrderState() {
        isBackPressEnabled = false;
        final i8.b_2 disposable = AppPreferences.getInstance().checkCrewAvailability()
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(
                        this::handleCrewState,
                        SelectCrewActivity::logError
                );
        disposables.a(disposable);
    }

    /**
     * Returns null when the crew panel has no cancel state, so the panel gets no cancel action.
     */
    private DisplayPanel.PanelCancelAction buildCancelAction() {
        return secondaryPanel.getCancelState() != null ? () -> handleCancelState() : null;
    }

    /**
     * True only for an upward drag while the intercept layout is still shorter than the sheet
     * offset. Unless isExpand is set, a drag already intercepted by the map never expands the
     * sheet.
     */
    private boolean isSheetExpandable(boolean isExpand) {
        int bottomHeight = calculateSheetOffset();
        ViewGroup.LayoutParams lp = interceptLayout.getLayoutParams();
        return (isExpand || !isInterceptedByMap)
                && slideDirection == DragGesture.SlideDirection.UP
                && lp.height < bottomHeight;
    }

    private void hideOverlayOnly() {
        overlayView.setVisibility(View.GONE);
    }

    private void showTextInfo() {
        if (orderContentView == null) {
            return;
        }
        try {
            AnimationUtils.stopAnimation(orderContentView.getTextInfoView());
            orderContentView.getTextInfoView().setVisibility(View.VISIBLE);
            orderContentView.getTextInfoView().setAlpha(1f);
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * persistOrderId must run before clearCurrentOrder, because clearing drops the order that the
     * id comes from.
     */
    private void resetOrderViews() {
        hideCrewViews();

        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hideChatPanel();
        }

        updateOrderRoutes();
        cancelHideTimer();
        persistOrderId();
        AppPreferences.getInstance().clearCurrentOrder();
        AppPreferences.getInstance().clearAssignedCrew();
        AppPreferences.getInstance().clearOrderChanges();
        AppPreferences.getInstance().resetPaymentState();
        AppPreferences.getInstance().resetChatState();
        AppPreferences.getInstance().resetTipsState();
        AppPreferences.getInstance().resetRatingState();
        AppPreferences.getInstance().resetAddressState();
        AppPreferences.getInstance().resetCostState();
        // The launch flag is read before the transient UI is dismissed. An order-launched screen
        // finishes after the orders check. Otherwise the aborted dialog and controls are shown and
        // the cancellation is reported.
        final boolean isStartedByOrder = AppServices.getInstance().getLaunchInfo().isStartedByOrder();
        subscribeGpayPayment();
        if (isStartedByOrder) {
            dismissTransientUi();
            disposeChatSubscription();
            finishAfterOrdersCheck();
        } else {
            showAbortedOrderDialog();
            dismissTransientUi();
            Analytics.getInstance().reportOrderCancelled();
            disposeChatSubscription();
            orderControlView.showAbortedControls();
        }

        AppPreferences.getInstance().resetTemporaryState();
        RequirementsManager.getInstance().clearCache();
        hideOrderViews();
    }

    private void restartCrewSubscription() {
        disposeOrderSubscription();
        subscribeCrewList();
    }

    /**
     * Height of the sheet's order item. Without a current order, it is the info text height unless
     * the order has a crew list. A "new" unconfirmed order uses the info text height. Otherwise it
     * is the state height when a crew is assigned, or the selection height when none is.
     */
    private int computeOrderItemHeight() {
        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        final Order order = AppPreferences.getInstance().getOrder();
        if (currentOrder == null) {
            return (order == null || order.getCrewList() == null)
                    ? orderContentView.getInfoTextHeight()
                    : orderContentView.getItemHeightForSelection();
        }

        final String orderState = currentOrder.getState();
        final boolean isOrderConfirmed = AppPreferences.getInstance().isOrderConfirmed();
        if (orderState != null && orderState.equals("new") && !isOrderConfirmed) {
            return orderContentView.getInfoTextHeight();
        } else {
            return (AppPreferences.getInstance().getAssignedCrew() != null)
                    ? orderContentView.getItemHeightForState()
                    : orderContentView.getItemHeightForSelection();
        }
    }

    /**
     * A null direction means no drag is in progress.
     */
    private boolean isSheetAnimating() {
        return slideDirection != null && (slideDirection == DragGesture.SlideDirection.DOWN || slideDirection == DragGesture.SlideDirection.UP);
    }

    private static void checkPaymentTransaction(final ru.zenrenix.taxophone.provider.payment_provider.models.PaymentResult gpayTransaction) throws Exception {
    }

    /**
     * The callback runs before the map padding is updated. Padding follows the sheet height only
     * when no panel is covering the map.
     */
    private void showStatusState(final AnimationCallbacks.AnimationCallback animationCallback) {
        if (orderContentView == null) {
            return;
        }
        try {
            orderContentView.cancelAnimations();
            orderContentView.setAnimatingContainerState(ContainerState.STATUS);
            orderContentView.showStatusContent();
            isInterceptedByMap = false;
            if (animationCallback != null) {
                animationCallback.onFinished();
            }
            if (mapView != null && isNoPanelVisible()) {
                mapView.setBottomPadding(totalAnimatedHeight());
            }
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Cancels any pending delayed action first, so it cannot run after the switch back to search.
     */
    private void onOrderFinished() {
        cancelPendingAction();
        if (AppPreferences.getInstance().getOrder() != null) {
            AppPreferences.getInstance().getOrder().setChanged(true);
        }
        orderControlView.showSearchControls(isOrderCancelable());
        showAutoSearchState();
        hideOrderViews();
    }

    /**
     * Empty addresses are dropped before the waypoints are written back to the stored order. The
     * order-changed flag is set whenever the list is non-empty, even if no stored order exists.
     */
    private void applyOrderAndLocation(final CurrentOrder currentOrder, final Location location) {
        if (currentOrder != null) {
            final List<AddressItem> addressList = currentOrder.getAddresses();
            if (addressList != null && !addressList.isEmpty()) {
                final List<AddressList> orderWaypoints = new ArrayList<>();
                for (final AddressItem address : addressList) {
                    if (!address.isEmpty()) {
                        orderWaypoints.add(new AddressList(address));
                    }
                }
                final Order newOrder = AppPreferences.getInstance().getOrder();
                if (newOrder != null) {
                    newOrder.setAddresses(orderWaypoints);
                    AppPreferences.getInstance().setOrder(newOrder);
                }
                AppPreferences.getInstance().setOrderChanged(true);
            }
        }

        if (location != null) {
            LocationProvider.getInstance().setLastLocation(location);
        }
    }

    /**
     * Negative costs are clamped, so -5 is shown as 0. Exact cost prints the bare value through
     * "%s", while the other case uses the "from" template. The short format ignores the template
     * entirely.
     */
    private String formatMinimalCost(double minimalCost) {
        final AppServices appServices = AppServices.getInstance();
        final AppPreferences appPreferences = AppPreferences.getInstance();
        String format = (appPreferences.isExactCost()) ? "%s" : getString(ru.zenrenix.taxophone.R.string.available_crew_minimal_cost_format_from);
        return appPreferences.useShortCostFormat() ? AppServices.getInstance().formatCostShort(Math.max(minimalCost, 0)) : String.format(format, appServices.formatCost(Math.max(minimalCost, 0)));
    }

    /**
     * Returns false, so the touch still reaches the views beneath the overlay. While isBackLocked
     * is set, the overlay does nothing at all.
     */
    private boolean onOverlayTouch(View v, MotionEvent event) {
        if (event != null && !isBackLocked) {
            switch (event.getAction()) {
                // Only the topmost open layer is closed per press, in this priority: top panel,
                // crew panel, crew selection from details, editing, details, and finally
                // collapsing the sheet.
                case MotionEvent.ACTION_DOWN:
                    if (topPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE)) {
                        navigateBack();
                    } else if (secondaryPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE)) {
                        showCrewPanel(false);
                    } else if (orderContentView.isDetailsOpened()  && orderContentView.hasSelectableCrews()) {
                        final TouchState selectionState = buildTouchState(null);
                        animateToSelection(selectionState, null);
                    } else if (orderContentView.isEditing()) {
                        btnDoneClicked = false;
                        orderContentView.setDoneButtonClicked(false);
                        orderContentView.finishEditing();
                    } else if (orderContentView.isDetailsOpened()) {
                        animateToStatus(buildTouchState(null), null);
                    } else {
                        collapseOrderPanel(SelectCrewActivity.this::resetOrderContentIfEmpty);
                    }
                    break;
                // performClick keeps the touch listener in step with Android's click and
                // accessibility handling.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    overlayView.performClick();
                    break;
            }

        }
        return false;
    }

    /**
     * A null result means availability is unknown and is reported as an error. isFinishing is
     * cleared in both branches.
     */
    private void handleCrewAvailable(final Boolean available) throws Exception {
        if (available == null) {
            showCreateOrderError();
        } else {
            replaceMode(available ? CrewAvailability.CREW_AVAILABLE : CrewAvailability.CREW_UNAVAILABLE);
            handleOrderState();
        }
        isFinishing = false;
    }

    private void resetUserInteraction() throws Exception {
        mapView.setUserInteracted(false);
    }

    /**
     * Crews are requested again only when a stored order exists to be flagged as changed.
     */
    private void onOrderSelectionChanged() {
        if (AppPreferences.getInstance().getOrder() != null) {
            AppPreferences.getInstance().getOrder().setChanged(true);
            requestCrewsUpdate();
        }
        hideOrderViews();
    }

    /**
     * Skipped when the target height is zero or less, which leaves the panels as they are.
     */
    private void showBottomPanels() {
        final int height = animationHelper.getTargetHeight(bottomContainer);
        if (height > 0) {
            bottomContainer.setAlpha(1f);
            orderControlView.setAlpha(1f);
            AnimationUtils.setViewHeight(bottomContainer, height);
            bottomContainer.setVisibility(View.VISIBLE);
            orderControlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Payments other than Google Pay yield EMPTY_TRAN, so the same chain runs for every payment
     * type.
     */
    private f8.t_2<GpayTransaction> loadGpayTransaction() {
        if (AppPreferences.getInstance().isGooglePayPayment()) {
            return AppServices.getInstance().requestGpayTransaction();
        } else {
            return f8.t_2.q(GpayTransaction.EMPTY_TRAN);
        }
    }

    private void resetOrderContentIfEmpty() {
        if (AppPreferences.getInstance().getCurrentOrder() == null && orderContentView != null) {
            orderContentView.resetContent();
        }
    }

    private void logAndResetWaiting(final Throwable t) throws Exception {
        LoggingProvider.getInstance().logException(t);
        isFinishing = false;
    }

    private void onHideTimerClick(View v) {
        handleHideTimerClick();
    }

    /**
     * Same flow as refreshSelectionView, but for an order with an assigned crew. It shows assigned
     * controls and switches to CREW_AVAILABLE_AND_ASSIGNED.
     */
    private void refreshOrderOnResume() {
        disposeOrderSubscription();
        AppPreferences.getInstance().resetTemporaryState();
        RequirementsManager.getInstance().clearCache();

        if (!isDialogShown2) {
            CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            isDialogShown2 = currentOrder != null && currentOrder.hasNotice();
            if (isDialogShown2 && orderContentView != null) {
                orderContentView.showNotice();
            }
        }

        if (orderContentView != null) {
            if (orderContentView.getAnimatingState() != ContainerState.STATUS) {
                if (secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                        && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                        && crewListView2Holder.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                        && !orderContentView.isAnimating()
                        && !orderContentView.isEditing()
                        && orderContentView.getAnimatingState() != ContainerState.STATUS
                        && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED
                ) {
                    TouchState touchState = buildTouchState(null);
                    animateToStatus(touchState, new AnimationCallbacks.AnimationCallback() {
                        @Override
                        public void onFinished() {
                            onStatusAnimationFinished();
                        }
                    });
                }
            }
        }

        if (!crewState.equals(previousOrderState)) {
            onCrewStateChanged();
        }
        if (orderControlView != null) {
            orderControlView.showAssignedControls(isOrderCancelable());
        }
        if (!isOrderAccepted) {
            isOrderAccepted = true;
            onOrderAccepted();
        }
        updateOrderInfo();
        if (!isChatVisible) {
            if (!AppPreferences.getInstance().isOrderRestored()) {
                isChatVisible = true;
                replaceMode(CrewAvailability.CREW_AVAILABLE_AND_ASSIGNED);
                handleOrderState();
            }
        }
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
            updateCrewAvailability();
        }
        if (AppPreferences.getInstance().isChatEnabled()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        isBackPressEnabled = false;
        // isOrderContentShown latches, so logCrewAssigned runs only once per activity.
        if (!isOrderContentShown) {
            isOrderContentShown = true;
            logCrewAssigned();
        }
        hideOrderViews();
    }

    /**
     * The intercept layout shrinks to leave room for the bottom container. For example, a measured
     * height of 1920 with a target of 600 gives 1320. Nothing changes until both heights are
     * positive.
     */
    private void adjustInterceptHeight() {
        final int height = animationHelper.getTargetHeight(bottomContainer);
        if (height > 0) {
            final int layoutHeight = interceptLayout.getMeasuredHeight();
            if (layoutHeight > 0) {
                AnimationUtils.setViewHeight(interceptLayout, layoutHeight - height);
            }
        }
    }

    private void restoreOrderId() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            AppPreferences.getInstance().setOrderId(currentOrder.getId());
        }
    }

    /**
     * A missing assigned crew is checked first. An order without a crew therefore reports
     * AUTO_SEARCH_CANCELED even when its state is "waiting_confirm".
     */
    private CrewAvailability getCancelState() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        final Crew createdCrew = AppPreferences.getInstance().getAssignedCrew();
        if (currentOrder != null && createdCrew == null) {
            return CrewAvailability.AUTO_SEARCH_CANCELED;
        } else if (currentOrder != null && currentOrder.getState() != null && currentOrder.getState().equals("waiting_confirm")) {
            return CrewAvailability.CHECKING_CREW_AVAILABILITY_CANCELED;
        } else {
            return CrewAvailability.ORDER_CANCELED;
        }
    }

    /**
     * Always returns true, so this layout consumes every touch it sees, including those it ignores
     * because touch handling is off or the event is null.
     */
    private boolean onInterceptTouch(View v, MotionEvent event) {
        if (!canHandleTouch() || event == null) {
            return true;
        } else {
            switch (event.getAction()) {
                // A new gesture re-arms isFirstShow, so each drag gets its own check for whether
                // the sheet may expand.
                case MotionEvent.ACTION_DOWN:
                    isFirstShow = true;
                    animationHelper.handleTouch(buildTouchState(event), SelectCrewActivity.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // isMapTouchEnabled works as a once-per-gesture latch.
                    // onBottomSheetDragStarted fires on the first move only, and the latch is
                    // cleared again on up or cancel.
                    if (!isMapTouchEnabled) {
                        isMapTouchEnabled = true;
                        onBottomSheetDragStarted(orderContentView);
                    }
                    // Moves go to the sheet only while it can still expand. Otherwise the drag
                    // reaches mapOverlayView alone.
                    if (isFirstShow && (isSheetExpandable(true) || canExpandOrderSheet(true))) {
                        animationHelper.handleTouch(buildTouchState(event), SelectCrewActivity.this);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isFirstShow = true;
                    isMapTouchEnabled = false;
                    // The drag is finished before the final touch state is handed over, so the
                    // helper settles from a completed drag.
                    animationHelper.finishDrag(interceptLayout);
                    animationHelper.handleTouch(buildTouchState(event), SelectCrewActivity.this);
                    break;
            }
            // The overlay receives every event, whether or not the sheet handled it.
            mapOverlayView.handleTouchEvent(event);
        }
        return true;
    }

    private f8.v_2 requestPaymentStep(final GpayTransaction transaction) throws Exception {
        return createOrder();
    }

    private void dismissErrorSnackbar(View v) {
        errorSnackbar.x();
    }

    /**
     * Clears the finished order, its assigned crew and its changes before the completed controls
     * are shown.
     */
    private void onOrderCompleted() {
        hideCrewViews();

        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hideChatPanel();
        }
        AppPreferences.getInstance().resetTemporaryState();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().clearCurrentOrder();
        AppPreferences.getInstance().clearAssignedCrew();
        AppPreferences.getInstance().clearOrderChanges();
        orderControlView.showCompletedControls();
        showCrewsAndDeparture();
        dismissTransientUi();
    }

    /**
     * Simple mode takes the same path as having crews.
     */
    private void updateCrewStatus() {
        if (CrewManager.getInstance().hasCrews() || AppPreferences.getInstance().isSimpleMode()) {
            postBottomAction();
        } else {
            postChoiceAction();
        }
    }

    /**
     * Returns an empty string when the order has no family member. Otherwise the member's name
     * goes into the message template.
     */
    private String getFamilyMemberInfo() {
        String msg = getResources().getString(ru.zenrenix.taxophone.R.string.family_member_order_info_msg);
        CurrentOrder o = AppPreferences.getInstance().getCurrentOrder();
        if (o == null || o.getFamilyMemberId() == null || o.getFamilyMemberId().isEmpty()) {
            return "";
        }
        return String.format(msg, o.getFamilyMemberName());
    }
}
