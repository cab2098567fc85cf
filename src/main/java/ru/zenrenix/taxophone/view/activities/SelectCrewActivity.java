package ru.zenrenix.taxophone.view.activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import crews.CrewManager;

import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.CrewDialog;
import app.dialogs.CrewSelectListener;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import dialogs.PriceDialog;
import app.dialogs.UnableToCancelOrderDialog;
import dialogs.WaitingDialog;

import invites.FamilyInviteSettings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import location.GpsSettings;

import logging.LoggingProvider;

import mainthread.MainScheduler;

import modes.OrderMode;

import orders.CurrentOrder;

import push.PushProvider;

import reactive.RxSingle;
import reactive.RxSource;

import app.requirements.RequirementsManager;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.utils.BitmapUtils;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.utils.animation_utils.VisibilityUtils;
import ru.zenrenix.taxophone.utils.animation_utils.complex.orders.ComplexAnimatorController;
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

import schedulers.IoScheduler;

import selection.SelectionListener;

import sequencing.AnimationQueueRunner;
import sequencing.AnimationStep;

import services.AppServices;

import states.ContainerState;
import states.CrewState;
import states.MarkersType;

import storage.AppPreferences;

import subscriptions.SubscriptionGroup;
import subscriptions.SubscriptionHandle;

import touch.TouchTarget;

/**
 * Screen that tracks the current order from crew search to trip end, driving the map, the order
 * panels and the order dialogs. It implements the listener interfaces of its child views and
 * dialogs, so they report straight back here.
 */
