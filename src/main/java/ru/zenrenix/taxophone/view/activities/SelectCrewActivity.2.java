package ru.zenrenix.taxophone.view.activities;

import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;

import buttons.ButtonsState;

import crewdata.Crew;

import crews.CrewManager;

import drararex.CrewTypeSelection;

import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.ConfirmationDialog;
import app.dialogs.CrewSelectListener;
import dialogs.InsufficientFundsDialog;
import dialogs.InsufficientFundsRefillDialog;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.ThreeButtonDialog;
import app.dialogs.UnableToCancelOrderDialog;

import dimensions.DimensionConverter;

import qk.DialogFragmentBase;

import java.lang.ref.WeakReference;
import java.util.Queue;

import logging.LoggingProvider;

import mapproviders.MapViewFactory;

import modes.OrderMode;

import orders.CurrentOrder;
import orders.OrderWorkCopy;

import preferences.AppPreferences;

import push.PushProvider;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderSnapshot;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentInfo;
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;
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

import settings.GpsSettings;

import states.AddressType;
import states.ContainerState;
import states.MarkersType;
import states.OrderState;

import touch.TouchTarget;

import transitions.StateTransitionController;
import transitions.Transition;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener, OrderContentView.ContentListener,
        MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener, OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener,
        CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback, CardAuthDialog.CrewDialogListener, UnableToCancelOrderDialog.Listener,
        OrderDialogs.OrderDialogsListener, BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener,
        ChatView.ChatViewListener, FinishPanel.FinishPanelListener, SelectionListener, CrewSelectListener.DialogCallback,
        OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener {

    /**
     * Filled by subscribeCrewUpdates; each subscription is added here right after it is created.
     */
    private final i8.a_2 disposables = new i8.a_2();

    /**
     * Static, so it outlives any one instance of this activity; the weak reference keeps it from
     * holding the listener alive.
     */
    private static WeakReference<ActivityBase.ActivityBaseListener> activityBaseListener;
    // region views
    private InterceptableFrameLayout interceptLayout;
    private CrewListFragment crewListView;
    private OrderContentView orderContentView;
    private DisplayPanel topPanel;
    private CrewPanel secondaryPanel;
    private OrderControlView orderControlView;
    private MapView mapView;
    private MapViewTouchableLayer mapTouchLayer;
    private FinishPanel finishPanel;
    private View currentLocationButton;
    private ViewGroup bottomContainer;
    private FooterButtonView footerButton;
    private ChatView chatView;
    private View overlayView;
    private View ordersButton;
    private TextView ordersCountText;
    private ViewGroup mainContainer;
    private PinView pinView;
    // endregion

    // region utils
    private Vibrator vibrator;

    private MarkersType markersDisplayType;

    // endregion

    // region state
    private OrderMode orderMode;

    private boolean orderUpdating;
    private boolean isCollapsing = false;
    private boolean orderWasUpdated;
    private boolean orderStateRefreshNeeded;
    private boolean doneButtonClicked;

    private boolean orderUpdateSucceeded;
    private String currentOperationId;
    // endregion

    // region animators
    private ComplexAnimatorController animatorController;
    private StateTransitionController animationQueueRunner;
    private BottomSheetController animationHelper;
    private Runnable pendingAction;
    // endregion

    private void runOrderAnimation(TouchTarget touchTarget, AnimationCallbacks.AnimationCallback onFinish) {
        // Swipe transitions are only needed while the content panel is between states. Once it has
        // settled fully expanded or fully collapsed, an empty queue is run beside the collapse
        // animation.
        Queue<Transition> processQueue;
        if (orderContentView.isExpandedState() || orderContentView.isCollapsedState()) {
            processQueue = animatorController.buildEmptyQueue();
        } else {
            processQueue = animatorController.buildSwipeQueue(touchTarget, false, this::clearPendingDialog);
        }
        // Both queues are handed to one runner together with onFinish, so onFinish follows the
        // pair rather than either queue alone.
        Queue<Transition> accelerateQueue = animatorController.buildAnimationQueue(touchTarget, ComplexAnimatorController.Animation.ACCELERATE_COLLAPSE,
                this::showMainPanels, this::hideAddressPanel);
        animationQueueRunner.runQueues(accelerateQueue, processQueue, onFinish);
    }

    private void initAccelerationView() {
        topPanel = new DisplayPanel(this);
        topPanel.setAccelerationCompletedListener(this);
    }

    private void hideOrderViews() {
        if (orderContentView != null) {
            orderContentView.setVisibility(View.GONE);
            // Alpha is reset to 1 while the view is hidden, so the next time it is shown it does
            // not stay transparent after an earlier fade.
            orderContentView.setAlpha(1.0f);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (orderControlView != null) {
            orderControlView.setAlpha(1.0f);
        }
    }

    private void onCancelError(Throwable cancelError) {
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(cancelError);
    }

    private void expandOrderPanel2() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        orderContentView.finishExpansion();
        isCollapsing = false;
        // While expanded the map takes gestures and the crew list does not scroll.
        // collapseOrderPanel turns map interaction off again.
        mapTouchLayer.setMapUserInteractionEnabled(true);
        crewListView.setScrollEnabled(false);
    }

    private void showOverlay() {
        // The overlay becomes visible at alpha 0, so it starts transparent and only shows once its
        // alpha is raised.
        overlayView.setAlpha(0.0f);
        overlayView.setVisibility(View.VISIBLE);
    }

    private void showCrewDeclinedDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.dialog_alert_title));
        infoDialog.setMessage(getString(R.string.order_state_crew_declined));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    private void collapseOrderPanel(AnimationCallbacks.AnimationCallback callback) {
        // Returns when the view is missing or already collapsed. The callback is then never run,
        // so callers must not wait on it in that case.
        if (orderContentView == null || orderContentView.getAnimatingState() == ContainerState.COLLAPSED) {
            return;
        }
        footerButton.setVisibility(View.GONE);
        // Map gestures stay off for the whole collapse, so touches cannot start a second
        // transition on top of it.
        mapTouchLayer.setMapUserInteractionEnabled(false);

        SelectCrewActivity activity = this;
        Queue<Transition> orderContentDispatchQueue = animatorController.buildSwipeQueue(buildTouchState(null), false, activity::hideProgressView);
        Queue<Transition> swipeHeaderQueue = animatorController.buildAnimationQueue(buildTouchState(null), ComplexAnimatorController.Animation.COLLAPSE);
        // finishWithCallback runs only after both the header queue and the content queue have
        // finished.
        animationQueueRunner.runQueues(swipeHeaderQueue, orderContentDispatchQueue, () -> activity.finishWithCallback(callback));
    }

    /**
     * Priority: a stored order to restore, then the case where crew selection is off, then
     * available crews, then auto search. The auto search branches clear the pending flag, so one
     * pending request starts at most one auto search order. When no branch applies, orderMode
     * keeps its previous value.
     */
    private void resolveOrderMode() {
        AppPreferences prefs = AppPreferences.getInstance();
        CrewManager crewManager = CrewManager.getInstance();
        OrderMode mode;
        if (prefs.hasOrderToRestore()) {
            mode = OrderMode.RESTORING_EXISTING_ORDER;
        } else if (!prefs.getOrderSettings().isCrewSelectionAllowed()) {
            if (!prefs.isAutoSearchPending()) {
                return;
            }
            prefs.setAutoSearchPending(false);
            mode = OrderMode.CREATING_AUTO_SEARCH_ORDER;
        } else if (crewManager.isAvailableCrewsEnabled() && crewManager.hasAvailableCrews()) {
            mode = OrderMode.CREATING_NEW_ORDER;
        } else {
            if (!prefs.isAutoSearchPending()) {
                return;
            }
            prefs.setAutoSearchPending(false);
            mode = OrderMode.CREATING_AUTO_SEARCH_ORDER;
        }
        orderMode = mode;
    }

    private void handleCancelState() {
        // Only auto search and availability check cancels have their own handlers; every other
        // cancel state is treated as a cancelled order.
        switch (secondaryPanel.getCancelState()) {
            case AUTO_SEARCH_CANCELED -> onAutoSearchCanceled();
            case CHECKING_CREW_AVAILABILITY_CANCELED -> onAvailabilityCheckCanceled();
            default -> onOrderCanceled();
        }
    }

    private void onPreliminaryCostReceived(Double cost) throws Exception {
        if (orderControlView != null) {
            // Progress is stopped before the cost is shown, so the spinner never overlaps the
            // price.
            orderControlView.stopProgress();
        }
        showPreliminaryCost(cost);
    }

    private void restoreExpandedState() {
        if (orderContentView != null) {
            orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        }
        if (interceptLayout != null && secondaryPanel != null) {
            // The panel is re-added only when both views exist, but onPanelRestored is still
            // called either way.
            addPanel(interceptLayout, secondaryPanel);
        }
        onPanelRestored();
    }

    private void showDiscountedPrice(double cost, String withoutDiscountPrice, String prefix) {
        footerButton.setTextWithTitle(prefix + formatCost(cost), R.string.fragment_referral_code_checked_button,
                FooterButtonView.TextMode.DOUBLE_WORD);
        footerButton.setWithoutDiscountPrice(withoutDiscountPrice);
    }

    private void showInsufficientFundsDialog() {
        DialogFragmentBase dialog;
        FragmentManager fragmentManager;
        String tag;
        // Both variants are non-cancelable, so the user has to pick an action. The distinct tags
        // keep the two dialogs apart in the fragment manager.
        if (canRefillFunds()) {
            InsufficientFundsRefillDialog refillDialog = new InsufficientFundsRefillDialog();
            dialog = refillDialog;
            dialog.setCancelable(false);
            refillDialog.setListener(new InsufficientFundsRefillDialog.Listener() {
                @Override
                public void onRefill() {
                    // Updates stop and the stored insufficient funds order is cleared before
                    // leaving, so this screen does not react to the order after it is finished.
                    SelectCrewActivity.this.stopOrderUpdates();
                    AppPreferences.getInstance().setInsufficientFundsOrder(null);
                    SelectCrewActivity activity = SelectCrewActivity.this;
                    FundsFillingActivity.start(activity, () -> activity.onFundsFilled());
                    SelectCrewActivity.this.finish();
                }

                @Override
                public void onDecline() {
                    SelectCrewActivity.this.stopOrderUpdates();
                    AppPreferences.getInstance().setInsufficientFundsOrder(null);
                    // The shared buttons state is reset only when it is visible, and the user
                    // returns to MainActivity.
                    if (ButtonsState.getInstance().isVisible()) {
                        ButtonsState.getInstance().setVisible(false);
                        ButtonsState.getInstance().reset();
                    }
                    MainActivity.start(SelectCrewActivity.this);
                    SelectCrewActivity.this.finish();
                }
            });
            fragmentManager = getSupportFragmentManager();
            tag = "INSUFFICIENT_FUNDS_REFILL_DIALOG_TAG";
        } else {
            InsufficientFundsDialog fundsDialog = new InsufficientFundsDialog();
            dialog = fundsDialog;
            dialog.setCancelable(false);
            fundsDialog.setListener(this::onInsufficientFundsConfirmed);
            fragmentManager = getSupportFragmentManager();
            tag = "INSUFFICIENT_FUNDS_DIALOG_TAG";
        }
        dialog.show(fragmentManager, tag);
    }

    private void updatePinPoint(AddressType addressType, OrderWorkCopy workCopy) {
        if (workCopy != null && addressType != null) {
            // Example with 3 addresses: lastIndex is 2. Arrival with the selected index 2 gives
            // point 1, with index 1 it gives point 2. Departure always gives point 0, and other
            // address types leave the pin unchanged.
            int selectedIndex = workCopy.getSelectedAddressIndex();
            int lastIndex = workCopy.getAddressCount() - 1;
            switch (addressType) {
                case DEPARTURE:
                    pinView.setPoint(0);
                    break;
                case ARRIVAL:
                    if (selectedIndex == lastIndex) {
                        pinView.setPoint(1);
                        break;
                    }
                    pinView.setPoint(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creation needs no active crew and no crews loading. With a current order, its crew must also
     * have no phone; without one, there must be no pending order.
     */
    private boolean isOrderCreationAllowed() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        boolean blacklisted;
        if (currentOrder != null) {
            Crew crew = currentOrder.getCrew();
            boolean hasActiveCrew = CrewManager.getInstance().hasActiveCrew();
            boolean isLoading = CrewManager.getInstance().isCrewsLoading();
            blacklisted = crew != null && !TextUtils.isEmpty(crew.getPhone());
            return !hasActiveCrew && !isLoading && !blacklisted;
        } else {
            boolean isLoading = CrewManager.getInstance().hasActiveCrew();
            boolean isLoadingCrews = CrewManager.getInstance().isCrewsLoading();
            blacklisted = CrewManager.getInstance().hasPendingOrder();
            return !isLoading && !isLoadingCrews && !blacklisted;
        }
    }

    private void initAnimators() {
        // The listener is registered before animatorController is assigned below. That works
        // because the global layout callback fires on a later layout pass, after this method
        // returns. It removes itself first, so attach runs only once.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animatorController.attach(mainContainer);
            }
        });
        animatorController = new ComplexAnimatorController();
        animationQueueRunner = new StateTransitionController();
        animationHelper = new BottomSheetController();
    }

    // Completion handler that intentionally does nothing
    private static void noOpAction() throws Exception {}

    private void onCancelFailed(Throwable cancelError) throws Exception {
        if (orderControlView != null) {
            orderControlView.stopProgress();
        }
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(cancelError);
    }

    private static f8.p_2 reloadOrder(AppPreferences prefs, OrderWorkCopy workCopy) throws Exception {
        // The work copy is read again from prefs rather than taken from the workCopy argument.
        return prefs.updateOrder(prefs.getWorkCopy()).G().a0(e9.a_2.b());
    }

    private void showPriceWithSubtitle(double cost, String subtitle, String prefix) {
        // Clears any strikethrough price left from showDiscountedPrice, so a former discount is
        // not shown beside a plain price.
        footerButton.setWithoutDiscountPrice(null);
        footerButton.setTextWithSubtitle(prefix + formatCost(cost), subtitle, FooterButtonView.TextMode.DOUBLE_WORD);
    }

    private void showUnableToCancelDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.dialog_about_unable_to_cancel_order_title));
        infoDialog.setMessage(getString(R.string.dialog_about_unable_to_cancel_order_msg));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    private void prepareChatContainer() {
        int height = DimensionConverter.getChatHeight();
        ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
        // The container gets the fixed chat height before the chat receives the current order.
        layoutParams.height = height;
        bottomContainer.setLayoutParams(layoutParams);
        bottomContainer.requestLayout();
        chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
    }

    private void initMapView() {
        MapViewFactory factory = new MapViewFactory();
        // The factory may return null; all map setup below, including the padding, is then
        // skipped.
        mapView = factory.create(this, this);
        if (mapView != null) {
            addFragment(R.id.select_crew_activity_map_container, mapView);
            mapTouchLayer.setListener(this);
            mapTouchLayer.setMapUserInteractionEnabled(true);
            // Long press on the map is allowed only while GPS settings are enabled.
            boolean shouldEnableLongPress = GpsSettings.getInstance().isEnabled();
            mapTouchLayer.setLongPressable(shouldEnableLongPress);
            mapView.setShouldUseCoordinatesCorrection(true);

            if (isNoPanelVisible()) {
                int bottomPadding = getBottomPaddingValue();
                int minPadding = 100;
                // Padding under 100 px is replaced by the sheet height. Example: a padding of 40
                // becomes getSheetHeight(); a padding of 150 is kept.
                if (bottomPadding < minPadding) {
                    bottomPadding = getSheetHeight();
                }
                mapView.setBottomPadding(bottomPadding);
            }
        }
    }

    private void initChatView() {
        chatView = new ChatView(this);
        chatView.setWorkMode(ChatView.WorkMode.STATE);
        chatView.setListener(this);
    }

    private void resetPinAddress() {
        // Cleared only when the pin is in order updating mode and actually holds an address.
        if (pinView.isForUpdatingOrder() && pinView.getAddressForUpdatingOrder() != null) {
            pinView.applyAddress(null);
        }
    }

    private void finishOrderControl(OrderControlView.ActionCallback finishCallback) throws Exception {
        // With a null callback nothing happens at all, and currentOperationId is left as it was.
        if (finishCallback != null) {
            hideOrderViews2Content();
            CrewType selectedCrew = ButtonsState.getInstance().getCrewType();
            // The shared buttons become visible again only for a premium or compatible crew type.
            if (selectedCrew != null && (selectedCrew.isPremium() || selectedCrew.isCompatible())) {
                ButtonsState.getInstance().setVisible(true);
            }
            if (orderContentView != null) {
                orderContentView.resetContent();
                orderContentView.setVisibility(View.INVISIBLE);
                orderContentView.clearOrderData();
            }
            if (orderControlView != null) {
                orderControlView.setVisibility(View.INVISIBLE);
            }
            // Views are hidden and cleared before the callback runs. The cancel is reported after
            // it, and the operation id is cleared last.
            finishCallback.onAction();
            reportOrderCancel();
            currentOperationId = null;
        }
    }

    private static void ignorePreliminaryInfo(OrderPreliminaryInfo info) throws Exception {}

    private void handleCardAuthorization(PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            return;
        }
        String authType = paymentInfo.getAuthType();
        // Only two auth types are handled: "amount" opens a non-cancelable dialog, and "web_form"
        // opens a page. Any other type, or auth not required, does nothing.
        if (authType != null && !TextUtils.isEmpty(authType) && paymentInfo.isAuthRequired()) {
            if (authType.equals("amount")) {
                CardAuthDialog cardAuthDialog = new CardAuthDialog();
                cardAuthDialog.setListener(this);
                cardAuthDialog.setCancelable(false);
                cardAuthDialog.show(getSupportFragmentManager(), "CARD_AUTH_DIALOG_TAG", this);
            } else if (authType.equals("web_form") && paymentInfo.getAuthUrl() != null && !TextUtils.isEmpty(paymentInfo.getAuthUrl())) {
                // The URL is stored in AppServices before PaymentAuthActivity starts, since no URL
                // is passed to the start call.
                AppServices.getInstance().setPaymentAuthUrl(paymentInfo.getAuthUrl());
                PaymentAuthActivity.start(this);
            }
        }
    }

    private void showCreateOrderErrorDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.available_crews_status_create_order_error_title));
        infoDialog.setMessage(getString(R.string.available_crews_status_create_order_error_message));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.setPositiveListener(this::onCreateOrderErrorConfirmed);
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    private void showReferralWarning() {
        if (hasActiveOrder()) {
            showWarningMessage(getString(R.string.activity_referral_link_warning_current_order));
        }
    }

    private void setupOrderContentView() {
        orderContentView.setListener(this);
        orderContentView.init();
        updatePlaceholderType();
        setContentPanel(interceptLayout, orderContentView);
        if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            prepareRestoredOrder();
            orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
        } else if (!orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
                return;
            }
            prepareNewOrder();
            orderContentView.setOrderState(OrderState.SELECTING_AVAILABLE_CREW);
            // The overlay is shown at full opacity only when the panel is already expanded.
            if (orderContentView.getAnimatingState().equals(ContainerState.EXPANDED)) {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(1.0f);
            }
            loadAvailableCrews();
        } else {
            prepareNewOrder();
            orderContentView.setOrderState(OrderState.ORDER_AUTO_SEARCH);
        }
        orderContentView.applyState();
    }

    private void subscribeCrewUpdates() {
        SelectCrewActivity activity = this;
        // Each cancel action from push goes to onOrderControlToggle; failures only reach the error
        // log.
        i8.b_2 subscription = PushProvider.getInstance()
            .observeCancelActions()
            .a0(e9.a_2.b())
            .S(h8.a_2.a())
            .X(value -> activity.onOrderControlToggle(value), LoggingProvider.getInstance()::logError);
        disposables.a(subscription);
    }

    private void onFooterButtonClick(Runnable action, View button) {
        if (action != null) {
            action.run();
        }
        // Set even when no action was given, so any footer tap counts as done.
        doneButtonClicked = true;
    }

    private void onOrderControlError(OrderControlView.ErrorCallback errorCallback, Throwable cancelError) throws Exception {
        if (errorCallback != null) {
            errorCallback.onError(cancelError);
        }
        // The operation id is cleared whether or not an error callback was given.
        currentOperationId = null;
    }

    private void showMap() throws Exception {
        if (mapView != null) {
            mapView.setMapVisible(true);
        }
    }

    private void onPaymentError(Throwable error) {
        LoggingProvider.getInstance().logError(error);
        if (isActivityVisible()) {
            // 1 is Toast.LENGTH_LONG. The toast appears only while the activity is visible, but
            // the failed order id is recorded either way.
            Toast.makeText(this, R.string.activity_finish_order_payment_error, 1).show();
        }
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        // 0 is recorded when there is no current order.
        AppServices.getInstance().setFailedPaymentOrderId(currentOrder != null ? currentOrder.getId() : 0L);
    }

    private void showCreateOrderDataErrorDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.available_crews_status_create_order_error_title));
        infoDialog.setMessage(getString(R.string.available_crews_status_create_order_data_error_message));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.setPositiveListener(this::onCreateOrderErrorConfirmed);
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    private void vibrate() {
        if (vibrator != null && vibrator.hasVibrator()) {
            // 250 ms, skipped on devices without a vibrator.
            vibrator.vibrate(250L);
        }
    }

    private void initOrdersButton() {
        SelectCrewActivity activity = this;
        ordersButton.findViewById(R.id.orders_clickable).setOnClickListener(view -> activity.onOrdersButtonClick(view));
        setOrdersCounter(0, ordersCountText);
        refreshOrdersCount();
        ((TextView) findViewById(R.id.orders_title)).setText(R.string.orders_button_title);
    }

    private void initCurrentLocationButton() {
        SelectCrewActivity activity = this;
        currentLocationButton.findViewById(R.id.current_location_button_clickable)
                .setOnClickListener(view -> activity.onCurrentLocationClick(view));
        Drawable drawable = BitmapUtils.getTintedDrawable(R.drawable.icon_pointer_active, R.color.map_buttons_color);
        ((ImageView) findViewById(R.id.current_location_button_image)).setImageDrawable(drawable);
    }

    private void showFooterButton(Runnable action) {
        footerButton.setVisibility(View.VISIBLE);
        // The bottom container is shown and the chat refreshed only when the container was GONE,
        // so repeated calls do not reopen it.
        if (bottomContainer.getVisibility() == View.GONE) {
            showBottomContainer();
            updateChatView();
        }
        SelectCrewActivity activity = this;
        VisibilityUtils.animateVisibility(pinView, true, () -> activity.resetPinAddress());
        VisibilityUtils.animateVisibility(currentLocationButton, true, null);
        if (mapView != null) {
            mapView.onAddressPickingStarted();
        }
        // The listener is replaced on every call, so only the most recent action runs on a tap.
        footerButton.setOnClickListener(view -> activity.onFooterButtonClick(action, view));
    }

    private void resetOrderControl() {
        orderControlView.stopAction();
        onAvailabilityCheckCanceled();
    }

    private void onOrderUpdateResult(boolean clearUpdateRequest, AppPreferences prefs, OrderWorkCopy.UpdateResult result) throws Exception {
        int code = result.code;
        if (code == OrderWorkCopy.RESULT_SUCCESS) {
            AppServices.getInstance().resetTimers();
            orderUpdateSucceeded = true;
            CrewManager.getInstance().resetCrews();
            // The stored update request is cleared only on success, and only when the caller asks
            // for it.
            if (clearUpdateRequest) {
                prefs.setOrderUpdateRequest(null);
            }
            orderWasUpdated = true;
            orderStateRefreshNeeded = true;
            topPanel.resetPanel();
            topPanel.setListenOrderStateUpdate(true);
            orderContentView.refreshContent();
            // The route is redrawn only when prefs flag it as changed, and the flag is cleared
            // first so the route is redrawn once.
            if (mapView != null && prefs.isRouteChanged()) {
                prefs.clearRouteChanged();
                mapView.refreshRoute();
            }
        } else {
            if (code == OrderWorkCopy.RESULT_CONFIRMATION_REQUIRED) {
                // The server asks the user to confirm the changed order before applying it
                OrderSnapshot snapshot = AppPreferences.getInstance().getOrderSnapshot();
                showConfirmationDialog(result.message, snapshot != null && snapshot.hasPendingChanges(), true, new ConfirmationDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        OrderWorkCopy workCopy = prefs.getWorkCopy();
                        if (workCopy != null) {
                            CrewType crewType = workCopy.getCrewType();
                            CrewTypeSelection.getInstance().select(crewType);
                        }
                        SelectCrewActivity.this.updateOrderUi();
                        SelectCrewActivity.this.orderContentView.setOrderUpdatedNow(false);
                        SelectCrewActivity.this.startRefreshTimer();
                        SelectCrewActivity.this.orderContentView.setRefreshing(false);
                        SelectCrewActivity.this.orderContentView.setOrderUpdatedNow(false);
                    }

                    @Override
                    public void onCancel() {
                        // Only when the snapshot had pending changes is the work copy marked
                        // unchanged, so the discarded edits are not treated as current.
                        if (snapshot != null && snapshot.hasPendingChanges()) {
                            OrderWorkCopy workCopy = prefs.getWorkCopy();
                            if (workCopy != null) {
                                workCopy.setChanged(false);
                                SelectCrewActivity.this.onOrderChangesDiscarded();
                            }
                        }
                    }
                });
                // Returns early, so the shared refresh below is skipped and orderUpdating stays
                // set. onConfirm repeats part of that refresh itself.
                return;
            }
            // Any other failing code shows the error and then falls through to the same refresh as
            // success.
            showOrderUpdateError();
        }
        updateOrderUi();
        refreshOrderInfo();
        orderContentView.setOrderUpdatedNow(false);
        startRefreshTimer();
        orderUpdating = false;
    }
}
