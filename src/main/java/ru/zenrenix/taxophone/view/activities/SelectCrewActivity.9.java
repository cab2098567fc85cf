package ru.zenrenix.taxophone.view.activities;

import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import analytics.Analytics;
import api.ApiClient;
import crew.Crew;
import dialogs.AbortedOrderDialog;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.ClientNotRegisteredDialog;
import dialogs.CrewDialogListenerHolder;
import app.dialogs.CrewSelectListener;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;
import events.ActionEvent;
import formatting.VtmFormatter;
import qk.DialogFragmentBase;
import app.geo.ClientDataLoader;
import groups.VtmGroup;
import location.LocationProvider;
import managers.CrewManager;
import maps.LocationManager;
import models.ContainerState;
import models.CrewAvailability;
import models.CrewTab;
import models.MarkersType;
import models.OrderEvent;
import models.OrderInfo;
import modes.OrderMode;
import orders.CurrentOrder;
import orders.Order;
import orders.OrderWorkCopy;
import preferences.AppPreferences;
import app.requirements.RequirementsManager;
import selection.SelectionListener;
import services.AppServices;
import settings.GpsSettings;
import share.ShareHelper;
import state.ButtonsState;
import transitions.TouchTarget;
import vtm.VtmGroupManager;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.utils.animation_utils.VisibilityUtils;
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

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener, OrderContentView.OrderContentListener, MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener, OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener, CrewPanel.CrewPanelListener, CrewPanel.CrewPanelCallback, CrewDialogListenerHolder.CrewDialogListener, UnableToCancelOrderDialog.Listener, OrderDialogs.OrderDialogsListener, BlacklistWarningDialog.Listener, MapStateListener.ProgressDialogListener, ClientNotRegisteredDialog.Listener, ChatView.ChatListener, FinishPanel.FinishPanelListener, SelectionListener, CrewSelectListener.DialogCallback, OrderCostChangedDialog.Listener, OrderCostFailDialog.OrderCostFailListener {

    private static boolean crewMapAnimating;
    private PinView pinView;
    private boolean isLoading;
    private View currentLocationButton;
    private boolean isAwaitingCrew;
    private TabLayout tabLayout;
    private boolean isCollapsing;
    private TextView dialogMessageView;
    private boolean doneButtonClicked;
    private TextView dialogButtonView;
    private OrderMode orderMode;
    private boolean isBackLocked;
    private ViewGroup.LayoutParams savedLayoutParams;
    private boolean isAnimationRunning;
    private boolean isClientUnregistered;
    private int mapHeight;
    private Snackbar errorSnackbar;
    private int orderContentHeight;
    private boolean firstOrderLoad;
    private i8.b_2 delayedCheckDisposable;
    private boolean isBottomHidden;
    private i8.b_2 locationDisposable;
    private boolean isAutoSelecting;
    private int bottomPadding;
    private boolean interactionLocked;
    private boolean isBottomLocked;
    private boolean isPanelAnimating;
    private boolean isAbortDialogShown;
    private float savedZoom;
    private CrewAvailability crewState;
    private CrewAvailability previousOrderState;
    private MarkersType markersDisplayType;
    private boolean isOrderRestored;
    private Runnable pendingAction;
    private ViewGroup draggableContainer;
    private Handler uiHandler;
    private InterceptableFrameLayout interceptLayout;
    private ViewGroup bottomContainer;
    private OrderContentView orderContentView;
    private CrewListFragment crewListView;
    private OrderControlView orderControlView;
    private DisplayPanel topPanel;
    private CrewPanel secondaryPanel;
    private ChatView chatView;
    private FinishPanel mapModePanel;
    private DragGesture.SlideDirection animationListener;
    private MapView mapView;
    private MapViewTouchableLayer mapTouchLayer;
    private View overlayView;
    private BottomSheetController animationHelper;
    private FooterButtonView footerButton;
    private float accelerationThreshold;
    private final i8.a_2 disposables = new i8.a_2();
    /**
     * Stays true until collapseOrderSheet runs for the first time.
     */
    private boolean isFirstShow = true;
    private boolean isCrewViewsShown = false;
    private boolean isInterceptedByMap = false;
    private boolean isBackEnabled = true;
    private boolean isCrewsAvailable = true;

    private void replaceMode(CrewAvailability crewState) {
        // The old state is saved before it is overwritten, so previousOrderState always holds the
        // value from one change earlier.
        previousOrderState = this.crewState;
        this.crewState = crewState;
    }

    private void disposePendingSubscription() {
        // Clearing the reference makes repeated calls no-ops.
        if (locationDisposable != null) {
            locationDisposable.f();
            locationDisposable = null;
        }
    }

    private void toggleTracking() {
        if (CrewManager.getInstance().isTrackingEnabled()) {
            CrewManager.getInstance().stopTracking();
        } else {
            CrewManager.getInstance().startTracking();
        }
    }

    private void dismissFragments() {
        // While the client is flagged unregistered, open dialogs are left in place.
        if (!isClientUnregistered) {
            DialogFragmentBase.dismissAll(getSupportFragmentManager());
        }
    }

    private void showTopPanel() {
        if (topPanel != null) {
            topPanel.setVisibility(View.VISIBLE);
            topPanel.setAlpha(1.0f);
        }
    }

    private void updateMapLocation(Location location) {
        // Does nothing without an active order or a location fix. The camera is moved through an
        // OrderInfo that holds only the coordinates.
        if (AppPreferences.getInstance().getActiveOrderInfo() == null || location == null) {
            return;
        }
        OrderInfo info = new OrderInfo();
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
        if (mapView != null) {
            mapView.moveCameraTo(info, true);
        }
    }

    private static void ignoreEvent(ActionEvent event) throws Exception {}

    private void finishOrderCleanup() {
        hideCrewViews();
        // The chat is hidden only if it is visible. The stored order, crew, chat and driver state
        // is then reset before the controls and the finish screen are updated.
        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hideChatPanel();
        }
        AppPreferences.getInstance().resetOrderState();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().resetCrewState();
        AppPreferences.getInstance().resetChatState();
        AppPreferences.getInstance().resetDriverState();
        orderControlView.resetControls();
        openFinishOrder();
        dismissTransientUi();
        hideOrderViews();
    }

    /**
     * Sum of the full heights of the three containers that animate together.
     */
    private int totalAnimatedHeight() {
        return AnimationUtils.getFullHeight(interceptLayout)
                + AnimationUtils.getFullHeight(bottomContainer)
                + AnimationUtils.getFullHeight(draggableContainer);
    }

    private void updateMessageCount(boolean isNewMessage) {
        if (orderControlView == null) {
            return;
        }
        if (AppPreferences.getInstance().isChatAvailable()) {
            int unreadCount = getUnreadMessageCount(isNewMessage);
            if (unreadCount > 0) {
                // Vibrates only when the badge goes from empty to a count while the chat is not on
                // screen, so further messages do not vibrate again. A null chatView never
                // vibrates.
                boolean countEmpty = orderControlView.getMsgCount().getText() == null || orderControlView.getMsgCount().getText().toString().isEmpty();
                boolean chatNotVisible = chatView != null && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE;
                if (countEmpty && chatNotVisible) {
                    vibrateDevice();
                }
                orderControlView.getMsgCount().setText(String.valueOf(unreadCount));
                orderControlView.getMsgCount().setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached when chat is unavailable or the unread count is zero. INVISIBLE rather than GONE
        // keeps the badge's layout space.
        orderControlView.getMsgCount().setText(null);
        orderControlView.getMsgCount().setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleBackPressed() {
        // While expanded or in selection, the sheet collapses first and the screen closes after
        // that. In any other state it closes at once.
        if (orderContentView.getAnimatingState() != ContainerState.EXPANDED
                && orderContentView.getAnimatingState() != ContainerState.SELECTION) {
            closeOrderScreen();
        } else {
            runAfterCollapse(this::closeOrderScreen);
        }
    }

    public void refreshLayoutSizes() {
        if (chatView != null) {
            mapHeight = bottomContainer.getHeight();
            orderContentHeight = interceptLayout.getHeight();
            // crewMapAnimating is static, so its value is shared by every instance of this
            // activity.
            if (crewMapAnimating) {
                resizeBottomContainer();
                maximizeBottomContainer();
            } else {
                // Heights are captured before animating so the expand animation starts from the
                // current layout.
                startChatExpandAnimation(buildTouchState(null), this::maximizeBottomContainer);
            }
        }
    }

    @Override
    public void onGeocodeComplete() {
        pinView.setGeocodeInProgress(false);
        footerButton.setEnabled(true);
        if (pinView.hasPendingAnimation()) {
            pinView.finishAnimation(this::resetPinView);
        }
    }

    @Override
    public boolean isCancelableState() {
        // Cancelable only when a current order exists, it is not in progress, and its state is
        // "waiting_confirm" or "driver_refused". A null state counts as not cancelable.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            String state = currentOrder.getState();
            if (!isOrderInProgress()) {
                if (state != null) {
                    return state.equals("waiting_confirm") || state.equals("driver_refused");
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void subscribeToOrderAction(OrderControlView.Action action, OrderControlView.ErrorCallback errorCallback) {
        i8.b_2 disposable = ApiClient.getInstance().requestUpdate()
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(
                        () -> invokeControlAction(action),
                        error -> invokeErrorCallback(errorCallback, error)
                );
        disposables.a(disposable);
    }

    @Override
    public void submitOrderUpdate() {
        if (!isOrderInProgress()) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance();
        // Proceeds when there are savable changes. If there are none, or they cannot be saved, it
        // still proceeds once the crew list is ready. Otherwise it returns without touching any
        // view.
        if (!prefs.hasChanges(OrderWorkCopy.Section.ALL) || !prefs.canSaveChanges()) {
            if (!isCrewListReady()) {
                return;
            }
        }
        doneButtonClicked = true;
        // True whenever the address section has changes, even alongside others. It is read before
        // the save starts, so the result handler gets the pre-save value.
        boolean addressesOnly = prefs.hasChanges(OrderWorkCopy.Section.ADDRESSES);
        orderContentView.setUpdating(true);
        orderContentView.setOrderUpdatedNow(true);
        // Chat and timer subscriptions are disposed before saving, and the acceleration is logged
        // in between when the crew list is ready.
        disposeChatSubscription();
        if (isCrewListReady()) {
            logAcceleration();
        }
        disposeTimerSubscription();
        i8.b_2 disposable = prefs.saveChanges()
                .D(e9.a_2.b())
                .u(h8.a_2.a())
                .B(
                        result -> handleOrderResult(addressesOnly, prefs, result),
                        error -> onOrderUpdateError(error)
                );
        disposables.a(disposable);
    }

    @Override
    public void dismissAllDialogs() {
        dismissFragments();
    }

    public void runWithMapSetup(ActivityBase.ActivityBaseListener listener) {
        startCollapseAnimation(buildTouchState(null), () -> hideAndNotify(listener));
    }

    @Override
    public boolean isInteractionLocked() {
        return interactionLocked;
    }

    public void refreshOrderFromServer() {
        if (!isOrderInProgress()) {
            return;
        }
        // Timer and chat subscriptions are stopped before the refresh so they do not run against
        // content that is being reset.
        disposeTimerSubscription();
        disposeChatSubscription();
        if (orderContentView != null) {
            orderContentView.showUpdateProgress();
            orderContentView.setUpdating(true);
            orderContentView.setOrderUpdatedNow(true);
            orderContentView.resetContent();
        }
        i8.b_2 disposable = AppServices.getInstance().refreshOrder(false, false)
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(
                        () -> onOrderUpdateCancelled(),
                        error -> onCancelOrderError(error)
                );
        disposables.a(disposable);
    }

    @Override
    public void onTabReset() {
        restoreMapState();
        if (chatView != null) {
            chatView.setMessages(AppPreferences.getInstance().getChatMessages());
        }
    }

    @Override
    public void restoreMapState() {
        animateViewsVisibility(true);
        if (mapView != null) {
            mapTouchLayer.setMapUserInteractionEnabled(false);
            mapView.setCanGeocodeFromCurrentPosition(false);
            mapView.setCanGeocodeFromMapPosition(false);
            mapView.resetPosition();
            mapView.setShouldUseCoordinatesCorrection(true);
            mapView.refresh();
            // Restores the zoom saved on entering marker mode.
            mapView.setZoom(savedZoom);
        }
        bottomContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        overlayView.setVisibility(View.VISIBLE);
        if (chatView != null) {
            replaceContent(bottomContainer, chatView);
            mapModePanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        // Leaving map mode clears the chat map point.
        AppPreferences.getInstance().setChatMapPoint(null);
    }

    @Override
    public void scheduleDelayedUpdate() {
        // Handler() binds to the calling thread's looper, so the refresh runs on that thread after
        // 100 ms.
        new Handler().postDelayed(this::onDelayedRefresh, 100L);
    }

    @Override
    public void selectOrderFromEvent(OrderEvent event) {
        List<Crew> crews = CrewManager.getInstance().getCrews();
        // Selection from a map marker works only after a driver refusal, with a non-empty crew
        // list and a positive marker id.
        if (isDriverRefused() && crews != null && !crews.isEmpty() && event != null) {
            Integer driverId = event.getMarkerId();
            if (driverId != null && event.getMarkerId().intValue() > 0) {
                // Every crew whose id matches the marker triggers the full selection sequence.
                for (Crew crew : crews) {
                    if (crew != null && crew.getId() == driverId.intValue()) {
                        orderContentView.setListItemSelected(true);
                        AppPreferences.getInstance().setSelectedCrew(crew);
                        crewListView.updateSelection();
                        orderContentView.showSelectedCrew();
                        orderContentView.refresh();
                        mapView.refresh();
                        isAutoSelecting = true;
                        animateToSelection(buildTouchState(null), null);
                        Analytics.getInstance().trackCrewSelection();
                        sendCrewSelectOnMapEvent();
                    }
                }
            }
        }
        // The road event dialog needs GPS settings that have items and are enabled, plus the
        // marker id -105.
        if (!GpsSettings.getInstance().getItems().isEmpty() && event != null && event.getMarkerId().intValue() == -105 && GpsSettings.getInstance().isEnabled()) {
            showRoadEventDialog(event);
        }
    }

    @Override
    public void simulateTouch(MotionEvent event) {
        // Replays the event as a full tap: press followed by release
        event.setAction(MotionEvent.ACTION_DOWN);
        dispatchTouchToContainer(event);
        event.setAction(MotionEvent.ACTION_UP);
        dispatchTouchToContainer(event);
    }

    @Override
    public void updateMapOverlayState() {
        // No-op without a top panel or while back press is disabled.
        if (topPanel == null || !isBackPressEnabled()) {
            return;
        }
        mapHeight = bottomContainer.getHeight();

        // While editing, orderContentHeight keeps its earlier value instead of the edit layout's
        // height.
        if (!orderContentView.isInEditMode() && !orderContentView.isEditingOrder()) {
            orderContentHeight = interceptLayout.getHeight();
        }

        if (topPanel.isOpen()) {
            showOrderAnimated(buildTouchState(null), this::expandOrderPanel);
        } else {
            animateShowCrewList(buildTouchState(null), this::reExpandOrderPanel);
        }
    }

    @Override
    public void transitionToMap(Runnable onComplete) {
        if (mapView != null) {
            mapView.resetPosition();
            mapView.setCanGeocodeFromCurrentPosition(false);
            mapView.setCanGeocodeFromMapPosition(false);
        }
        VisibilityUtils.setVisibleAnimated(pinView, false, null);
        VisibilityUtils.setVisibleAnimated(currentLocationButton, false, null);
        animationHelper.hideSheet(buildTouchState(null), createPostCallback(onComplete));
    }

    @Override
    public void onEmptyCallback() {}

    @Override
    public void enterMarkerMode(MarkersType markerType) {
        animateViewsVisibility(false);
        if (mapView != null) {
            // Marker mode drops the bottom padding and lets the user move the map freely.
            mapView.setBottomPadding(0);
            mapTouchLayer.setMapUserInteractionEnabled(true);
            mapView.setShouldUseCoordinatesCorrection(false);
            mapView.setMarkersDisplayingType(markerType);
            mapView.setMapVisible(false);
            mapView.refresh();
            // The zoom is saved here and reapplied by restoreMapState.
            savedZoom = mapView.getCurrentZoom();
            // Map objects are reset for every map type except DOUBLE_GIS_VECTOR.
            if (LocationManager.getInstance().getMapType() != LocationManager.MapType.DOUBLE_GIS_VECTOR) {
                mapView.resetMapObjects();
            }
            mapView.showMarkers();
            mapView.setCanGeocodeFromCurrentPosition(true);
            mapView.setCanGeocodeFromMapPosition(true);
        }
        // Enabled again outside the mapView check, so the touch layer is enabled even when there
        // is no map.
        mapTouchLayer.setMapUserInteractionEnabled(true);
        overlayView.setVisibility(View.GONE);
        if (mapModePanel != null) {
            // Only CHAT and DRIVER_LOCATION set a title and work mode. Other marker types show the
            // panel with its previous settings.
            if (markerType == MarkersType.CHAT) {
                mapModePanel.setTopBarTitle(R.string.chat_msg_map_header);
                mapModePanel.setWorkMode(FinishPanel.WorkMode.CHAT);
                mapModePanel.refresh();
            } else if (markerType == MarkersType.DRIVER_LOCATION) {
                mapModePanel.setTopBarTitle(R.string.chat_msg_driver_coords_header);
                mapModePanel.setWorkMode(FinishPanel.WorkMode.DRIVER_LOCATION);
                mapModePanel.refresh();
            }
            replaceContent(bottomContainer, mapModePanel);
            bottomContainer.setBackground(null);
            mapModePanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        }
    }

    @Override
    public void refreshMapSafely() {
        if (mapView != null) {
            mapView.refresh();
        }
    }

    @Override
    public void setTransparentBackgrounds() {
        interceptLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        orderContentView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    @Override
    public void collapseOrderSheet() {
        // The collapse work runs once per isCollapsing flag, which is cleared first. The crew list
        // refresh and the isFirstShow reset below run on every call.
        if (isCollapsing) {
            isCollapsing = false;
            orderContentView.finishCollapse();
            // An active order shows SELECTION if a crew is selected and STATUS if not. With no
            // active order the container collapses.
            if (orderContentView.hasActiveOrder()) {
                if (orderContentView.hasSelectedCrew()) {
                    orderContentView.setAnimatingContainerState(ContainerState.SELECTION);
                    orderContentView.showSelection();
                } else {
                    orderContentView.setAnimatingContainerState(ContainerState.STATUS);
                    orderContentView.showStatus();
                }
            } else {
                orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
                orderContentView.showCollapsed();
            }
            orderContentView.updateLayout();
            orderContentView.refresh();
            int targetHeight = getPanelHeight();
            // A non-positive panel height leaves the current height of interceptLayout unchanged.
            if (targetHeight > 0) {
                AnimationUtils.setHeight(interceptLayout, targetHeight);
            }
            View touchView = buildTouchState(null).targetView;
            if (touchView != null) {
                touchView.animate().alpha(1.0f).setDuration(150).start();
            }
            if (topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE
                    || secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                AnimationUtils.setHeight(bottomContainer, mapHeight);
                bottomContainer.setVisibility(View.VISIBLE);
                orderContentView.setVisibility(View.VISIBLE);
                replaceContent(interceptLayout, orderContentView);
                topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
                secondaryPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
            }
            crewListView.setListVisible(shouldShowCrewList());
            isCrewViewsShown = false;
            overlayView.animate()
                    .alpha(0)
                    .setDuration(150)
                    .withEndAction(() -> updateMapOverlayStateAfterFade())
                    .start();
            footerButton.setVisibility(View.GONE);
            orderControlView.hideElevation();
            tabLayout.setVisibility(View.GONE);
            // A hidden draggable container comes back at the corner-radius height, fully opaque.
            if (draggableContainer.getVisibility() == View.GONE) {
                int dimensionPixelSize = (int) getResources().getDimension(R.dimen.main_screen_default_corner_radius);
                AnimationUtils.setHeight(draggableContainer, dimensionPixelSize);
                draggableContainer.setAlpha(1.0f);
                draggableContainer.setVisibility(View.VISIBLE);
            }
            if (bottomContainer.getVisibility() == View.GONE) {
                showBottomBlock();
            }
        }
        // The list is shown whenever the order carries crew info, even if shouldShowCrewList() hid
        // it above.
        if (crewListView != null) {
            Order order = AppPreferences.getInstance().getOrder();
            if (order != null && order.getCrewInfo() != null) {
                crewListView.refresh();
                crewListView.setListVisible(true);
            }
        }
        isFirstShow = false;
    }

    @Override
    public void onConfirm() {
        navigateBack();
    }

    @Override
    public void setCrewSelectable(boolean selectable) {
        TouchTarget targetState = buildTouchState(null);
        // Only the selectable flag differs from the current touch state.
        targetState.selectable = selectable;
        animationHelper.updateSheet(targetState, this::resetBackgroundsWhite);
    }

    @Override
    public void onEmptyUpdate() {}

    @Override
    public void setSelectedTab(CrewTab tab) {
        if (mapView != null) {
            mapView.setSelectedListTab(tab);
            mapView.refresh();
        }
    }

    @Override
    public void resetPanels() {
        startHideAnimation(buildTouchState(null), this::hideBottomPanel);
    }

    @Override
    public void handleOrderAction() {
        if (AppPreferences.getInstance().isEditMode()) {
            orderContentView.cancelEditing();
            finishOrderEditing();
        } else {
            handleBackPressed();
        }
    }

    @Override
    public void showAbortedOrderDialog() {
        // The flag is set before the dialog is shown, so repeated calls while it is set show
        // nothing.
        if (isAbortDialogShown) {
            return;
        }
        isAbortDialogShown = true;
        stopOrderUpdates();
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        // With no current order the dialog gets an empty message.
        String abortReason = order != null ? order.getAbortReason() : "";
        AbortedOrderDialog dialog = new AbortedOrderDialog();
        // Not cancelable, so it closes only through the confirm listener.
        dialog.setCancelable(false);
        dialog.setMessage(abortReason);
        dialog.setOnConfirmListener(this::clearPendingState);
        dialog.show(getSupportFragmentManager(), "ORDER_ABORTED_DIALOG_TAG");
    }

    @Override
    public void handleAccelerationResult() {
        CrewSelectListener.DialogResult status = getAccelerationStatus();
        if (status == CrewSelectListener.DialogResult.ACCELERATION_USED) {
            updateMapOverlayState();
            logAccelerateClick();
        } else if (status == CrewSelectListener.DialogResult.ACCELERATION_NOT_USED) {
            loadRouteCalculation();
        }
    }

    @Override
    public void setOrderProcessing(boolean enabled) {
        startCollapseAnimation(buildTouchState(null), () -> applyOrderProcessing(enabled));
    }

    @Override
    public void finishOrderFlow() {
        // Current order, location and order are captured before the resets below, which would
        // otherwise discard them.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Location currentLocation = LocationProvider.getInstance().getLastLocation();
        Order order = AppPreferences.getInstance().getOrder();
        AppPreferences.resetOrder();
        AppPreferences.resetOrderCopy();
        ClientDataLoader.getInstance().clear();
        stopSyncTimer();

        if (currentOrder != null) {
            restoreOrderState(currentOrder, currentLocation);
        } else if (order != null) {
            // The reset above creates a new order; carry the previous source over to it
            Order activeOrder = AppPreferences.getInstance().getOrder();
            if (activeOrder != null) {
                activeOrder.setSource(order.getSource());
                AppPreferences.getInstance().setOrder(activeOrder);
            }
        }

        // orderMode must be non-null here. Modes other than these three leave the activity open.
        if (orderMode.equals(OrderMode.CREATING_NEW_ORDER) || orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            finish();
        } else if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            AppPreferences.getInstance().setSelectedCrew(null);
            // notifyChanged fires only when the buttons actually switch from enabled to disabled.
            if (ButtonsState.getInstance().isEnabled()) {
                ButtonsState.getInstance().setEnabled(false);
                ButtonsState.getInstance().notifyChanged();
            }
            MainActivity.launchWithReset(this);
            finish();
        }
    }

    public void resetBackgroundsWhite() {
        interceptLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        orderContentView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void loadActiveOrder() {
        i8.b_2 disposable = AppPreferences.getInstance().requestOrderUpdate()
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(
                        () -> {
                            onOrderReloaded();
                        },
                        error -> {
                            reportError(error);
                        }
                );
        disposables.a(disposable);
    }

    @Override
    public void setDividerVisible(boolean visible) {
        if (orderControlView != null) {
            // Divider alpha goes opposite to elevation: 0 when elevated, 0.5 when flat.
            if (visible) {
                orderControlView.showElevation();
                orderControlView.topDivider.setAlpha(0.0f);
            } else {
                orderControlView.hideElevation();
                orderControlView.topDivider.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void shareOrderInfo() {
        Crew assignedCrew = AppPreferences.getInstance().getSelectedCrew();
        // Call mode with an assigned crew logs a call. Otherwise the order value or the current
        // group is shared, depending on the mode.
        if (orderControlView.isCallButtonMode() && assignedCrew != null) {
            logCallEvent();
        } else {
            String shareText = null;
            if (orderControlView.isShareOrderMode()) {
                shareText = getCurrentOrderValue();
                ShareHelper.share(this, shareText);
            } else if (orderControlView.isShareGroupMode()) {
                VtmGroup group = VtmGroupManager.getInstance().getCurrentGroup();
                shareText = VtmFormatter.getInstance().format(group);
                ShareHelper.share(this, shareText);
            }
        }
        // Call mode updates the button and starts the dialog timeout even when no crew is
        // assigned.
        if (orderControlView.isCallButtonMode()) {
            orderControlView.onCallButtonUsed();
            startDialogTimeout();
        }
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null) {
            String state = order.getState();
            if (state != null) {
                // "new" orders log a new-order call. Any other non-null state reports a driver
                // call, and a null state logs nothing.
                if ("new".equals(state)) {
                    logNewOrderCall();
                } else {
                    reportDriverCall();
                }
            }
        }
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        isBackEnabled = enabled;
    }

}