public class SelectCrewActivity extends NumberLabelActivity implements
        CrewListFragment.CrewListFragmentListener,
        OrderContentView.OrderContentListener,
        MapView.MapViewListener,
        MapViewTouchableLayer.MapTouchListener,
        OrderControlView.OrderControlListener,
        DisplayPanel.DisplayPanelListener,
        CrewPanel.CrewPanelListener,
        CrewPanel.CrewPanelCallback,
        CardAuthDialog.CrewDialogListener,
        UnableToCancelOrderDialog.Listener,
        OrderDialogs.OrderDialogsListener,
        BlacklistWarningDialog.Listener,
        MapStateListener.ProgressDialogListener,
        ClientNotRegisteredDialog.Listener,
        ChatView.ChatViewListener,
        FinishPanel.FinishPanelListener,
        SelectionListener,
        CrewSelectListener.DialogCallback,
        OrderCostChangedDialog.Listener,
        OrderCostFailDialog.OrderCostFailListener {

    /**
     * Whether crews can be chosen. UNKNOWN means not yet resolved; resolveCrewsChoice replaces it
     * once and then keeps the result.
     */
    @Keep
    private enum CrewsChoice {
        AVAILABLE,
        UNAVAILABLE,
        UNKNOWN
    }

    /**
     * Static fields outlive any single instance of this screen. The listener references are weak,
     * so they do not keep a closed screen or dialog alive.
     */
    private static boolean crewMapAnimating;
    private static WeakReference<ActivityBase.ActivityBaseListener> listenerRef;
    private static WeakReference<ActivityBase.ActivityBaseListener> pendingDialogRef;

    private PinView pinView;
    private boolean isAutoSelecting;
    private View selectButton;
    private boolean isCrewListReady;
    private TabLayout tabLayout;
    private ViewGroup topContainer;
    private View hintBackgroundView;
    private boolean isBackLocked;
    private TextView hintTitleView;
    private TextView hintMessageView;
    private boolean isBottomLocked;
    private TextView hintButtonView;
    private OrderMode orderMode;
    private boolean isDialogShown;
    private ViewGroup.LayoutParams savedLayoutParams;
    private boolean isPaused;
    private boolean isClientUnregistered;
    private boolean isLoading;
    private Snackbar cancelSnackbar;
    private int mapHeight;
    private Snackbar errorSnackbar;
    private int orderContentHeight;
    private boolean isCrewViewsShown;
    private SubscriptionHandle delayedCheckSubscription;
    private boolean isOrderHintShown;
    private SubscriptionHandle orderTimerSubscription;
    private boolean isHintScheduled;
    private SubscriptionHandle orderSubscription;
    private boolean needsMapRefresh;
    private SubscriptionHandle activeOrderTracker;
    private boolean isExpandPending;
    private boolean isBackPressEnabled;
    private boolean isUnregisteredDialogShown;
    private int controlsHeight;
    private SubscriptionHandle countdownSubscription;
    private int bottomContainerHeight;
    private boolean isMapTouchEnabled;
    private boolean layoutListenersAdded;
    private boolean isAnimationRunning;
    private boolean crewAccepted;
    private boolean isChatVisible;
    private boolean isOrderShown;
    private boolean hadActiveOrder;
    private boolean firstOrderLoad;
    private CrewDialog crewDialog;
    private float accelerationThreshold;
    private PriceDialog priceDialog;
    private CrewState crewState;
    private CrewState previousOrderState;
    private WaitingDialog waitingDialog;
    private boolean isOrderContentShown;
    private MarkersType markersDisplayType;
    private boolean isCrewListShown;
    private boolean isFirstStateChange;
    private Handler uiHandler;
    private ViewGroup mainContainer;
    private Runnable crewRunnable;
    private ViewGroup mapContainer;
    private Handler delayHandler;
    private InterceptableFrameLayout interceptLayout;
    private Runnable pendingAction;
    private ViewGroup bottomContainer;
    private boolean isMapReady;
    private OrderContentView orderContentView;
    private boolean isRouteBuilt;
    private CrewListFragment crewListView;
    private boolean isAutoCrewDisabled;
    private OrderControlView orderControlView;
    private boolean isAbortDialogShown;
    private DisplayPanel topPanel;
    private boolean isOrderRestored;
    private CrewPanel secondaryPanel;
    private String lastOrderState;
    private ChatView chatView;
    private FinishPanel finishPanel;
    private DragGesture.SlideDirection animationListener;
    private MapView mapView;
    private DragGesture mapOverlayView;
    private MapViewTouchableLayer mapTouchLayer;
    private boolean isBottomHidden;
    private View placeholderView;
    private BottomSheetController animationHelper;
    private View ordersButton;
    private ComplexAnimatorController animatorController;
    private TextView ordersCountText;
    private AnimationQueueRunner animationQueueRunner;
    private Vibrator vibrator;
    private float chatStartY;
    private FooterButtonView footerButton;
    private float chatSlideOffset;
    private final SubscriptionGroup subscriptions = new SubscriptionGroup();
    private final SubscriptionGroup dialogSubscriptions = new SubscriptionGroup();
    private boolean isSearchActive = true;
    private boolean isChatOpened = false;
    private boolean isRouteShown = false;
    private boolean isFirstShow = true;
    private CrewsChoice crewsChoice = CrewsChoice.UNKNOWN;
    private boolean isCrewsAvailable = true;

    /**
     * Does nothing while no current order is stored; both settings are keyed by that order's id.
     */
    private void syncAppSettings() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null) {
            AppServices.getInstance().updateCrewSettings(order.getId());
            AppServices.getInstance().updateMapSettings(order.getId());
        }
    }

    /**
     * The hint views are hidden on every call while isHintScheduled is set. The flag is cleared
     * only together with the handler and the pending action, so if either of them is null the flag
     * stays set.
     */
    private void hideScheduledHint() {
        if (isHintScheduled) {
            VisibilityUtils.setVisibleAnimated(hintBackgroundView, false, null);
            VisibilityUtils.setVisibleAnimated(hintTitleView, false, null);
            VisibilityUtils.setVisibleAnimated(hintMessageView, false, null);
            VisibilityUtils.setVisibleAnimated(hintButtonView, false, null);
            if (delayHandler != null && pendingAction != null) {
                delayHandler.removeCallbacks(pendingAction);
                delayHandler = null;
                pendingAction = null;
                isHintScheduled = false;
            }
        }
    }

    /**
     * Alpha is put back to 1 so that a view faded out earlier is not still transparent the next
     * time it is made visible.
     */
    private void hideOrderContent() {
        if (orderContentView != null) {
            orderContentView.setVisibility(View.GONE);
            orderContentView.setAlpha(1f);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (orderControlView != null) {
            orderControlView.setAlpha(1f);
        }
    }

    private void showMapRoute() {
        needsMapRefresh = true;
        if (mapView != null) {
            mapView.showRoute();
            mapView.zoomToRoute();
        }
    }

    /**
     * The error message is read as a numeric code. A message that is not a number is logged as a
     * NumberFormatException, and the original error is logged in every case, including code 104.
     */
    private void onOrderLoadError(Throwable error) throws Exception {
        if (error.getMessage() != null && !error.getMessage().isEmpty()) {
            try {
                // Error code 104 closes the order screen
                if (Integer.parseInt(error.getMessage()) == 104) {
                    clearOrder();
                    closeOrderScreen();
                }
            } catch (NumberFormatException e) {
                LoggingProvider.getInstance().logError(e);
            }
        }
        LoggingProvider.getInstance().logError(error);
    }

    private void stopOrderUpdates() {
        stopOrderTimers();
        stopHintTimer();
        hideOrderViews();
    }

    /**
     * Reloads the order only when an id is stored (not -1), an order exists, the screen is active
     * and the stored copy is out of date. Otherwise the stored id, possibly -1, is emitted as is.
     */
    private RxSingle<Long> loadOrderId() {
        AppPreferences preferences = AppPreferences.getInstance();
        long orderId = preferences.getOrderId();
        if (orderId != -1L && preferences.hasOrder() && isScreenActive() && !preferences.isOrderUpToDate()) {
            return preferences.loadOrder(orderId).toSingle();
        }
        return RxSingle.just(orderId);
    }

    /**
     * Leaves the icon unchanged while there is no order.
     */
    private void updateChatIcon(boolean hasUnreadMessages) {
        if (AppPreferences.getInstance().hasOrder()) {
            Drawable icon = BitmapUtils.getDrawable(R.drawable.ic_chat_without_counter);
            Drawable activeIcon = BitmapUtils.getDrawable(R.drawable.ic_chat_with_counter);

            if (getUnreadMessageCount(hasUnreadMessages) > 0) {
                if (orderControlView != null) {
                    orderControlView.setChatIcon(activeIcon);
                }
            } else {
                if (orderControlView != null) {
                    orderControlView.setChatIcon(icon);
                }
            }
        }
    }

    private void dismissDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * The hint state in preferences is reset only when the order hint was actually shown.
     */
    private void hideOrderViews() {
        if (isOrderHintShown) {
            AppPreferences.getInstance().resetHintState();
            VisibilityUtils.setVisibleAnimated(hintBackgroundView, false, null);
            VisibilityUtils.setVisibleAnimated(hintTitleView, false, null);
            VisibilityUtils.setVisibleAnimated(hintMessageView, false, null);
            VisibilityUtils.setVisibleAnimated(hintButtonView, false, null);
        }
    }

    private void clearBottomContainer() {
        if (bottomContainer != null) {
            bottomContainer.removeAllViews();
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onCrewsLoaded(List list) throws Exception {
        if (orderContentView != null) {
            orderContentView.refresh();
        }
    }

    /**
     * The route is redrawn only after showMapRoute has set needsMapRefresh and while the chat
     * panel is hidden, so the zoom does not move the map under an open chat.
     */
    private void onCrewsUpdated(List list) throws Exception {
        GpsSettings.getInstance().setUpdated(true);
        if (mapView != null) {
            if (chatView != null && chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && needsMapRefresh) {
                mapView.showRoute();
                mapView.zoomToRoute();
            }
        }
    }

    /**
     * The resource must be a GradientDrawable, or the cast throws.
     */
    private void updateRequirementsBadge() {
        GradientDrawable background = (GradientDrawable) ResourcesCompat
                .getDrawable(getResources(), R.drawable.requirements_count_background, null);

        if (background != null) {
            background.setColor(ContextCompat.getColor(this, R.color.accent));
            ordersCountText.setBackground(background);
            ordersCountText.postInvalidate();
        }
    }

    /**
     * Availability is checked only while the choice is UNKNOWN, so later changes in CrewManager do
     * not change it. Constraints are reset on every call while the choice is UNAVAILABLE.
     */
    private void resolveCrewsChoice() {
        if (crewsChoice == CrewsChoice.UNKNOWN) {
            CrewManager crewManager = CrewManager.getInstance();
            crewsChoice = crewManager.isAvailable() && crewManager.hasCrews()
                    ? CrewsChoice.AVAILABLE
                    : CrewsChoice.UNAVAILABLE;
        }

        if (crewsChoice == CrewsChoice.UNAVAILABLE) {
            resetConstraints();
        }
    }

    private void dismissTransientUi() {
        dismissDialog();
        // Releasing is guarded so a group that is already released is not released again.
        if (!dialogSubscriptions.isReleased()) {
            dialogSubscriptions.release();
        }
        if (cancelSnackbar != null) cancelSnackbar.dismiss();
        if (errorSnackbar != null) errorSnackbar.dismiss();
    }

    private void hideCrewViews() {
        if (isCrewViewsShown) {
            VisibilityUtils.setVisibleAnimated(hintBackgroundView, false, null);
            VisibilityUtils.setVisibleAnimated(hintTitleView, false, null);
            VisibilityUtils.setVisibleAnimated(hintMessageView, false, null);
            VisibilityUtils.setVisibleAnimated(hintButtonView, false, null);
            cancelCountdown();
        }
    }

    private void layoutBottomBlocks() {
        swapContainers(bottomContainer, orderControlView);
    }

    private void onPreliminaryInfoLoaded(OrderPreliminaryInfo info) throws Exception {
        if (orderContentView != null && orderContentView.isTextInfoVisible()) {
            orderContentView.setTextInfoVisible(false);
            orderContentView.updateTextInfo();
        }
    }

    private void expandOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        animateExpand(interceptLayout, topPanel);
        setInputAdjustPan();
    }

    /**
     * Stored crew, departure, route and cost are cleared, and the order subscription disposed,
     * before FinishOrderActivity starts, so nothing from this order is left behind. The calls
     * after finish() still run, because finish() only schedules the close.
     */
    private void completeOrder() {
        hideCrewViews();
        AppPreferences.getInstance().clearCrew();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().clearDeparture();
        AppPreferences.getInstance().clearRoute();
        AppPreferences.getInstance().clearCost();
        disposeOrderSubscription();

        if (orderContentView != null) {
            orderContentView.setOrderState(null);
        }

        AppServices.getInstance().reset();
        FinishOrderActivity.start(this);
        resetOrderAndFinish();
        finish();
        hideOrderViews();
    }

    /**
     * Fires once after 5 seconds. The timer runs on the io scheduler and the callback on the main
     * thread. Adding it to subscriptions cancels it when that group is released.
     */
    private void scheduleDelayedCheck() {
        delayedCheckSubscription = RxSource.timer(5L, TimeUnit.SECONDS)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.main())
                .subscribe(() -> onDelayedCheck());
        subscriptions.add(delayedCheckSubscription);
    }

    /**
     * The flag is set even when the views are missing and no listener is added. Each listener
     * removes itself after its first layout pass. The bottom padding is applied only once both
     * heights are known, so whichever listener runs second sets it.
     */
    private void observeLayoutForPadding() {
        layoutListenersAdded = true;

        if (mapView != null && orderControlView != null && orderContentView != null) {
            ViewTreeObserver controlsObserver = interceptLayout.getViewTreeObserver();

            if (controlsObserver.isAlive()) {
                controlsObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        interceptLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural
                        // height when it has not been laid out yet.
                        if (interceptLayout.getMeasuredHeight() == 0) {
                            interceptLayout.measure(0, 0);
                        }

                        controlsHeight = interceptLayout.getMeasuredHeight();

                        if (controlsHeight > 0 && bottomContainerHeight > 0 && mapView != null && isNoPanelVisible()) {
                            mapView.setBottomPadding(calculateBottomHeight());
                        }
                    }
                });
            }

            ViewTreeObserver bottomObserver = bottomContainer.getViewTreeObserver();

            if (bottomObserver.isAlive()) {
                bottomObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // A zero height is ignored, so bottomContainerHeight keeps its previous
                        // value and padding is not applied from an unmeasured container.
                        if (bottomContainer.getMeasuredHeight() != 0) {
                            bottomContainerHeight = bottomContainer.getMeasuredHeight();

                            if (controlsHeight > 0 && bottomContainerHeight > 0 && mapView != null && isNoPanelVisible()) {
                                mapView.setBottomPadding(calculateBottomHeight());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * While another animation is running the controls queue is empty, so only the collapse steps
     * play.
     */
    private void collapseOrderPanel(TouchTarget target, AnimationCallbacks.OnEndListener listener) {
        Queue queue;

        if (isAnimationRunning) {
            queue = animatorController.emptyQueue();
        } else {
            queue = animatorController.buildControlsQueue(target, false, () -> hideOverlayView());
        }

        Queue<AnimationStep> collapseQueue = animatorController.buildQueue(
                target, ComplexAnimatorController.Animation.ACCELERATE_COLLAPSE,
                () -> showMainViews(), () -> hidePanelView());

        animationQueueRunner.play(collapseQueue, queue, listener);
    }

    private void hideFooterViews() {
        footerView.setVisibility(View.GONE);
        ordersButton.setVisibility(View.GONE);
    }

    private void showPlaceholder() {
        placeholderView.setVisibility(View.VISIBLE);
        placeholderView.setAlpha(1.0f);
    }

    private void onPreliminaryInfoError(Throwable error) throws Exception {
        LoggingProvider.getInstance().logError(error);

        if (orderContentView != null) {
            orderContentView.setTextInfoVisible(false);
        }
    }

    private void reExpandOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        animateExpand(interceptLayout, topPanel);
        setInputAdjustPan();
    }

    /**
     * A push or crew-map animation for an open order, with the chat not shown and the screen
     * active, clears the pushes and only resizes the layout. In every other case a visible chat
     * panel is hidden.
     */
    private void updateChatVisibility() {
        if ((crewMapAnimating || PushProvider.getInstance().isActive())
                && AppPreferences.getInstance().hasOrder()) {
            if (chatView != null
                    && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && isScreenActive()) {
                PushProvider.getInstance().clear(null);
                refreshLayoutSizes();
                return;
            }
        }

        if (chatView != null && chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hideChatPanel();
        }
    }

    /**
     * Both flags are set before the dialog is shown, so a repeated call in the meantime opens no
     * second dialog.
     */
    private void showUnregisteredDialog() {
        if (!isClientUnregistered) {
            isUnregisteredDialogShown = true;
            AppPreferences.getInstance().setUnregisteredShown(true);
            CrewSelectListener.DialogArgs args = getAccelerationStatus();
            CrewSelectListener dialog = new CrewSelectListener(args);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "CLIENT_NOT_REGISTERED_DIALOG_TAG");
        }
    }

    /**
     * The first state change hides the top panel and the controls once. Unknown state strings
     * change nothing.
     */
    private void onOrderStateChanged(CurrentOrder order) {
        if (isFirstStateChange) {
            isFirstStateChange = false;
            topPanel.hidePanel();
            orderControlView.hideControls();
        }

        if (order != null && order.getState() != null) {
            switch (order.getState()) {
                case "moving_to_source_address":
                    replaceMode(CrewState.MOVING_TO_SOURCE_ADDRESS);
                    handleOrderState();
                    break;
                // Terminal and one-time states are guarded against the current mode, so a repeated
                // update does not run handleOrderState again. The other states run it on every
                // update. crewState must be non-null here.
                case "aborted":
                    if (!crewState.equals(CrewState.ORDER_ABORTED)) {
                        replaceMode(CrewState.ORDER_ABORTED);
                        handleOrderState();
                    }
                    break;
                case "finished":
                    if (!crewState.equals(CrewState.TRIP_COMPLETED)) {
                        replaceMode(CrewState.TRIP_COMPLETED);
                        handleOrderState();
                    }
                    break;
                case "calc_completed":
                    if (!crewState.equals(CrewState.ORDER_CALCULATION_COMPLETED)) {
                        replaceMode(CrewState.ORDER_CALCULATION_COMPLETED);
                        handleOrderState();
                    }
                    break;
                case "crew_assigned":
                    replaceMode(CrewState.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
                    handleOrderState();
                    break;
                case "crew_at_place":
                    replaceMode(CrewState.CREW_ARRIVED_TO_DEPARTURE_ADDRESS);
                    handleOrderState();
                    break;
                case "in_queue":
                    replaceMode(CrewState.IN_QUEUE);
                    handleOrderState();
                    break;
                // A return to "new" drops any earlier acceptance by a crew.
                case "new":
                    replaceMode(CrewState.NEW);
                    crewAccepted = false;
                    handleOrderState();
                    break;
                case "client_inside":
                    replaceMode(CrewState.CREW_IS_ON_THE_WAY);
                    handleOrderState();
                    break;
                // Falls back to NEW when the crew-available flow does not apply.
                case "waiting_confirm":
                    replaceMode(isCrewAvailableState() ? CrewState.CREW_AVAILABLE : CrewState.NEW);
                    handleOrderState();
                    break;
                case "pay_type_defined":
                    if (!crewState.equals(CrewState.PAY_TYPE_DEFINED)) {
                        replaceMode(CrewState.PAY_TYPE_DEFINED);
                        handleOrderState();
                    }
                    break;
                case "waiting_hold":
                    replaceMode(CrewState.ORDER_STATE_WAITING_HOLD);
                    handleOrderState();
                    break;
                case "driver_refused":
                    replaceMode(isCrewAvailableState() ? CrewState.CREW_UNAVAILABLE : CrewState.NEW);
                    handleOrderState();
                    break;
                default:
                    break;
            }

            crewState.name();
            LoggingProvider.getInstance().logDebug(getClass(), crewState.name());
        }
    }

    /**
     * Nothing plays while the bottom container is GONE, and the listener is then not called.
     */
    private void collapseBottomBlock(TouchTarget target, AnimationCallbacks.OnEndListener listener) {
        if (bottomContainer.getVisibility() != View.GONE) {
            Queue<AnimationStep> queue = animatorController.emptyQueue();
            Queue<AnimationStep> collapseQueue = animatorController.buildQueue(
                    target, ComplexAnimatorController.Animation.COLLAPSE_BOTTOM_BLOCK);
            animationQueueRunner.play(collapseQueue, queue, listener);
        }
    }

    private void hideAllPanels() {
        bottomContainer.setVisibility(View.GONE);
        interceptLayout.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    private void showSecondaryPanel() {
        if (secondaryPanel != null) {
            secondaryPanel.setVisibility(View.VISIBLE);
            secondaryPanel.setAlpha(1f);
        }
    }

    private void resetOrderControls() {
        orderControlView.resetControls();
        hidePlaceholder();
    }

    private void showTextInfo() {
        orderContentView.getTextInfoView().setVisibility(View.VISIBLE);
        orderContentView.getTextInfoView().setAlpha(1f);
    }

    /**
     * Not cancelable, so the dialog closes only through its own buttons and the listener.
     */
    private void showLaunchTypeDialog() {
        UnableToCancelOrderDialog dialog = new UnableToCancelOrderDialog();
        dialog.setListener(this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "LAUNCH_TYPE_DIALOG_TAG");
    }

    /**
     * An order waiting in the queue counts as one even when the count is zero. Pending family
     * invites are added, for example count 0, in queue and 2 invites gives a label of 3. The
     * button is hidden when there is no active order or the total is 0.
     */
    private void updateFooterCount(int updatedCount) {
        if (updatedCount <= 0 && AppPreferences.getInstance().isInQueue()) {
            updatedCount = 1;
        }
        boolean showsOrders = hasActiveOrder();
        if (showsOrders) {
            int totalCount = (hasInviteSettings()
                    ? FamilyInviteSettings.getSettings().getInviteCount()
                    : 0) + updatedCount;
            ordersButton.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
            setNumberLabel(totalCount, ordersCountText);
        } else {
            ordersButton.setVisibility(View.GONE);
        }
    }
}
