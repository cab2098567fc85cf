package ru.zenrenix.taxophone.view.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import com.google.android.material.tabs.TabLayout;

import af.Crew;

import al.SelectionListener;
import ck.DimensionConverter;
import fi.EventMessage;
import app.geo.OrderStatusUpdater;
import hg.AppPreferences;
import lg.CurrentOrder;
import lg.OrderWorkCopy;
import mk.OrderMode;
import nh.GpsSettings;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import app.dialogs.CrewSelectDialog;
import app.dialogs.MapStateDialog;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.UnableToCancelOrderDialog;
import rg.AppServices;
import tf.LocationProvider;
import ue.ButtonsState;
import xe.CrewManager;
import yd.Analytics;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.view.activities.base.MenuActivity;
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

import wk.AddressType;
import wk.CrewAvailability;
import wk.CrewTab;
import wk.MarkersType;
import wk.OrderInfo;
import wk.OrderState;

import java.util.List;

public class SelectCrewActivity extends NumberLabelActivity implements CrewListFragment.CrewListFragmentListener, OrderContentView.OrderContentListener, MapView.MapViewListener, MapViewTouchableLayer.MapTouchListener, OrderControlView.OrderControlListener, DisplayPanel.DisplayPanelListener, CrewPanel.CrewPanelListener, CrewPanel.CancelListener,
        OrderCostChangedDialog.Listener, UnableToCancelOrderDialog.Listener, OrderCostFailDialog.Callback, ClientNotRegisteredDialog.Listener, CardAuthDialog.Listener, BlacklistWarningDialog.Listener, ChatView.ChatListener, FinishPanel.Listener, SelectionListener, OrderDialogs.Listener,
        CrewSelectDialog.Listener, MapStateDialog.Listener
{
    private InterceptableFrameLayout interceptLayout;
    private ViewGroup bottomContainer;
    /**
     * isBottomBlockVisible is true from ACTION_DOWN to ACTION_UP on the map. onOrderInfoReceived
     * reads it to hold off finish-panel updates while the map is being touched.
     */
    private boolean isBottomBlockVisible, isExpandPending, isBackPressEnabled, isBackLocked, isAutoSelecting, isFinishing, isLoading, isCrewListReady, doneButtonClicked;
    private View ordersButton;
    private FooterButtonView footerButton;
    private TextView ordersCountText;
    private TextView dialogButtonView;
    private i8.b_2 delayedCheckDisposable;
    private boolean isContentShown;
    private boolean isPaused;
    private boolean isMapInitialized;
    private PinView pinView;
    private TabLayout tabLayout;
    private ViewGroup mapContainer;
    private OrderMode orderMode;
    private ViewGroup.LayoutParams savedLayoutParams;
    private int mapHeight;
    private int orderContentHeight;
    private CrewAvailability crewState;
    private MarkersType markersDisplayType;
    private Handler handler;
    private OrderContentView orderContentView;
    private CrewListFragment crewListView;
    private OrderControlView orderControlView;
    private DisplayPanel infoPanel;
    private CrewPanel secondaryPanel;
    private ChatView chatView;
    private FinishPanel crewListView2;
    private DragGesture.Listener dragListener;
    private MapView mapView;
    private MapViewTouchableLayer mapTouchLayer;
    private View overlayView;
    private BottomSheetController animationHelper;
    private Vibrator vibrator;
    private float lastTouchY;

    /**
     * This is static, so it is shared by every instance of this screen. While it is true,
     * onOrderUpdated leaves the bottom container as it is.
     */
    private static boolean crewMapAnimating = false;
    /**
     * Only views that are already VISIBLE are scaled. Scaling to zero keeps them VISIBLE, so a
     * later call with true brings them back.
     */
    public void animateViewsVisibility(boolean visible)
    {
        if (footerView.getVisibility() == View.VISIBLE)
        {
            animateScale(footerView, visible);
        }
        if (ordersButton.getVisibility() == View.VISIBLE)
        {
            animateScale(ordersButton, visible);
        }
    }
    @Override
    public void onExit()
    {
        super.onExit();
    }

    public void closeScreen()
    {
        // The order and last location are read before clearOrderState and clearOrderAddresses run,
        // so reportOrderClosed gets the values the order had at the moment of closing.
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        Location location = LocationProvider.getInstance().getLastLocation();
        clearMapState();
        stopOrderTracking();
        updateChatVisibility();
        Analytics.getInstance().flush();
        AppPreferences.clearOrderState();
        AppPreferences.clearOrderAddresses();
        OrderStatusUpdater.getInstance().stop();
        reportOrderClosed(order, location);
        // Only when restoring an order is the restoring marker cleared, the buttons reset and the
        // main screen started. In other modes the screen just finishes.
        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER) && orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER))
        {
            AppPreferences.getInstance().setRestoringOrder(null);
            if (ButtonsState.getInstance().isEnabled())
            {
                ButtonsState.getInstance().setEnabled(false);
                ButtonsState.getInstance().reset();
            }
            MainActivity.start(this);
        }
        finish();
        // finish() does not destroy the activity at once, so the flag is reset on this instance
        // afterwards.
        isLoading = false;
    }

    public void showOrderedCrewState()
    {
        updateChatVisibility();
        if (!isCrewListReady)
        {
            initOrderedCrewState();
        }
        if (orderContentView != null)
        {
            if (secondaryPanel != null && secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                showCancelPanel(false);
            }
            orderContentView.showOrderedCrew();
        }
        if (mapView != null)
        {
            if (isMapPaddingNeeded())
            {
                mapView.setBottomPadding(getBottomPadding());
            }
            // Markers are switched right away only when neither the chat nor the order panel
            // covers the map. Otherwise the wanted type is stored in markersDisplayType and the
            // map keeps its current markers.
            if ((chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN) && (!orderContentView.isOrderPanelOpen()))
            {
                mapTouchLayer.setMapUserInteractionEnabled(true);
                boolean isLongpressEnable = GpsSettings.getInstance().isLongPressEnabled();
                mapTouchLayer.setLongPressable(isLongpressEnable);
                mapView.setMarkersDisplayingType(MarkersType.ORDERED_CREW_AND_ARRIVAL_ADDRESS);
                mapView.refresh();
            }
            else
            {
                markersDisplayType = MarkersType.ORDERED_CREW_AND_ARRIVAL_ADDRESS;
            }
        }
    }

    @Override
    public void onOrderContentReady()
    {
        isContentShown = true;
        // Order matters here. Containers are measured before dragging is set up and the controller
        // is attached, and the layout is updated before interceptLayout's height is read below.
        updateFooter();
        measureContainers();
        setupDragging();
        animationHelper.attachTo(interceptLayout);
        orderContentView.updateLayout();
        orderContentView.scrollToTop();
        // The threshold is cast to int, which truncates. On a 2000 px screen it is 1500, so
        // content 1501 px tall opens at TOP and content 1500 px tall opens at BOTTOM.
        BottomSheetController.Position position;
        // the content takes more than three quarters of the screen
        if (interceptLayout.getHeight() > (int) (DimensionConverter.getScreenHeight() * 0.75))
        {
            position = BottomSheetController.Position.TOP;
        }
        else
        {
            position = BottomSheetController.Position.BOTTOM;
        }
        animationHelper.setPosition(position);
    }

    @Override
    public void onOrderContentHidden()
    {

    }

    public void finishOrder()
    {
        updateChatVisibility();
        if (orderContentView != null)
        {
            orderContentView.setOrderState(null);
        }
        // The map is cleared and the order removed before FinishOrderActivity starts, and this
        // screen finishes so back does not return to it.
        clearMapState();
        AppServices.getInstance().clearOrder();
        FinishOrderActivity.start(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and so are request codes other than these two.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 422)
            {
                handleAddressResult(data);
            }
            else if (requestCode == 421)
            {
                if (orderContentView != null)
                {
                    orderContentView.reloadPaymentMethods();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        CurrentOrder order = appPreferences.getCurrentOrder();
        // While isBackLocked is set, back presses are ignored entirely. Otherwise exactly one
        // branch acts, in priority order: info panel, cancel panel, finish panel, chat, editing,
        // address selection, then leaving the order.
        if (!isBackLocked)
        {
            if (infoPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                navigateBack();
            }
            else if (secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                showCancelPanel(false);
            }
            else if (crewListView2.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                hideFinishPanel();
            }
            else if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                hidePanelAnimated();
            }
            else if (orderContentView.isEditingOrder())
            {
                doneButtonClicked = false;
                orderContentView.setDoneButtonClicked(false);
                orderContentView.closeEditing();
            }
            else if (orderContentView.isSelectingAddress())
            {
                // With an order id, the screen animates back to the order. Without one, it only
                // collapses the content.
                if (order != null && order.getOrderId() != null)
                {
                    animateOrderBack(buildTouchState((MotionEvent) null), null);
                }
                else
                {
                    collapseOrderContent(null);
                }
            }
            else if (order != null)
            {
                backPressAction = () -> appPreferences.onBackFromOrder();
                super.onBackPressed();
            }
            else
            {
                // With no current order, the stored state is cleared and the screen closes without
                // the base back handling.
                AppPreferences.clearOrderState();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityType(MenuActivity.ActivityType.SELECT_CREW_ACTIVITY);
        prepareWindow();
        setContentLayout(R.layout.activity_select_crew);
        findViews();
        readOrderMode();
        setupBackground();
        subscribeToEvents();
        // The views, order mode and event subscriptions are set up before this check. With no
        // order mode the screen sends the user to the main screen and returns, so the map, panels,
        // crew list and tabs stay uninitialized.
        if (orderMode == null)
        {
            setupWithoutOrderMode();
            openMainScreen();
            return;
        }
        initMap();
        initOrderContent();
        initOrderControl();
        initPanels();
        initChat();
        initFinishPanel();
        initCrewList();
        initTabs();
        initFooter();
        applyIntentData();
        initPin();
        initTouchLayer();
        initKeyboardHandling();
        subscribeToOrderUpdates();
        subscribeToCrewUpdates();
        subscribeToChat();
        initVibrator();
        initDragCallbacks();
        // The start mode is applied last, once every panel, listener and subscription it may touch
        // exists.
        applyStartMode(AppPreferences.getInstance().getStartMode());
    }

    @Override
    protected void onDestroy()
    {
        // Subscriptions are handled before any view is released, so no async result reaches a view
        // being torn down. Each released field is then set to null so late callbacks skip it
        // through their null checks.
        disposables.e();
        releaseHandlers();
        unsubscribeAll();
        if (orderContentView != null)
        {
            orderContentView.release();
            orderContentView = null;
        }
        if (orderControlView != null)
        {
            orderControlView.release();
            orderControlView = null;
        }
        if (mapView != null)
        {
            mapView.release();
            mapView.setListener(null);
            mapView = null;
        }
        if (chatView != null)
        {
            chatView.release();
            chatView = null;
        }
        if (crewListView2 != null)
        {
            crewListView2 = null;
        }
        com.bumptech.glide.b_2.d(this).c();
        releaseNetworkCallback();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        com.bumptech.glide.b_2.d(this).c();
        System.gc();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // recreate() does not end this method, so the new intent is still applied to the current
        // instance.
        if (AppPreferences.getInstance().isRecreateRequired())
        {
            recreate();
        }
        applyIntentData();
        handleNewIntent();
    }

    @Override
    protected void onPause()
    {
        stopTimers();
        saveState();
        unregisterReceivers();
        isPaused = true;
        stopChatUpdates();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (needsReload())
        {
            loadPreliminaryInfo();
        }
        // Order updates and the network listener are started only with an order mode. Without one,
        // onCreate never built the parts they feed.
        if (orderMode != null)
        {
            startOrderUpdates();
            registerNetworkListener();
            showNetworkState();
        }
        isPaused = false;
        registerReceivers();
        startChatUpdates();
        // The pending action runs last, after receivers and chat updates are active again.
        if (hasPendingAction())
        {
            runPendingAction();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        startLocationTracking();
        if (mapView != null)
        {
            mapView.startUpdates();
        }
    }

    @Override
    protected void onStop()
    {
        if (mapView != null)
        {
            mapView.stopUpdates();
            // The camera position is saved when map updates stop, before the base class handles
            // onStop.
            mapView.saveCameraPosition();
        }
        super.onStop();
    }

    @Override
    public void onMapTouch(MotionEvent event)
    {
        mapContainer.dispatchTouchEvent(event);
        // Every event is forwarded to mapContainer first, and only DOWN and UP change state here.
        // ACTION_MOVE and ACTION_CANCEL are only forwarded, so the flag set on DOWN stays true
        // until an ACTION_UP arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            isBottomBlockVisible = true;
            if (crewListView2 != null && chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                crewListView2.setFinishButtonEnabled(false);
            }
            if (delayedCheckDisposable != null && !delayedCheckDisposable.k())
            {
                delayedCheckDisposable.f();
            }
            mapView.setUserInteracted(true);
            if (orderContentView != null && orderContentView.isPickingAddressOnMap())
            {
                if (mapView != null)
                {
                    mapView.setCanGeocodeFromMapPosition(true);
                    // Geocode progress starts at most once per gesture. If it is already in
                    // progress, the pin is left as it is.
                    if (pinView != null && !pinView.isGeocodeInProgress())
                    {
                        pinView.setGeocodeInProgress(true);
                        pinView.showProgress(true);
                    }
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            isBottomBlockVisible = false;
            onMapTouchReleased();
        }
    }

    public void animateScale(View view, boolean visible)
    {
        // The animation lasts 250 ms. A scale of 0 hides the view without changing its visibility.
        float scale = visible ? 1.0f: 0.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(250);
    }

    public void setDepartureMode()
    {
        isBackPressEnabled = false;
        updateChatVisibility();
        if (mapView != null)
        {
            // Same deferral rule as in showOrderedCrewState. Departure mode also turns off map
            // interaction and long-press.
            if ((chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN) && (!orderContentView.isOrderPanelOpen()))
            {
                mapView.setMarkersDisplayingType(MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS);
                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);
                mapView.resetMarkers();
                mapView.refresh();
            }
            else
            {
                markersDisplayType = MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS;
            }
        }
    }

    @Override
    public void onReject()
    {
        finishOrderFlow();
    }

    @Override
    public void disableFooter()
    {
        footerButton.setEnabled(false);
    }

    @Override
    public void navigateBack()
    {
        runOrderAnimation(buildTouchState((MotionEvent) null), () -> SelectCrewActivity.this.restoreMapState());
    }
    public void showAvailableCrews()
    {
        // Nothing happens unless crewState is CREW_UNAVAILABLE. With any other state, neither the
        // order content nor the map is touched.
        if (crewState.equals(CrewAvailability.CREW_UNAVAILABLE))
        {
            if (orderContentView != null)
            {
                orderContentView.setOrderState(OrderState.SELECTING_AVAILABLE_CREW);
                orderContentView.showSelectionState();
                // This setup runs once per entry into selection. isBackPressEnabled guards it, and
                // setDepartureMode clears the flag so it can run again.
                if (!isBackPressEnabled)
                {
                    isBackPressEnabled = true;
                    isFinishing = false;
                    orderContentView.showCrewTabs();
                    orderContentView.setCurrentTabsState(CrewTab.NEAREST);
                    CrewManager.getInstance().setAutoSearch(false);
                    orderContentView.setListItemSelected(false);
                    setBackEnabled(true);
                    if (null != crewListView)
                    {
                        replaceFragment(R.id.select_crew_activity_bottom_container, crewListView, false);
                    }
                    // A null or empty crew list only animates to selection. Crews with no active
                    // search expand the order panel. An active search animates to selection and
                    // then shows the text info.
                    final List<Crew> crews = CrewManager.getInstance().getCrews();
                    if (crews == null || crews.isEmpty())
                    {
                        animateToSelection(buildTouchState((MotionEvent) null), null);
                    }
                    else if (!CrewManager.getInstance().isSearchActive())
                    {
                        animateExpandOrder(buildTouchState((MotionEvent) null), () -> SelectCrewActivity.this.expandOrderPanel());
                    }
                    else
                    {
                        animateToSelection(buildTouchState((MotionEvent) null), () -> SelectCrewActivity.this.showTextInfo());
                    }
                }
                orderContentView.refresh();
            }
            if (mapView != null)
            {
                // Same deferral rule. Here long-press follows GpsSettings instead of being forced
                // on or off.
                if ((chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN) && (!orderContentView.isOrderPanelOpen()))
                {
                    mapView.setMarkersDisplayingType(MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS);
                    mapTouchLayer.setMapUserInteractionEnabled(true);
                    boolean isLongpressEnable = GpsSettings.getInstance().isLongPressEnabled();
                    mapTouchLayer.setLongPressable(isLongpressEnable);
                    mapView.refresh();
                }
                else
                {
                    markersDisplayType = MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS;
                }
            }
        }
    }

    @Override
    public void hidePanelAnimated()
    {
        if (!orderContentView.isLocked())
        {
            if (overlayView != null)
            {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
        if (bottomContainer != null)
        {
            // This puts back the bottom container's saved layout params. The overlay is shown only
            // when the order content is not locked.
            bottomContainer.setLayoutParams(savedLayoutParams);
            bottomContainer.requestLayout();
        }
        if (chatView != null) 
        {
            chatView.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        startCollapseAnimation(buildTouchState((MotionEvent) null), () -> SelectCrewActivity.this.resetViewsState());
        // The chat icon and message count are refreshed only when a crew is selected.
        if (AppPreferences.getInstance().hasCrewSelected())
        {
            updateChatIcon(true);
            updateMessageCount(true);
        }
    }

    @Override
    public void onCancelPanelClosed()
    {
        animateCancelCollapse(buildTouchState((MotionEvent) null), null);
    }

    @Override
    public void setMainContainerDraggingState(boolean draggable)
    {
        interceptLayout.setInterceptable(draggable);
    }

    public void showKey(View view)
    {
        showKeyboard(view);
    }

    @Keep
    private enum CrewsChoice
    {
        AVAILABLE, UNAVAILABLE, UNKNOWN
    }

    public void applyCancelState(CrewAvailability availability)
    {
        if (secondaryPanel != null)
        {
            if (AppPreferences.getInstance().isCrewSelectionAllowed())
            {
                secondaryPanel.setCancelState(availability);
                mapHeight = bottomContainer.getHeight();
                // Both heights are recorded before animateCancelExpand changes the layout. Nothing
                // happens when crew selection is not allowed.
                orderContentHeight = interceptLayout.getHeight();
                animateCancelExpand(buildTouchState((MotionEvent) null), () -> SelectCrewActivity.this.collapseOrderPanel());
            }
        }
    }

    @Override
    public void onCrewInfoUpdated()
    {
        if (AppPreferences.getInstance().hasCrewSelected())
        {
            if (chatView != null)
            {
                chatView.setCrewInfo(AppPreferences.getInstance().getCrewInfo());
                refreshLayoutSizes();
            }
        }
    }

    public TabLayout getTabLayout()
    {
        return tabLayout;
    }

    @Override
    public void onOrderInfoReceived(OrderInfo orderInfo)
    {
        // Null or invalid order info is ignored, and the stored client location keeps its previous
        // value.
        if (orderInfo != null && orderInfo.isValid())
        {
            Location clientLocation = new Location("");
            clientLocation.setLatitude(orderInfo.getLatitude());
            clientLocation.setLongitude(orderInfo.getLongitude());
            AppPreferences.getInstance().setClientLocation(clientLocation);
            if (crewListView2 != null)
            {
                // The client location is always stored. The finish panel gets it, and is
                // re-enabled, only when no map touch is under way. onMapTouch disables that button
                // on ACTION_DOWN while the chat is visible.
                if (!isBottomBlockVisible)
                {
                    crewListView2.setLocation(clientLocation);
                    crewListView2.setFinishButtonEnabled(true);
                }
            }
        }
    }

    @Override
    public void onOrderWorkCopyLoaded(OrderWorkCopy orderWorkCopy)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        if (appPreferences.isOrderActive())
        {
            if (orderContentView != null)
            {
                // Loading is shown before the restore starts. The result goes to
                // onPreliminaryInfo, and any failure goes to onOrderError.
                orderContentView.setLoading(true);
            }
            i8.b_2 disposable = appPreferences.restoreOrder(orderWorkCopy)
                    .D(e9.a_2.b())
                    .u(h8.a_2.a())
                    .B(info -> SelectCrewActivity.this.onPreliminaryInfo(info), e -> SelectCrewActivity.this.onOrderError(e));
            // It is added to disposables, which onDestroy handles before releasing any view.
            disposables.a(disposable);
        }
    }

    @Override
    protected void onNetworkLost()
    {
        if (null != chatView)
        {
            chatView.setInternetAvailable(false);
        }
        // A lost callback can arrive while another network is still up, so the offline message
        // depends on the current availability check.
        if (!isNetworkAvailable())
        {
            showOfflineMessage();
        }
        disposeChatSubscription();
    }

    @Override
    public void onEventReceived(EventMessage eventMessage)
    {

    }

    @Override
    public void setSoftInputModeResize()
    {
        Window window = getWindow();
        if (window != null)
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onNetworkRestored()
    {
        // Preliminary info reloads 2000 ms after the network returns, while chat messages reload
        // immediately.
        new Handler().postDelayed(() -> SelectCrewActivity.this.loadPreliminaryInfo(), 2000);
        refreshNetworkState();
        if (null != chatView)
        {
            chatView.setInternetAvailable(true);
            chatView.reloadMessages();
        }
    }

    @Override
    public void startAddressSelection(AddressType addressType, OrderWorkCopy orderWorkCopy, Runnable callback)
    {
        if (mapView != null)
        {
            // The current marker type is saved before switching to ORDER_EDIT, so the previous
            // display can be put back after editing. Long-press is enabled here whatever
            // GpsSettings says.
            markersDisplayType = mapView.getMarkersDisplayingType();
            mapView.setUpdatedOrderWorkCopy(orderWorkCopy);
            mapView.setMarkersDisplayingType(MarkersType.ORDER_EDIT);
            mapView.setAddressTypeToSelectByMoving(addressType);
            mapView.refresh();
        }
        if (mapTouchLayer != null)
        {
            mapTouchLayer.setMapUserInteractionEnabled(true);
            mapTouchLayer.setLongPressable(true);
        }
        if (pinView != null)
        {
            pinView.setUpdatedOrderWorkCopy(orderWorkCopy);
            updatePinPoint(addressType, orderWorkCopy);
            pinView.refresh();
        }
        animationHelper.moveTo(buildTouchState((MotionEvent) null), createRunnableCallback(callback));
    }

    @Override
    public void onOrderUpdated()
    {
        // The control view replaces the bottom content only while neither the cancel panel nor the
        // chat is visible.
        if (orderControlView != null && secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE)
        {
            if (!crewMapAnimating)
            {
                replaceFragment(R.id.select_crew_activity_bottom_container, orderControlView, false);
            }
        }
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        // The content switches to UPDATING_CREATED_ORDER_STATE only once the order has an id. A
        // null order or a null id leaves it unchanged.
        if ((order != null ? order.getOrderId() : null) != null)
        {
            if (orderContentView != null)
            {
                orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
                orderContentView.refresh();
            }
        }
    }

    @Override
    public void setTabsVisible(boolean visible)
    {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private String orderState;

    @Override
    public void onOrderSubmitRequested()
    {
        // The order state is captured before subscribing, so the completion or error handlers see
        // the state from the time of the request.
        orderState = getOrderState();
        i8.b_2 disposable = AppPreferences.getInstance().getOrderRestoreObservable()
                .C(e9.a_2.b())
                .e(f8.b_2.i(() -> SelectCrewActivity.this.resolveGpayPayment()))
                .t(h8.a_2.a())
                .C(e9.a_2.b())
                .A(() -> SelectCrewActivity.this.onOrderRestored(), e -> SelectCrewActivity.this.onFinishOrderError(e));

        disposables.a(disposable);
    }

    @Override
    public void onOrderControlAction(OrderControlView.OrderControlAction action, OrderControlView.OrderControlButton button)
    {
        // Same pattern as onOrderSubmitRequested. The action and button are captured in the
        // lambdas for the result handlers.
        orderState = getOrderState();
        i8.b_2 disposable = AppPreferences.getInstance().getOrderObservable()
                .C(e9.a_2.b())
                .e(f8.b_2.i(() -> SelectCrewActivity.this.resolveGpayPayment()))
                .t(h8.a_2.a())
                .C(e9.a_2.b())
                .A(() -> SelectCrewActivity.this.finishOrderControl(action), e -> SelectCrewActivity.this.onOrderControlError(button, e));

        disposables.a(disposable);
    }

    @Override
    public boolean handleError(Throwable error)
    {
        return processing(error);
    }

    private final i8.a_2 disposables = new i8.a_2();
}
