package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import touch.TouchTarget;

import storage.AppPreferences;

import orders.CurrentOrder;
import orders.Order;

import modes.OrderMode;

import java.lang.ref.WeakReference;
import java.util.Queue;

import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import app.dialogs.CrewSelectListener;
import dialogs.CrewStatusDialog;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import dialogs.PenaltyDialog;
import app.dialogs.ThreeButtonDialog;
import app.dialogs.UnableToCancelOrderDialog;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.utils.animation_utils.LayoutUtils;
import ru.zenrenix.taxophone.utils.animation_utils.complex.orders.ComplexAnimatorController;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.view.DisplayPanel;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
import ru.zenrenix.taxophone.view.view.PinView;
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

import settings.ClientSettings;

import states.ContainerState;
import states.CrewState;
import states.MarkersType;
import states.OrderState;

import analytics.Analytics;

import transitions.AnimationStep;
import transitions.StateTransitionController;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener,
        OrderContentView.Listener, MapView.MapViewListener,
        MapViewTouchableLayer.MapTouchListener, OrderControlView.Listener, DisplayPanel.DisplayPanelListener,
        CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback,
        CardAuthDialog.CrewDialogListener, UnableToCancelOrderDialog.Listener, OrderDialogs.OrderDialogsListener,
        BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener,
        ChatView.Listener, FinishPanel.FinishPanelListener, SelectionListener,
        CrewSelectListener.DialogCallback,
        OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener {


    public static void start(Context context, ActivityBase.ActivityBaseListener listener) {
        Intent intent = new Intent(context, SelectCrewActivity.class);
        // The flag is static and outlives any one activity, so each start resets it before the new
        // instance is created.
        crewMapAnimating = false;
        // A weak reference keeps the static field from holding the caller alive after it is gone.
        listenerRef = new WeakReference<>(listener);
        context.startActivity(intent);
    }

    public static void startWithCallbacks(Context context, ActivityBase.ActivityBaseListener listener1,
                                          ActivityBase.ActivityBaseListener listener2) {
        Intent intent = new Intent(context, SelectCrewActivity.class);
        crewMapAnimating = false;
        listenerRef = new WeakReference<>(listener1);
        // This second listener is notified once, through notifyPendingListener.
        pendingDialogRef = new WeakReference<>(listener2);
        context.startActivity(intent);
    }

    private static boolean crewMapAnimating;
    private static WeakReference<ActivityBase.ActivityBaseListener> listenerRef;
    private static WeakReference<ActivityBase.ActivityBaseListener> pendingDialogRef;
    private ViewGroup mainContainer;
    private MapView mapView;
    private MapViewTouchableLayer mapTouchLayer;
    private ViewGroup bottomContainer;
    private CrewListFragment crewListView;
    private OrderContentView orderContentView;
    private OrderControlView orderControlView;
    private DisplayPanel topPanel;
    private CrewPanel secondaryPanel;
    private i8.b_2 activeOrderTracker;
    private boolean isExpandPending;
    private ViewGroup.LayoutParams savedLayoutParams;
    private CrewState crewState;
    private MarkersType markersDisplayType;
    private boolean isInterceptedByMap = false;
    /**
     * Keeps the constant names intact when the code is shrunk.
     */
    @Keep
    private enum CrewsChoice {
        AVAILABLE,
        UNAVAILABLE,
        UNKNOWN
    }

    /**
     * Stays UNKNOWN until resolveCrewsChoice sets it, and applyCrewsChoice does nothing for that
     * value.
     */
    private CrewsChoice crewsChoice = CrewsChoice.UNKNOWN;
    private boolean isAutoSelecting;
    private ViewGroup draggableContainer;
    private PinView pinView;
    private PenaltyDialog penaltyDialog;
    private CrewStatusDialog crewStatusDialog;
    private Handler uiHandler;
    private Runnable crewRunnable;
    private boolean isFinishing;
    private boolean isCrewViewsShown;
    private boolean doneButtonClicked;
    private ChatView chatView;
    private CrewState previousOrderState;
    private View currentLocationButton;
    private boolean isAnimationRunning;
    private View overlayView;
    private String orderState;
    private InterceptableFrameLayout interceptLayout;
    private TabLayout tabLayout;
    private ViewGroup mapContainer;
    private BottomSheetController animationHelper;
    private FooterButtonView footerButton;
    private OrderMode orderMode;
    private View dialogContainer;
    private TextView dialogTitleView;
    private TextView dialogMessageView;
    private TextView dialogButtonView;
    private View ordersButton;
    private TextView ordersCountText;

    private StateTransitionController animationQueueRunner;
    private ComplexAnimatorController animatorController;

    private void initViews() {
        mainContainer = findViewById(R.id.select_crew_activity_root_view);
        draggableContainer = findViewById(R.id.draggable_container);
        mapContainer = findViewById(R.id.select_crew_activity_map_container);
        mapTouchLayer = findViewById(R.id.select_crew_activity_map_touchable_layer);
        interceptLayout = findViewById(R.id.select_crew_activity_main_container);
        // Must be set before any touch reaches the layout, because the map and panel touch
        // handling depend on it.
        interceptLayout.setInterceptable(true);
        bottomContainer = findViewById(R.id.select_crew_activity_bottom_container);
        // Called once the containers are found, since the choice is later applied to them.
        resolveCrewsChoice();

        pinView = findViewById(R.id.map_position_pin);
        currentLocationButton = findViewById(R.id.find_current_location_button);
        tabLayout = findViewById(R.id.indicator);
        ordersButton = findViewById(R.id.orders_button);
        ordersCountText = findViewById(R.id.orders_count);
        overlayView = findViewById(R.id.transparent_black_background);
        footerButton = findViewById(R.id.universal_action_button);
        footerButton.setText(R.string.fragment_referral_code_checked_button);

        orderContentView = new OrderContentView(this);
        crewListView = new CrewListFragment(this);
        orderControlView = new OrderControlView(this);

        dialogContainer = findViewById(R.id.penalty_background);
        dialogTitleView = findViewById(R.id.penalty_header);
        dialogMessageView = findViewById(R.id.penalty_msg);
        dialogButtonView = findViewById(R.id.penalty_action);
    }

    private void expandOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        resetConstraints();
    }

    private void updateOrderContent() {
        orderContentView.refresh();
    }

    private void startChatExpandAnimation(TouchTarget touchData, AnimationCallbacks.AnimationCallback onComplete) {
        // Already maximized, so neither queue is built and onComplete is not called.
        if (orderContentView.getAnimatingState() == ContainerState.MAXIMIZED) return;

        Queue<AnimationStep> openQueue;
        // If the order panel is already open or still moving, its idle queue replaces the opening
        // animation and the overlay is not shown a second time.
        if (orderContentView.isPanelOpen() || orderContentView.isPanelAnimating()) {
            openQueue = animatorController.getIdleQueue();
        } else {
            showOverlay();
            openQueue = animatorController.startAnimation(touchData, true, null);
        }

        SelectCrewActivity self = this;
        Queue<AnimationStep> expandQueue = animatorController.buildAnimation(
                touchData,
                ComplexAnimatorController.Animation.CHAT_EXPAND,
                () -> self.prepareChatExpand(),
                () -> self.hideAllPanels()
        );

        // Both queues are handed over together, and onComplete is passed only to the runner, not
        // called directly.
        animationQueueRunner.runAnimations(expandQueue, openQueue, onComplete);
    }

    private void reportCrewOnTheWay() {
        Analytics.getInstance().logEvent("on_status_crew_on_the_way", new Bundle());
    }

    private void showUpdateOrderError() {
        ThreeButtonDialog errorDialog = new ThreeButtonDialog();
        errorDialog.setTitle(getString(R.string.dialog_alert_title));
        errorDialog.setMessage(getString(R.string.update_order_error_message));
        errorDialog.setNegativeText(getString(R.string.app_ok));
        errorDialog.setDismissListener(errorDialog::dismiss);
        errorDialog.show(getSupportFragmentManager(), null, this);
    }

    private void dispatchDraggableTouch(MotionEvent event) {
        // A null event or an uninflated container is ignored.
        if (event != null && draggableContainer != null) {
            draggableContainer.dispatchTouchEvent(event);
        }
    }

    private void postBottomAction() {
        // Deferred until after layout, so the animation works with measured sizes.
        runAfterLayout(this::runBottomAnimation);
    }

    private void collapseOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
        resetConstraints();
    }

    private void onDoneButtonClicked(Runnable action, View view) {
        // Both flags are set before the action runs, so the action already sees the button as
        // clicked.
        doneButtonClicked = true;
        if (orderContentView != null) orderContentView.setDoneButtonClicked(true);
        action.run();
    }

    // Going back to NEW from awaiting, restored or arrived states does not count as a change
    private boolean hasStatusChanged() {
        if (previousOrderState != null && crewState != null
                && (previousOrderState == CrewState.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS
                || previousOrderState == CrewState.RESTORE_EXISTING_ORDER) && crewState == CrewState.NEW) {
            return false;
        }
        if (previousOrderState != null && crewState != null
                && previousOrderState == CrewState.CREW_ARRIVED_TO_DEPARTURE_ADDRESS && crewState == CrewState.NEW) {
            return false;
        }
        // A null previous or current state never counts as a change, and neither does moving to a
        // different state than the exceptions above allow.
        return previousOrderState != null && crewState != null && !previousOrderState.equals(crewState);
    }

    private void reportDriverCall() {
        Analytics.getInstance().logEvent("on_driver_call", new Bundle());
    }

    private void showCrewStatusDialog(CrewState action) {
        if (crewStatusDialog == null) {
            crewStatusDialog = new CrewStatusDialog();
            // The listener is attached only when the dialog is first created, so onConfirm keeps
            // the action from the first call; later calls reuse the dialog and do not rebind it.
            crewStatusDialog.setListener(new CrewStatusDialog.Listener() {
                @Override
                public void onConfirm() {
                    if (ClientSettings.getInstance().isActive()) {
                        applyCrewStatus(action);
                    } else {
                        changeOrderState(action);
                    }
                }

                @Override
                public void onClose() {
                }
            });
        }
        crewStatusDialog.setAvailable(ClientSettings.getInstance().isAvailable());
        // Checking both isShowing and isAdded keeps a repeated call from adding the same dialog
        // fragment twice, and the show event is logged only when the dialog is really shown.
        if (!crewStatusDialog.isShowing() && !crewStatusDialog.isAdded()) {
            crewStatusDialog.show(getSupportFragmentManager(), null, this);
            reportPenaltyShow();
        }
    }

    private void restoreAutoSearchState() {
        if (orderContentView != null) {
            orderContentView.setOrderState(OrderState.ORDER_AUTO_SEARCH);
            orderContentView.clearOrderState();
            orderContentView.refresh();
        }

        if (orderControlView != null) {
            // The control view goes into the bottom container before the mode is replaced and the
            // state handled.
            addToContainer(R.id.select_crew_activity_bottom_container, orderControlView);
            CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            long orderId = 0L;
            if (currentOrder != null) orderId = currentOrder.getId();
            if (orderId != 0L) {
                replaceMode(CrewState.AUTO_SEARCH_FOR_EXISTING_ORDER);
            } else {
                replaceMode(CrewState.AUTO_SEARCH);
            }
            handleOrderState();
        }

        if (mapView != null) {
            boolean hiddenPanel = chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN
                    && !orderContentView.isOrderPending();

            // With the chat hidden and nothing pending, ripple markers are shown at once and the
            // map stops taking gestures; otherwise the marker type is only stored, to be applied
            // later.
            if (hiddenPanel) {
                mapView.setMarkersDisplayingType(MarkersType.RIPPLE_ANIMATION);
                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);
                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.RIPPLE_ANIMATION;
            }
        }

        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        // Markers are refreshed only when a current order is stored, after the mode and panel
        // state above are set.
        if (current != null) updateMarkers();
    }

    private void postChoiceAction() {
        // Deferred until after layout, so expand or collapse starts from measured heights.
        runAfterLayout(this::applyCrewsChoice);
    }

    private void applyCrewsChoice() {
        // UNKNOWN, the initial value, leaves the sheet where it is.
        if (crewsChoice == CrewsChoice.AVAILABLE) {
            animationHelper.animateExpand(buildTouchState(null), this::expandOrderPanel);
        } else if (crewsChoice == CrewsChoice.UNAVAILABLE) {
            animationHelper.animateCollapse(buildTouchState(null), this::collapseOrderPanel);
        }
    }

    private void resetToAutoSearch() {
        setContainerContent(interceptLayout, orderContentView);
        restoreAutoSearchState();
        topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        setSoftInputModeResize();
        isInterceptedByMap = false;
    }

    private boolean isOrderAwaiting() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        // True when a current order exists and either no tracker is set or its k() returns true.
        return currentOrder != null && (activeOrderTracker == null || activeOrderTracker.k());
    }

    private void reportMovingToSource() {
        Analytics.getInstance().logEvent("on_status_moving_to_source_address", new Bundle());
    }

    private void showPenaltyBanner() {
        // The banner needs a cancelable state, no pending expand, no banner already up, and no
        // earlier display recorded in preferences.
        if (isCancelableState()
                && !isExpandPending
                && !isCrewViewsShown
                && !AppPreferences.getInstance().isPenaltyShown()) {

            dialogTitleView.setText(R.string.dialog_alert_title);
            dialogMessageView.setText(R.string.penalty_snackbar_msg);
            dialogButtonView.setText(R.string.app_error_dialog_btn);
            dialogButtonView.setTextColor(ContextCompat.getColor(this, R.color.penalty_sneck_action_color));

            SelectCrewActivity self = this;
            dialogButtonView.setOnClickListener(view -> {
                self.onCancelClick(view);
            });


            if (!isCrewViewsShown) {
                isCrewViewsShown = true;
                AnimationUtils.setVisibleAnimated(dialogContainer, true, null);
                AnimationUtils.setVisibleAnimated(dialogTitleView, true, null);
                AnimationUtils.setVisibleAnimated(dialogMessageView, true, null);
                AnimationUtils.setVisibleAnimated(dialogButtonView, true, null);

                // Saving the flag makes the preference check above fail from now on, so the banner
                // appears once.
                AppPreferences.getInstance().markPenaltyShown();
                // The banner is hidden again after 10 seconds
                uiHandler = new Handler();
                // The runnable is kept in a field so the pending hide can be found again.
                crewRunnable = self::hidePenaltyBanner;
                uiHandler.postDelayed(crewRunnable, 10_000);
            }
        }
    }

    private void updateCrewAvailability() {
        if (isAutoSelecting) {
            isAutoSelecting = false;
        }

        if (orderContentView != null) {
            orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
            orderContentView.refresh();
        }

        if (orderControlView != null) {
            boolean available = AppPreferences.getInstance().isCrewAvailable();
            CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            long orderId = 0L;
            if (currentOrder != null) orderId = currentOrder.getId();
            // An id of 0 means there is no existing order, whether or not a current order object
            // is stored.
            if (orderId != 0L) {
                replaceMode(CrewState.CHECKING_CREW_AVAILABILITY_FOR_EXISTING_ORDER);
                // A null order state skips the availability update, as do the four listed states,
                // where a crew is already involved; the waiting flag below is cleared either way.
                if (currentOrder.getState() != null
                        && !currentOrder.getState().equals("crew_assigned")
                        && !currentOrder.getState().equals("moving_to_source_address")
                        && !currentOrder.getState().equals("crew_at_place")
                        && !currentOrder.getState().equals("in_queue")) {
                    orderControlView.updateAvailability(hasStatusChanged(), available);
                }
                if (AppPreferences.getInstance().getOrder() != null) {
                    AppPreferences.getInstance().getOrder().setWaiting(false);
                }
            } else {
                replaceMode(CrewState.CHECKING_CREW_AVAILABILITY);
                orderControlView.updateAvailability(hasStatusChanged(), available);
                if (AppPreferences.getInstance().getOrder() != null) {
                    AppPreferences.getInstance().getOrder().setWaiting(false);
                }
            }
            showDepartureWithCrews();
            addToContainer(R.id.select_crew_activity_bottom_container, orderControlView);
        }

        if (mapView != null) {
            // Map padding follows the animated height only when no panel covers the map.
            if (isNoPanelVisible()) {
                mapView.setBottomPadding(totalAnimatedHeight());
            }
            mapView.refresh();
        }
    }

    private void postContainerStateAnimation() {
        // Deferred until after layout for the same reason as the other post methods.
        runAfterLayout(this::animateContainerState);
    }

    private void updateContainerState() {
        // SELECTION is used only for an active order that is not being restored; every other case
        // falls back to STATUS.
        if (AppPreferences.getInstance().hasActiveOrder() && orderMode != OrderMode.RESTORING_EXISTING_ORDER) {
            orderContentView.setAnimatingContainerState(ContainerState.SELECTION);
        } else {
            orderContentView.setAnimatingContainerState(ContainerState.STATUS);
        }
        resetConstraints();
    }

    private void hideAndNotify(ActivityBase.ActivityBaseListener listener) {
        setContainerContent(interceptLayout, orderContentView);
        topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        setSoftInputModeResize();
        // The callback runs 1000 ms after the panel is hidden; a null listener is ignored.
        new Handler().postDelayed(() -> invokeCallback(listener), 1000L);
    }

    private static void invokeCallback(ActivityBase.ActivityBaseListener cb) {
        if (cb != null) {
            cb.onClose();
        }
    }

    private boolean hasActiveCrew() {
        Order order = AppPreferences.getInstance().getOrder();
        return order != null && order.getDriver() != null;
    }

    private boolean isOrderUnassigned() {
        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        return current != null && current.getCrew() == null;
    }

    private void reportOrderCancel() {
        // Nothing is logged when the state string is null or empty; otherwise the event is flushed
        // at once.
        if (orderState != null && !orderState.isEmpty()) {
            Bundle params = new Bundle();
            params.putString("order_state", orderState);
            Analytics.getInstance().logEvent("on_order_cancel", params);
            Analytics.getInstance().flush();
        }
    }

    private void collapseAndReset() {
        if (orderContentView != null) {
            orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
            orderContentView.resetView();
        }
        // Map interception is dropped and map gestures are enabled again, so the map takes touches
        // once the panel has collapsed.
        this.isInterceptedByMap = false;
        if (crewListView != null) {
            crewListView.setSelectable(false);
        }
        if (mapTouchLayer != null) {
            mapTouchLayer.setMapUserInteractionEnabled(true);
        }
        clearMapSelection();
        if (orderControlView != null) {
            orderControlView.reset();
        }
    }

    private boolean isInfoPanelVisible() {
        return topPanel != null && topPanel.isVisible();
    }

    private void showChatView() {
        if (chatView != null) {
            chatView.setVisibility(View.VISIBLE);
            chatView.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
            chatView.setCrewInfo(AppPreferences.getInstance().getCrewInfo());
            chatView.refresh();
        }
    }

    private void finishPanelTransition(boolean stayOnSelection) {
        setContainerContent(interceptLayout, orderContentView);
        // Without a driver on the order, the screen returns to auto search before the panels are
        // hidden.
        if (!hasOrderDriver()) {
            restoreAutoSearchState();
        }
        if (topPanel != null) {
            topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        if (secondaryPanel != null) {
            secondaryPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        setSoftInputModeResize();
        isInterceptedByMap = false;
        // stayOnSelection runs the cancel action and skips the expand branch, even if an animation
        // is in progress.
        if (stayOnSelection) {
            DisplayPanel.PanelCancelAction action = getCancelAction();
            if (action != null) action.run();
        } else if (isAnimationRunning) {
            if (orderContentView != null) {
                orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
                LayoutUtils.setTopMargin(interceptLayout, calculateSheetOffset());
                if (!AppPreferences.getInstance().isEditAllowed() && isCancelableState()) {
                    orderContentView.showCrewList();
                } else {
                    // The sheet counts as full only at the BOTTOM position; details are expanded
                    // only then, but bottom mode is set either way.
                    boolean isFull = animationHelper.getPosition() == BottomSheetController.Position.BOTTOM;
                    if (isFull) {
                        orderContentView.expandDetails();
                    }
                    orderContentView.setBottomMode(isFull);
                    reportOrderEditOpen();
                }
                orderContentView.applyPendingChanges();
            }
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(1f);
            }
            // Cleared last, so this branch runs once per animation.
            isAnimationRunning = false;
        }
    }

    private void reportOrderEditOpen() {
        Analytics.getInstance().logEvent("on_order_edit_open", new Bundle());
    }

    private void reportPenaltyShow() {
        Analytics.getInstance().logEvent("on_penalty_dialog_show", new Bundle());
    }

    private void showPenaltyDialog(CrewState action) {
        if (penaltyDialog == null) {
            SelectCrewActivity self = this;
            penaltyDialog = new PenaltyDialog();
            // The action is captured only when the dialog is first created, so later calls with a
            // different state still run the first one.
            penaltyDialog.setAction(() -> self.onOrderStateChanged(action));
        }
        if (!penaltyDialog.isShowing() && !penaltyDialog.isAdded()) {
            penaltyDialog.show(getSupportFragmentManager(), null, this);
        }
    }

    private void refreshOnResume() {
        // Set before any of the refresh work, so the steps below run with the flag already true.
        isFinishing = true;
        if (isAutoSelecting) {
            Analytics.getInstance().send();
            onAutoSelectionFinished();
            isAutoSelecting = false;
        }
        if (orderContentView != null) {
            orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
            orderContentView.refresh();
        }
        if (orderControlView != null) {
            boolean available = AppPreferences.getInstance().isCrewAvailable();
            CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            long orderId = 0L;
            if (currentOrder != null) orderId = currentOrder.getId();
            // Same split as in updateCrewAvailability: an existing order polls for its crew, while
            // a new one creates a manual order after availability is updated.
            if (orderId != 0L) {
                replaceMode(CrewState.CHECKING_CREW_AVAILABILITY_FOR_EXISTING_ORDER);
                if (currentOrder.getState() != null
                        && !currentOrder.getState().equals("crew_assigned")
                        && !currentOrder.getState().equals("moving_to_source_address")
                        && !currentOrder.getState().equals("crew_at_place")
                        && !currentOrder.getState().equals("in_queue")) {
                    orderControlView.updateAvailability(hasStatusChanged(), available);
                }
                if (AppPreferences.getInstance().getOrder() != null) {
                    AppPreferences.getInstance().getOrder().setWaiting(false);
                }
                startCrewPolling();
            } else {
                replaceMode(CrewState.CHECKING_CREW_AVAILABILITY);
                orderControlView.updateAvailability(hasStatusChanged(), available);
                if (AppPreferences.getInstance().getOrder() != null) {
                    AppPreferences.getInstance().getOrder().setWaiting(false);
                }
                createManualOrder();
            }
            showDepartureWithCrews();
            addToContainer(R.id.select_crew_activity_bottom_container, orderControlView);
        }
        if (mapView != null) {
            mapView.refresh();
        }
    }

    private void maximizeBottomContainer() {
        setContainerContent(bottomContainer, chatView);
        SelectCrewActivity self = this;
        // The chat becomes visible 300 ms after it is placed in the container, not in the same
        // frame.
        chatView.postDelayed(self::showChatView, 300L);
        bottomContainer.setClickable(false);
        bottomContainer.setFocusable(false);
        // The drawer is locked closed while the chat fills the screen, and the flag is kept in
        // step with the lock.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerEnabled = false;
        orderContentView.setAnimatingContainerState(ContainerState.MAXIMIZED);
        // The current params are saved before being replaced with MATCH_PARENT in both directions
        // (-1, -1), so the previous size can be restored later.
        savedLayoutParams = bottomContainer.getLayoutParams();
        bottomContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    private void animateContainerState() {
        SelectCrewActivity self = this;
        animationHelper.animateTransition(buildTouchState(null), self::updateContainerState);
    }

    private void notifyPendingListener() {
        // The static reference is shared by every instance and is cleared only after the listener
        // has actually been notified, so onClose fires at most once per start; if the listener was
        // already collected, the reference stays set until the next startWithCallbacks replaces
        // it.
        WeakReference<ActivityBase.ActivityBaseListener> ref = pendingDialogRef;
        if (ref != null) {
            ActivityBase.ActivityBaseListener listener = ref.get();
            if (listener != null) {
                listener.onClose();
                pendingDialogRef.clear();
            }
        }
    }

}
