package ru.zenrenix.taxophone.view.activities;

import analytics.Analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import animators.BundleSheetAnimatorController;

import attrs.AttrsView;

import app.auth.AuthManager;

import buttons.ButtonsState;

import settings.ClientSettings;

import crew.Crew;

import dialogs.BundleCanceledDialog;
import dialogs.BundleFinishedDialog;
import dialogs.CancelBundleConfirmationDialog;
import dialogs.CancelBundleErrorDialog;
import app.dialogs.OrderDialogs;
import dialogs.RoadEventDialog;
import dialogs.TransportNotAvailableDialog;

import drag.DragParams;
import drag.DragParamsFactory;

import settings.GpsSettings;

import groups.EventMessage;
import groups.VtmGroup;

import io.reactivex.Completable;
import io.reactivex.MaybeSource;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import location.LocationProvider;

import logging.LoggingProvider;

import models.OrderInfo;
import models.OrderEvent;
import mapobjects.RoadEventInfo;

import maps.MapViewFactory;

import phone.PhoneDialer;

import preferences.AppPreferences;

import ordersettings.AiProvider;

import push.PushProvider;

import results.OrderResult;

import roadevents.RoadEvent;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.utils.animation_utils.BundlesDragAnimator;
import ru.zenrenix.taxophone.view.activities.base.MenuActivity;
import ru.zenrenix.taxophone.view.activities.base.NumberLabelActivity;
import ru.zenrenix.taxophone.view.adapters.ListModes;
import ru.zenrenix.taxophone.view.view.base.DragGesture;
import ru.zenrenix.taxophone.view.view.base.DragGesture.SlideDirection;
import ru.zenrenix.taxophone.view.view.base.InterceptableFrameLayout;
import ru.zenrenix.taxophone.view.view.map.maps.MapView;
import ru.zenrenix.taxophone.view.view.map.maps.MapViewTouchableLayer;
import ru.zenrenix.taxophone.ui.bundles_history.views.SpecialTransportBottomView;
import ru.zenrenix.taxophone.ui.bundles_history.views.SpecialTransportBottomView.DisplayType;
import ru.zenrenix.taxophone.view.view.special_transport_state.SpecialTransportStateView;

import screens.AppScreens;
import com.bumptech.glide.Glide;

import statusviews.BottomAttrsView;
import statusviews.OrderView;
import selection.SelectionListener;
import statusviews.StateView;

import transitions.StateTransitionController;

import transport.FamilyInviteSettings;

import vtm.VtmGroupManager;

/**
 * Acts as the callback target for the map, the touch layer, the sheet views and every dialog it
 * opens, so each listener method below is reached from one of those components rather than called
 * here.
 */
public class BundlesStatusActivity extends NumberLabelActivity
        implements MapViewTouchableLayer.MapTouchListener,
        MapView.MapViewListener, StateView.Listener,
        SpecialTransportBottomView.Listener, CancelBundleConfirmationDialog.Listener,
        OrderView.Listener, BundleFinishedDialog.Listener,
        OrderDialogs.OrderDialogsListener, TransportNotAvailableDialog.Listener,
        AttrsView.Listener, SelectionListener {

    /**
     * NONE means the middle area is collapsed, STATE means it is expanded with the order details,
     * and ATTRS means the attributes list is shown. onCollapsed, onExpanded and onShowAttrs set
     * these values, and the touch handlers act only in STATE or NONE.
     */
    @Keep
    public enum DisplayMode {
        STATE, ATTRS, NONE
    }

    /**
     * Tracks every short-lived subscription. onDestroy clears it, and so does showing a closing
     * dialog, which stops further bundle updates from reaching the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holds the 5-second timer that clears the map's user-interaction flag; each new ACTION_DOWN
     * on the map disposes it.
     */
    private Disposable mapSubscription;
    /**
     * Kept outside disposables so that onPause can end the road-event stream and onResume can
     * start it again; a null value tells subscribeBundleStatus that no stream is running.
     */
    private Disposable bundleStatusSubscription;
    /**
     * Handle for the main bundle-loading chain, disposed before a reload for another bundle and
     * after a successful cancel.
     */
    private Disposable orderSubscription;
    /**
     * Handle for the final orders-map load after a bundle ends; both of its callbacks dispose it
     * themselves.
     */
    private Disposable exitSubscription;

    private ViewGroup allContainer;
    private InterceptableFrameLayout topContainer;
    private InterceptableFrameLayout middleContainer;
    private ViewGroup draggableContainer;
    private ViewGroup bottomContainer;
    private View ordersButton;
    private TextView ordersCountView;
    /**
     * Dim overlay shown while the middle area is expanded; tapping it acts like the back button.
     */
    private View blackBackground;

    private MapView mapFragment;
    private MapViewTouchableLayer mapTouchableLayer;
    private SpecialTransportBottomView bottomView;
    private StateView stateView;
    private OrderView orderView;
    private SpecialTransportStateView bottomStateView;
    private BottomAttrsView bottomAttrsView;
    private AttrsView attrsView;

    /**
     * Gesture detector whose only job here is to report the slide direction into dragState.
     */
    private DragGesture touchHandler;
    /**
     * Stays null until the first detection; UP or DOWN marks a vertical drag, and group containers
     * reset it to NOT_DETECTED on up or cancel so the next gesture is detected again.
     */
    private SlideDirection dragState;
    /**
     * Animates the sheet from the DragParams it receives and reports progress through
     * onDragStarted, onExpanded and onCollapsed on this activity.
     */
    private BundlesDragAnimator animationHelper;
    /**
     * Builds the animation queues for mode changes; it can only measure the layout after prepare
     * has run on the first layout pass.
     */
    private BundleSheetAnimatorController stateTransitions;
    /**
     * Runs two animation queues and then a final action once both are done.
     */
    private StateTransitionController queueRunner;

    private DisplayMode displayMode = DisplayMode.NONE;

    /**
     * Set when the matching dialog is shown, so the repeated emissions of the order stream open
     * each dialog at most once.
     */
    private boolean bundleCanceledDialogShown;
    private boolean bundleFinishedDialogShown;
    /**
     * Set by handleIntentOrder just before a reload, so that the next refreshDisplayMode calls
     * restoreOrderState instead of attachViews.
     */
    private boolean pendingOrderSwitch;
    /**
     * Order id taken from a push; restoreOrderState treats 0 as no pending order.
     */
    private long pendingOrderId;
    /**
     * Set on down or up in the draggable area and cleared by onExpanded or onCollapsed; MOVE
     * events reach the animator only while it is true.
     */
    private boolean touchInProgress;
    /**
     * Set by onDragStarted, so onExpanded and onCollapsed apply their view changes only once per
     * drag.
     */
    private boolean transitionPending;
    /**
     * The finished dialog cannot be shown while the screen is inactive, so this defers it to the
     * next onResume.
     */
    private boolean resumeDialogPending;
    /**
     * The same for the canceled dialog.
     */
    private boolean resumeCanceledDialogPending;

    /**
     * Starts the screen with a plain intent that carries no extras; push ids are read later from
     * PushProvider in onNewIntent.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, BundlesStatusActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When special transport is unavailable, the method returns before any layout or field is
        // set up, so the dialog is the only thing shown.
        super.onCreate(savedInstanceState);

        if (!isSpecialTransportAvailable()) {
            showTransportNotAvailableDialog();
            return;
        }

        setMenuScreen(MenuActivity.Screen.SELECT_CREW_ACTIVITY);
        setContentLayout(R.layout.activity_special_transport_status);

        // findViews must run first because every later init step uses the container fields it
        // fills.
        findViews();
        initMap();
        initOrdersButton();
        // The chain delivers results on the main thread through a posted callback, so the first
        // result arrives only after onCreate has finished the setup below.
        loadBundles();
        initAttrsView();
        initCloseClickListener();
        setupDraggableTouch();
        setupGroupTouch(topContainer);
        setupGroupTouch(middleContainer);
        initTouchDetector();
        initStateViews();
        attachDefaultViews();
        // The layout listener registered here runs only after onCreate returns, which is why
        // stateTransitions can be created after the listener is added.
        initLayoutCallbacks();

        VtmGroupManager.getInstance().onBundlesScreenOpened();
    }

    @Override
    protected void onDestroy() {
        // The road-event stream is not in disposables; onPause, which always runs before this, has
        // already disposed it.
        disposables.clear();
        if (mapFragment != null) {
            mapFragment.release();
            mapFragment.setListener(null);
        }
        mapFragment = null;
        bottomView = null;
        orderView = null;
        stateView = null;
        bundleCanceledDialogShown = false;
        bundleFinishedDialogShown = false;
        // Clears Glide's in-memory image cache when the screen closes.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When a new intent arrives, any order and bundle ids waiting in PushProvider are applied
        // to the screen.
        super.onNewIntent(intent);

        if (!isSpecialTransportAvailable()) {
            showTransportNotAvailableDialog();
            return;
        }

        handleIntentOrder();
    }

    @Override
    protected void onPause() {
        // The map stops updating and is hidden while paused; onResume shows it again after a
        // one-second delay.
        releaseMapView();
        hideMap();
        disposeBundleStatus();

        stopConnectionMonitoring();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume restarts connection monitoring and the road-event stream, refreshes the
        // badge and logs a screen view.
        super.onResume();

        startConnectionMonitoring();
        updateOrdersBadge();
        subscribeBundleStatus();
        scheduleMapShow();
        logScreenOpen();

        // Dialogs that updateOrderViews or updateDisplayState deferred while the screen was
        // inactive are shown here, each at most once.
        if (resumeDialogPending) {
            resumeDialogPending = false;
            showBundleFinishedDialog();
        }
        if (resumeCanceledDialogPending) {
            resumeCanceledDialogPending = false;
            showBundleCanceledDialog();
        }
    }

    @Override
    protected void onConnectionLost() {
        // Shows the internet error dialog only if a connection error is not already on screen.
        if (!isConnectionErrorShown()) {
            showInternetConnectionErrorDialog();
        }
    }

    @Override
    protected void onConnectionRestored() {
        if (isConnectionErrorShown()) {
            showConnectionErrorDialog();
        }
    }

    /**
     * The attributes view is created off-screen; showAttrsInMiddle places it in the middle area
     * only when attributes mode is entered.
     */
    private void initAttrsView() {
        attrsView = new AttrsView(this);
        attrsView.setDisplayMode(ListModes.Mode.STATUS);
        attrsView.setListener(this);
    }

    /**
     * The click target is the orders_clickable view, a separate view from the ordersButton field,
     * which updateOrdersBadge shows or hides.
     */
    private void initOrdersButton() {
        final TextView ordersTitle = findViewById(R.id.orders_title);
        ordersTitle.setText(R.string.orders_button_title);

        final View ordersButton = findViewById(R.id.orders_clickable);
        ordersButton.setOnClickListener(this::onOrdersButtonClick);
    }

    private void setupDraggableTouch() {
        draggableContainer.setOnTouchListener(this::onTopTouch);
    }

    /**
     * The lambda captures the container, so onGroupTouch knows which container's child should
     * receive forwarded events.
     */
    private void setupGroupTouch(ViewGroup container) {
        container.setOnTouchListener((view, motionEvent) -> onGroupTouch(container, view, motionEvent));
    }

    private void findViews() {
        allContainer = findViewById(R.id.all_container);
        topContainer = findViewById(R.id.top_container);
        // Marked interceptable so the container's touch listener sees events before its children
        // do.
        topContainer.setInterceptable(true);
        middleContainer = findViewById(R.id.middle_container);
        middleContainer.setInterceptable(true);
        draggableContainer = findViewById(R.id.draggable_container);
        bottomContainer = findViewById(R.id.bottom_container);
        ordersCountView = findViewById(R.id.orders_count);
        ordersButton = findViewById(R.id.orders_button);
        mapTouchableLayer = findViewById(R.id.map_touchable_layer);
        blackBackground = findViewById(R.id.transparent_black_background);
    }

    /**
     * These placeholder views fill the bottom and top containers until bundle data arrives and
     * attachViews swaps in the real views.
     */
    private void initStateViews() {
        bottomStateView = new SpecialTransportStateView(this);
        bottomAttrsView = new BottomAttrsView(this);
    }

    private void initCloseClickListener() {
        blackBackground.setOnClickListener(this::onBackgroundClick);
    }

    /**
     * Also used when a closing dialog appears, putting the placeholders back in place of the order
     * views.
     */
    private void attachDefaultViews() {
        replaceContainerView(bottomContainer, bottomStateView);
        replaceContainerView(topContainer, bottomAttrsView);
    }

    private void initLayoutCallbacks() {
        allContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so prepare runs exactly once, after the
                        // first layout pass when container sizes are known.
                        allContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        stateTransitions.prepare(allContainer);
                    }
                }
        );
        stateTransitions = new BundleSheetAnimatorController(allContainer);
        queueRunner = new StateTransitionController();
        animationHelper = new BundlesDragAnimator();
    }

    /**
     * The factory may return null, so each later use of mapFragment checks for null first. Long
     * press is enabled only when road events are on, because it opens the road-event dialog.
     */
    private void initMap() {
        final MapViewFactory mapViewFactory = new MapViewFactory();
        mapFragment = mapViewFactory.create(this, this);
        if (mapFragment != null) {
            replaceFragment(R.id.map_container, mapFragment, false);
        }
        mapTouchableLayer.setListener(this);
        mapTouchableLayer.setMapUserInteractionEnabled(true);
        final boolean isLongTapEnabled = GpsSettings.getInstance().isRoadEventsEnabled();
        mapTouchableLayer.setLongPressable(isLongTapEnabled);

        if (mapFragment != null) {
            mapFragment.setShouldUseCoordinatesCorrection(true);
        }
    }

    private void hideMap() {
        if (mapFragment != null) {
            mapFragment.setMapVisible(false);
        }
    }

    private void initTouchDetector() {
        // An anonymous subclass that only records the detected direction; the touch handlers read
        // dragState to choose where events go.
        touchHandler = new DragGesture(this) {
            @Override
            public void onSlideDirection(SlideDirection slideDirection) {
                dragState = slideDirection;
            }
        };
    }

    /**
     * Both bottom views are switched to ORDER together so they show the same layout type.
     */
    private void initBottomView() {
        bottomView = new SpecialTransportBottomView(this);
        bottomView.setDisplayType(DisplayType.ORDER);
        bottomStateView.setDisplayType(DisplayType.ORDER);
        bottomView.setListener(this);
        bottomView.updateLayoutForDisplayType();
    }

    private void initCallDriverHandler() {
        // The call handler can only be attached once the bottom view exists.
        if (bottomView == null) {
            return;
        }
        bottomView.setCallDriverClickHandler(this::onCallDriverClick);
    }

    private void initOrderView() {
        orderView = new OrderView(this);
        orderView.setListener(this);
    }

    private void initStateView() {
        stateView = new StateView(this);
        stateView.setListener(this);
        // Starts from the orders already cached in FamilyInviteSettings, with nothing selected.
        stateView.setOrders(FamilyInviteSettings.getInstance().getOrders());
        stateView.resetSelection();
    }

    /**
     * Creates the order views lazily on the first data emission. A container's content is replaced
     * only when its first child is not already the right type, so repeated emissions do not re-add
     * views. orderView is created here but is placed in the middle area only on expand or when
     * attributes close.
     */
    private void attachViews() {
        if (bottomView == null) {
            initBottomView();
            initCallDriverHandler();
        }

        if (bottomContainer != null && !(bottomContainer.getChildAt(0) instanceof SpecialTransportBottomView)) {
            placeView(R.id.bottom_container, bottomView);
        }

        if (stateView == null) {
            initStateView();
        }

        if (topContainer != null && displayMode != DisplayMode.ATTRS
                && !(topContainer.getChildAt(0) instanceof StateView)) {
            placeView(R.id.top_container, stateView);
        }

        if (orderView == null) {
            initOrderView();
        }
    }

    /**
     * Collapses the sheet: one queue hides the dim background through hideOrdersButton, the other
     * animates to NONE and clears the middle area. After both finish, onStateTransitionDone sets
     * NONE and runs the optional callback.
     */
    private void runStateTransition(AnimationCallbacks.AnimationCallback callback) {
        final Queue hideOrders =
                stateTransitions.backgroundAnimations(false, this::hideOrdersButton);
        final Queue hideMiddle =
                stateTransitions.modeAnimations(DisplayMode.NONE, null, this::hideMiddleContainer);

        queueRunner.run(hideMiddle, hideOrders, () -> onStateTransitionDone(callback));
    }

    private void disposeBundleStatus() {
        // Setting the field to null after disposing lets subscribeBundleStatus start a fresh
        // stream.
        if (bundleStatusSubscription != null) {
            bundleStatusSubscription.dispose();
            bundleStatusSubscription = null;
        }
    }

    private void dispatchToMap(MotionEvent event) {
        ViewGroup mapContainer = findViewById(R.id.map_container);
        mapContainer.dispatchTouchEvent(event);
    }

    /**
     * Only the first child receives forwarded events, because each container holds a single
     * content view.
     */
    private void dispatchToChild(ViewGroup container, MotionEvent event) {
        if (event == null || container.getChildCount() <= 0) {
            return;
        }
        final View child = container.getChildAt(0);
        if (child != null) {
            child.dispatchTouchEvent(event);
        }
    }

    /**
     * Forwarding to the draggable container goes through its touch listener, onTopTouch, which
     * feeds the drag animator.
     */
    private void dispatchToDraggable(MotionEvent event) {
        if (event == null) {
            return;
        }
        draggableContainer.dispatchTouchEvent(event);
    }

    /**
     * Runs on every resume, so each return to the screen is tracked as a new view.
     */
    private void logScreenOpen() {
        final Analytics analytics = Analytics.getInstance();
        analytics.trackScreen(this, AppScreens.BUNDLES_STATUS, getClass(), new Bundle());
    }

    /**
     * Requires bottomView to exist; it is called after the 10-second timer or after a fallback
     * call has been dialed.
     */
    private void enableDriverCall() {
        bottomView.setDriverCallEnableState(true);
    }

    private void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
    }

    private boolean isDragging() {
        return dragState != null
                && (dragState == SlideDirection.DOWN || dragState == SlideDirection.UP);
    }

    private boolean isStateOrNoneMode() {
        return displayMode == DisplayMode.STATE || displayMode == DisplayMode.NONE;
    }

    /**
     * Always consumes the event; in ATTRS mode it does nothing at all, which blocks dragging
     * there. DOWN and UP always go to the animator. MOVE goes only when dragging up, or dragging
     * down while the middle area is taller than the collapse threshold. For example, with a 200 px
     * threshold and a 150 px middle, downward moves are ignored. The gesture detector keeps
     * receiving events until a direction has been detected.
     */
    private boolean onTopTouch(View view, MotionEvent event) {
        if (event == null || !isStateOrNoneMode()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                touchInProgress = true;
                animationHelper.handleDrag(buildTouchParams(event), this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchInProgress && (dragState == SlideDirection.UP
                        || (dragState == SlideDirection.DOWN
                        && middleContainer.getHeight() > animationHelper.getCollapseThreshold()))) {
                    animationHelper.handleDrag(buildTouchParams(event), this);
                }
                break;
        }
        if (dragState == null || dragState == SlideDirection.NOT_DETECTED) {
            touchHandler.handleTouch(event);
        }
        return true;
    }

    /**
     * Returns false so the container keeps its normal handling. DOWN goes to both the draggable
     * area and the child because the direction is not known yet. MOVE goes to only one of them,
     * depending on whether a vertical drag is under way. UP and CANCEL go to both, then dragState
     * is reset so the next gesture is detected from scratch.
     */
    private boolean onGroupTouch(ViewGroup container, View view, MotionEvent event) {
        if (event == null || !isStateOrNoneMode()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    dispatchToDraggable(event);
                } else {
                    dispatchToChild(container, event);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                dispatchToDraggable(event);
                dispatchToChild(container, event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Calling performClick on up or cancel keeps the container's click and
                // accessibility handling working even though the listener handles the touch
                // itself.
                container.performClick();
                dispatchToDraggable(event);
                dispatchToChild(container, event);
                dragState = SlideDirection.NOT_DETECTED;
                break;
        }
        if (dragState == null || dragState == SlideDirection.NOT_DETECTED) {
            touchHandler.handleTouch(event);
        }
        return false;
    }

    /**
     * The field is overwritten on each ACTION_UP, and each timer is also added to disposables, so
     * onDestroy cancels any timer still pending.
     */
    private void scheduleUserInteractionReset() {
        mapSubscription = Completable.timer(5L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::resetUserInteraction);
        disposables.add(mapSubscription);
    }

    /**
     * Paired with hideMap in onPause: the map becomes visible one second after resume, and any
     * timer error is only logged.
     */
    private void scheduleMapShow() {
        final Disposable delayedMap = Completable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMapDelayed, LoggingProvider.getInstance()::logError);
        disposables.add(delayedMap);
    }

    private void resetUserInteraction() throws Exception {
        if (mapFragment != null) {
            mapFragment.setUserInteracted(false);
        }
    }

    private void showMapDelayed() throws Exception {
        if (mapFragment != null) {
            mapFragment.setMapVisible(true);
        }
    }

    /**
     * Does nothing if no login is stored or road events are off. Otherwise it makes one fetch,
     * then observes updates, calling onBundleStatusLoaded for each emission. The null check stops
     * a second stream from starting; onOrderStateUpdated disposes the current one first to force a
     * restart.
     */
    private void subscribeBundleStatus() {
        if (!AuthManager.getInstance().hasStoredLogin()) {
            return;
        }
        final GpsSettings settings = GpsSettings.getInstance();
        if (!settings.isRoadEventsEnabled()) {
            return;
        }
        if (bundleStatusSubscription == null) {
            bundleStatusSubscription = settings.fetchRoadEvents()
                    .ignoreElement()
                    .subscribeOn(Schedulers.io())
                    .andThen(settings.observeRoadEvents())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onBundleStatusLoaded, LoggingProvider.getInstance()::logError);
        }
    }

    /**
     * The list contents are not read; each emission only marks road events as shown and redraws
     * the map.
     */
    private void onBundleStatusLoaded(List list) throws Exception {
        GpsSettings.getInstance().setRoadEventsShown(true);
        if (mapFragment != null) {
            mapFragment.refresh();
        }
    }

    private static Publisher<Map<OrderBundle, List<SpecialTransportOrder>>> loadBundleState(FamilyInviteSettings fis, List list) throws Exception {
        return fis.loadOrdersMap().toFlowable().subscribeOn(Schedulers.io());
    }

    private static Publisher<List<SpecialTransportOrder>> loadBundleOrders(FamilyInviteSettings fis, List list) throws Exception {
        return fis.loadOrders();
    }

    /**
     * Runs on the main thread for every orders-map emission, before the session filter, so the
     * views update whether or not a session exists.
     */
    private void onOrdersLoaded(Map ordersMap) throws Exception {
        refreshDisplayMode();
    }

    /**
     * Returns true only when there is no active session, so loadSession runs only in that case.
     */
    private static boolean isNoOrderBundle(FamilyInviteSettings fis, Map ordersMap) throws Exception {
        return fis.getActiveSession() == null;
    }

    private static SingleSource<OrderResult> loadSession(Map orders) throws Exception {
        return AiProvider.getInstance().refresh();
    }

    /**
     * In ATTRS mode the containers are left alone so the attributes view stays in place, but the
     * order data is still refreshed below.
     */
    private void refreshDisplayMode() {
        if (displayMode == DisplayMode.STATE || displayMode == DisplayMode.NONE) {
            if (pendingOrderSwitch) {
                pendingOrderSwitch = false;
                restoreOrderState();
            } else {
                attachViews();
            }
        }
        updateOrderViews();
    }

    /**
     * A null result or a missing order view skips the refresh.
     */
    private void refreshOrderView(OrderResult result) throws Exception {
        if (result == null || orderView == null) {
            return;
        }
        orderView.refresh();
    }

    private void refreshStateView() {
        stateView.refresh();
    }

    /**
     * If no order is current, the first order of the current bundle is chosen and saved back; for
     * example, a bundle with orders [A, B] and no current order makes A current. The bundle branch
     * uses orderView, bottomView and stateView directly, so it relies on attachViews having
     * created them first.
     */
    private void updateOrderViews() {
        final FamilyInviteSettings fis = FamilyInviteSettings.getInstance();
        SpecialTransportOrder order = fis.getCurrentOrder();

        if (order == null) {
            final OrderBundle bundle = fis.getCurrentBundle();
            final Map<OrderBundle, List<SpecialTransportOrder>> orders = fis.getBundleOrders();
            if (orders != null && bundle != null) {
                final List<SpecialTransportOrder> bundleOrders = orders.get(bundle);
                if (bundleOrders != null && !bundleOrders.isEmpty()) {
                    order = bundleOrders.get(0);
                    fis.setCurrentOrder(order);
                }
            }
        }

        final OrderBundle bundle = fis.getCurrentBundle();
        if (bundle != null) {
            final List<SpecialTransportOrder> orders = fis.getBundleOrders().get(bundle);
            // The arrows are shown only when the bundle has more than one order to switch between.
            final boolean canClose = orders != null && orders.size() > 1;

            orderView.setCurrentBundle(fis.getCurrentBundle());
            orderView.setSpecialTransportOrder(order);
            orderView.refresh();

            bottomView.updateLayoutForDisplayType();

            if (mapFragment != null) {
                mapFragment.refresh();
            }

            // The comparison is made before setOrders replaces the list, so it compares the old
            // orders with the new ones; a change triggers the collapse animation below.
            final boolean needsAnimation = stateView.hasOrdersChanged(fis.getOrders());
            if (needsAnimation) {
                animationHelper.reset();
            }
            stateView.setOrders(fis.getOrders());

            if (order == null) {
                LoggingProvider.getInstance().logDebug(getClass(), "currentOrder == null");
                stateView.setSingleLine(false);
                stateView.setArrowsVisible(false);
                // For a bundle with no current order, the status text is set only while the bundle
                // is still NEW.
                if (fis.getCurrentBundle().getState() == OrderBundle.State.NEW) {
                    stateView.setStatusText(SpecialTransportOrder.getStatusText(null));
                }
                updateDisplayState();
                bottomView.setCancelButtonText(R.string.special_transport_cancel_bundle);
            } else {
                updateDisplayState();

                final String status = order.getStatus();
                // An empty status returns early, which also leaves the cancel button text
                // unchanged.
                if (TextUtils.isEmpty(status)) {
                    return;
                }

                LoggingProvider.getInstance().logDebug(getClass(), status);

                stateView.setSingleLine(true);
                stateView.setArrowsVisible(canClose);
                stateView.setStatusText(SpecialTransportOrder.getStatusText(status));

                if (!needsAnimation) {
                    stateView.refresh();
                } else {
                    runStateTransition(this::refreshStateView);
                }

                // The button reads "close" only when every order can be closed, and "cancel"
                // otherwise.
                if (allOrdersClosable()) {
                    bottomView.setCancelButtonText(R.string.special_transport_close_bundle);
                } else {
                    bottomView.setCancelButtonText(R.string.special_transport_cancel_bundle);
                }
            }
        } else if (!bundleFinishedDialogShown) {
            // With no current bundle left, the finished dialog is shown once, deferred to onResume
            // if the screen is inactive. Clearing disposables then stops the loading chain.
            bundleFinishedDialogShown = true;
            attachDefaultViews();

            if (isScreenActive()) {
                showBundleFinishedDialog();
            } else {
                resumeDialogPending = true;
            }
            disposables.clear();
        }
    }

    /**
     * Returns true when every non-null order is canceled; null entries are skipped, and an empty
     * list also counts as true. For example, [canceled, null] gives true, and [canceled, active]
     * gives false.
     */
    private boolean allOrdersInState() {
        final List<SpecialTransportOrder> orders = FamilyInviteSettings.getInstance().getOrders();

        if (orders.isEmpty()) {
            return true;
        }
        for (final SpecialTransportOrder order : orders) {
            if (order == null) {
                continue;
            }
            if (!order.isCanceled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same rule as allOrdersInState but checks isClosable, so an empty list counts as all
     * closable.
     */
    private boolean allOrdersClosable() {
        final List<SpecialTransportOrder> orders = FamilyInviteSettings.getInstance().getOrders();

        if (orders.isEmpty()) {
            return true;
        }
        for (final SpecialTransportOrder order : orders) {
            if (order == null) {
                continue;
            }
            if (!order.isClosable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same rule again with isCompleted; an empty list counts as all completed.
     */
    private boolean allOrdersCompleted() {
        final List<SpecialTransportOrder> orders = FamilyInviteSettings.getInstance().getOrders();

        if (orders.isEmpty()) {
            return true;
        }
        for (final SpecialTransportOrder order : orders) {
            if (order == null) {
                continue;
            }
            if (!order.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called only from the bundle branch of updateOrderViews, so the current bundle is non-null
     * here. The canceled check comes first, so an empty order list, which satisfies both checks,
     * always leads to the canceled dialog. The finished branch also waits until the rating view is
     * hidden. Either branch clears disposables, which ends the order stream.
     */
    private void updateDisplayState() {
        final FamilyInviteSettings fis = FamilyInviteSettings.getInstance();

        if (allOrdersInState() && !fis.getCurrentBundle().isStarted() && !bundleCanceledDialogShown) {
            attachDefaultViews();
            if (isScreenActive()) {
                showBundleCanceledDialog();
            } else {
                resumeCanceledDialogPending = true;
            }
        } else if (allOrdersCompleted() && !fis.getCurrentBundle().isStarted() && !bottomView.isRatingVisible()
                && !bundleFinishedDialogShown) {
            attachDefaultViews();
            if (isScreenActive()) {
                showBundleFinishedDialog();
            } else {
                resumeDialogPending = true;
            }
        } else {
            return;
        }

        disposables.clear();
    }

    /**
     * The chain fetches bundles, loads their orders, retries whenever handleError allows, loads
     * the order map, updates the views on the main thread and, only if there is no active session,
     * refreshes the session on io before refreshing the order view. Because retry sits after the
     * orders step, a retry resubscribes from fetchBundles. Failures after that point are only
     * logged.
     */
    private void loadBundles() {
        final FamilyInviteSettings fis = FamilyInviteSettings.getInstance();

        orderSubscription = fis.fetchBundles()
                .toFlowable()
                .subscribeOn(Schedulers.io())
                .flatMap(list -> loadBundleOrders(fis, list))
                .subscribeOn(Schedulers.io())
                .retry(this::handleError)
                .flatMap(list -> loadBundleState(fis, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onOrdersLoaded)
                .filter(fs -> isNoOrderBundle(fis, fs))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMapSingle(fs -> loadSession(fs))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshOrderView, LoggingProvider.getInstance()::logError);
        disposables.add(orderSubscription);
    }

    /**
     * On failure the exit load is dropped and the screen stays open.
     */
    private void onBundleError(Throwable e) throws Exception {
        exitSubscription.dispose();
    }

    /**
     * The map is not read; a successful load is the signal to open MainActivity and close this
     * screen.
     */
    private void onBundleFinished(Map orderMap) throws Exception {
        exitSubscription.dispose();
        MainActivity.launch(this);
        finish();
    }

    /**
     * cancelBundle reports success as a Boolean. A false value is filtered out so nothing further
     * happens, and a true value loads the bundle's remaining active orders. Any error along the
     * chain opens the cancel-error dialog.
     */
    private void loadSpecialTransportOrdersToCancel() {
        final FamilyInviteSettings fis = FamilyInviteSettings.getInstance();

        final Disposable cancelOrders = fis.cancelBundle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(BundlesStatusActivity::identityBoolean)
                .flatMap(ignored -> loadOrderStatus(fis, ignored))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onSpecialTransportOrdersLoaded,
                        error -> showCancelError(error)
                );
        disposables.add(cancelOrders);
    }

    private static boolean identityBoolean(Boolean value) throws Exception { return value; }

    /**
     * Loads the orders still active in the current bundle, which onSpecialTransportOrdersLoaded
     * uses to confirm that the cancel took effect.
     */
    private static MaybeSource<List<SpecialTransportOrder>> loadOrderStatus(FamilyInviteSettings fis, Boolean ignored) throws Exception {
        return fis.loadActiveOrders(fis.getCurrentBundleId()).toMaybe().subscribeOn(Schedulers.io());
    }

    private void onSpecialTransportOrdersLoaded(List<SpecialTransportOrder> orders) {
        // If any order is still active after the cancel, the cancel is reported as failed and
        // local state is kept.
        if (!orders.isEmpty()) {
            showCancelError(new IOException());
            return;
        }

        final SpecialTransportOrder current = FamilyInviteSettings.getInstance().getCurrentOrder();
        if (current != null) {
            // The current order is marked aborted and the views refreshed before the order stream
            // is stopped, so that no later emission overwrites the result.
            current.setStatus("aborted");
        }

        updateOrderViews();

        if (orderSubscription != null) {
            orderSubscription.dispose();
            orderSubscription = null;
        }

        cancelBundleAndReset();
    }

    /**
     * Clears the bundles, session, button state, saved current order and location tracking, then
     * reloads the orders map; a successful reload goes on to MainActivity through
     * onBundleFinished.
     */
    private void cancelBundleAndReset() {
        FamilyInviteSettings.getInstance().clearBundles();
        FamilyInviteSettings.getInstance().resetState();
        ButtonsState.getInstance().reset();
        FamilyInviteSettings.getInstance().setBundleClosed(true);
        AppPreferences.getInstance().clearCurrentOrder();
        LocationProvider.getInstance().stopUpdates();
        LocationProvider.getInstance().setDestination(null);
        subscribeBundleFinish();
    }

    /**
     * On error, onCallDriverError falls back to dialing a phone number directly.
     */
    private void requestDriverCall() {
        final Disposable callRequest = FamilyInviteSettings.getInstance()
                .requestDriverCall()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCallRequestSent, this::onCallDriverError);
        disposables.add(callRequest);
    }

    private void showCallRequestSent() throws Exception {
        Toast.makeText(this,
                R.string.select_crew_activity_call_request_send,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-enables the call button 10 seconds after a request, which limits how often requests can
     * be repeated.
     */
    private void enableDriverCallAfterDelay() {
        final Disposable enableCall = Completable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::enableDriverCall);
        disposables.add(enableCall);
    }

    /**
     * Dials the crew phone if one is known, otherwise the dispatcher phone for the active group.
     * If neither exists it only logs, and the button stays disabled until the 10-second timer
     * turns it back on.
     */
    private void onCallDriverError(Throwable error) throws Exception {
        final VtmGroupManager groupManager = VtmGroupManager.getInstance();
        final VtmGroup currentGroup = groupManager.getActiveGroup();

        if (!TextUtils.isEmpty(CallStateHelper.g())) {
            final String driverNumber = CallStateHelper.g();
            PhoneDialer.call(this, driverNumber);
            enableDriverCall();
        } else if (!TextUtils.isEmpty(ClientSettings.getInstance().getPhone(currentGroup))) {
            final String dispatcherNumber = ClientSettings.getInstance().getPhone(currentGroup);
            PhoneDialer.call(this, dispatcherNumber);
            enableDriverCall();
        }

        LoggingProvider.getInstance().logError(error);
    }

    private void showCancelError(Throwable error) {
        final CancelBundleErrorDialog dialog = new CancelBundleErrorDialog();
        dialog.show(getSupportFragmentManager(), "CANCEL_BUNDLE_ERROR_DIALOG_TAG");
        LoggingProvider.getInstance().logError(error);
    }

    /**
     * The badge and button are shown only for a positive count; with zero the button is gone and
     * the label is cleared.
     */
    private void updateOrdersBadge() {
        if (getOrdersCount() > 0) {
            if (ordersButton != null) {
                ordersButton.setVisibility(View.VISIBLE);
            }
            if (ordersCountView != null) {
                setNumberLabel(getOrdersCount(), ordersCountView);
            }
        } else {
            if (ordersButton != null) {
                ordersButton.setVisibility(View.GONE);
            }
            if (ordersCountView != null) {
                ordersCountView.setText(null);
            }
        }
    }

    /**
     * Adds the saved regular orders to the special-transport orders; for example, 2 and 1 give a
     * badge of 3.
     */
    private int getOrdersCount() {
        final AppPreferences preferences = AppPreferences.getInstance();
        return preferences.getOrdersCount() + FamilyInviteSettings.getInstance().getOrdersCount();
    }

    private void releaseMapView() {
        if (mapFragment != null) {
            mapFragment.pauseUpdates();
            mapFragment.stopUpdates();
        }
    }

    /**
     * Used as the back action when leaving from NONE mode, so the session and saved order are
     * cleared on exit.
     */
    private static void resetSession() {
        FamilyInviteSettings.getInstance().resetState();
        AppPreferences.getInstance().clearCurrentOrder();
    }

    private void subscribeBundleFinish() {
        exitSubscription = FamilyInviteSettings.getInstance()
                .loadOrdersMap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBundleFinished, this::onBundleError);
        disposables.add(exitSubscription);
    }

    /**
     * Finishes this screen so that back from the orders list does not return here.
     */
    private void onOrdersButtonClick(View view) {
        CurrentOrdersActivity.start(this, getLaunchMode());
        finish();
    }

    /**
     * The checks are tried in priority order: request a driver call when the feature is on and a
     * crew exists, otherwise dial the crew phone, otherwise dial the dispatcher. When the request
     * path was taken, the button is disabled and re-enabled after 10 seconds.
     */
    private void onCallDriverClick(View view) {
        if (CallStateHelper.c()) {
            requestDriverCall();
        } else if (CallStateHelper.e()) {
            final String driverNumber = CallStateHelper.g();
            PhoneDialer.call(this, driverNumber);
        } else if (CallStateHelper.d()) {
            final VtmGroup currentGroup = VtmGroupManager.getInstance().getActiveGroup();
            final String dispatcherNumber = ClientSettings.getInstance().getPhone(currentGroup);
            PhoneDialer.call(this, dispatcherNumber);
        }

        if (CallStateHelper.c()) {
            bottomView.setDriverCallEnableState(false);
            enableDriverCallAfterDelay();
        }
    }

    private void onBackgroundClick(View view) {
        // The overlay can still receive a click while fading out, so the tap counts only while it
        // is visible.
        if (blackBackground.getVisibility() == View.VISIBLE) {
            handleBackNavigation();
        }
    }

    /**
     * Back collapses the sheet in STATE mode and returns to the state view in ATTRS mode. In NONE
     * mode it leaves the screen, with resetSession set as the base class's back action.
     */
    private void handleBackNavigation() {
        if (displayMode == DisplayMode.STATE) {
            runStateTransition(null);
        }
        else if (displayMode == DisplayMode.ATTRS) {
            onCloseAttrsRequested();
        } else {
            backPressAction = () -> resetSession();
            super.onBackPressed();
        }
    }

    private void onStateTransitionDone(AnimationCallbacks.AnimationCallback callback) {
        // The mode becomes NONE only after both collapse queues finish, so touches keep being
        // routed as STATE until then.
        displayMode = DisplayMode.NONE;
        if (callback != null) {
            callback.onEnd();
        }
    }

    private void hideMiddleContainer() {
        clearContainer(middleContainer);
    }

    private void hideOrdersButton() {
        blackBackground.setVisibility(View.GONE);
    }

    // Switches to the bundle and order passed by a push notification.
    private void handleIntentOrder() {
        // Ids from a push are applied here: the bundle is switched, or the order is selected
        // within the current bundle.
        final PushProvider pushProvider = PushProvider.getInstance();
        final FamilyInviteSettings fis = FamilyInviteSettings.getInstance();
        final String orderIdStr = pushProvider.getOrderId();
        final String bundleIdStr = pushProvider.getBundleId();

        // Both ids are required; if either is missing, nothing is changed and the push data is
        // kept.
        if (bundleIdStr == null || bundleIdStr.isEmpty()
                || orderIdStr == null || orderIdStr.isEmpty()) {
            return;
        }

        // The ids are cleared right away, so each push is applied only once, even if parsing fails
        // below.
        pushProvider.setOrderId(null);
        pushProvider.setBundleId(null);

        // -1 marks a value that failed to parse. For example, "12" and "x" parse orderId as 12 but
        // then throw on bundleId, so pendingOrderId is left unset and the method returns.
        long orderId = -1;
        long bundleId = -1;

        try {
            orderId = Long.parseLong(orderIdStr);
            bundleId = Long.parseLong(bundleIdStr);
            pendingOrderId = orderId;
        } catch (NumberFormatException e) {
            LoggingProvider.getInstance().logError(e);
        }

        if (orderId == -1 || bundleId == -1) {
            return;
        }

        final long currentBundleId = fis.getCurrentBundleId();
        // For another bundle, the matching bundle is made current and the stream is reloaded.
        // pendingOrderSwitch makes the next emission call restoreOrderState, which then selects
        // pendingOrderId. If the bundle is not in the map, nothing changes.
        if (currentBundleId != bundleId) {
            final Map<OrderBundle, List<SpecialTransportOrder>> bundles = fis.getBundleOrders();
            if (bundles == null || bundles.isEmpty()) {
                return;
            }
            for (final OrderBundle bundle : bundles.keySet()) {
                if (bundle != null && bundle.getId() == bundleId) {
                    if (orderSubscription != null) {
                        orderSubscription.dispose();
                        orderSubscription = null;
                    }
                    pendingOrderSwitch = true;
                    fis.setCurrentBundleId(bundle.getId());
                    fis.setCurrentBundle(bundle);
                    loadBundles();
                    break;
                }
            }
        } else {
            final SpecialTransportOrder order = fis.getCurrentOrder();
            // Within the current bundle, only a different order needs selecting in the state view.
            if (order != null && order.getId() != orderId) {
                stateView.selectOrder(orderId);
            }
        }
    }

    /**
     * With a pending id, the matching order is made current and selected, and the id is reset to
     * 0. If no order matches, only the bundle is shown and the id is kept. With no pending id, the
     * first order is made current.
     */
    private void restoreOrderState() {
        final FamilyInviteSettings fis = FamilyInviteSettings.getInstance();

        bottomView.setDisplayType(DisplayType.ORDER);
        bottomStateView.setDisplayType(DisplayType.ORDER);
        bottomView.updateLayoutForDisplayType();

        stateView.setOrders(fis.getOrders());
        stateView.resetSelection();

        final List<SpecialTransportOrder> orders = fis.getBundleOrders().get(fis.getCurrentBundle());
        if (orders != null && !orders.isEmpty()) {
            if (pendingOrderId != 0) {
                boolean found = false;
                for (final SpecialTransportOrder order : orders) {
                    if (order == null) {
                        continue;
                    }
                    if (order.getId() == pendingOrderId) {
                        found = true;
                        fis.setCurrentOrder(order);
                        stateView.setSingleLine(true);
                        stateView.setStatusText(SpecialTransportOrder.getStatusText(order.getStatus()));
                        stateView.selectOrder(pendingOrderId);
                        pendingOrderId = 0;
                        break;
                    }
                }
                if (!found) {
                    orderView.setCurrentBundle(fis.getCurrentBundle());
                    orderView.refresh();
                    return;
                }
            } else {
                fis.setCurrentOrder(orders.get(0));
                stateView.setSingleLine(true);
                stateView.setStatusText(SpecialTransportOrder.getStatusText(orders.get(0).getStatus()));
            }
        }

        orderView.setCurrentBundle(fis.getCurrentBundle());
        orderView.refresh();
    }

    private void showBundleFinishedDialog() {
        // The flag is also set here because onResume calls this directly. The dialog cannot be
        // dismissed, so the user has to confirm through onBundleFinishedConfirmed.
        bundleFinishedDialogShown = true;
        final BundleFinishedDialog dialog = new BundleFinishedDialog();
        dialog.setListener(this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "BUNDLE_FINISHED_DIALOG_TAG");
    }

    private void showBundleCanceledDialog() {
        // The same as the finished dialog, except that confirming leads to
        // onBundleCanceledConfirmed.
        bundleCanceledDialogShown = true;
        final BundleCanceledDialog dialog = new BundleCanceledDialog();
        dialog.setListener(this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "BUNDLE_CANCELED_DIALOG_TAG");
    }

    private void showTransportNotAvailableDialog() {
        final TransportNotAvailableDialog dialog = new TransportNotAvailableDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(),
                "TRANSPORT_NOT_AVAILABLE_DIALOG_TAG", this);
    }

    /**
     * Gives the animator every container it moves or fades, along with the current event.
     */
    private DragParams buildTouchParams(MotionEvent event) {
        final DragParams params = DragParamsFactory.obtain();
        params.root = allContainer;
        params.draggable = draggableContainer;
        params.top = topContainer;
        params.middle = middleContainer;
        params.bottom = bottomContainer;
        params.background = blackBackground;
        params.event = event;
        return params;
    }

    /**
     * Reuses one event, changing its action from DOWN to UP, to deliver a tap at its coordinates
     * to the map container.
     */
    @Override
    public void simulateTouch(MotionEvent event) {
        event.setAction(MotionEvent.ACTION_DOWN);
        dispatchToMap(event);
        event.setAction(MotionEvent.ACTION_UP);
        dispatchToMap(event);
    }

    /**
     * Only in STATE or NONE. DOWN cancels a pending reset and marks the map as touched; UP
     * schedules the reset, so a finger lifted at 0 s clears the flag at 5 s unless a new DOWN
     * arrives first.
     */
    @Override
    public void onMapTouch(MotionEvent event) {
        if (displayMode == DisplayMode.STATE || displayMode == DisplayMode.NONE) {
            findViewById(R.id.map_container).dispatchTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mapSubscription != null && !mapSubscription.isDisposed()) {
                    mapSubscription.dispose();
                }
                if (mapFragment != null) {
                    mapFragment.setUserInteracted(true);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                scheduleUserInteractionReset();
            }
        }
    }

    @Override
    public void onOrderSelected(long orderId) {
        // There is no break, so every order with a matching id updates the current order and the
        // views; ids are expected to be unique.
        final List<SpecialTransportOrder> orders = FamilyInviteSettings.getInstance().getOrders();

        for (final SpecialTransportOrder order : orders) {
            if (order != null && order.getId() == orderId) {
                FamilyInviteSettings.getInstance().setCurrentOrder(order);
                stateView.setSingleLine(true);
                stateView.setStatusText(SpecialTransportOrder.getStatusText(order.getStatus()));
                if (mapFragment != null) {
                    mapFragment.refresh();
                }
                if (orderView != null) {
                    orderView.setSpecialTransportOrder(order);
                    orderView.refresh();
                }
                if (bottomView != null) {
                    bottomView.updateLayoutForDisplayType();
                }
            }
        }
    }

    @Override
    public void onDialogClosed() {}

    @Override
    public void onMapMoveStarted() {}

    @Override
    public void onCancelBundleConfirmed() {
        loadSpecialTransportOrdersToCancel();
    }

    @Override
    public void onAttrsChanged() {}

    @Override
    public void onOrderInfoClosed() {}

    @Override
    public void onMapMoveFinished() {}

    @Override
    public void onBundleFinishedConfirmed() {
        subscribeBundleFinish();
    }

    /**
     * When every order is closable and the bundle has not started, the bundle is reset locally
     * without a server call; otherwise the user must confirm, which leads to the server cancel.
     */
    @Override
    public void onCancelRequested() {
        final OrderBundle currentBundle = FamilyInviteSettings.getInstance().getCurrentBundle();
        if (allOrdersClosable() && (currentBundle == null || !currentBundle.isStarted())) {
            cancelBundleAndReset();
        } else {
            final CancelBundleConfirmationDialog dialog = new CancelBundleConfirmationDialog();
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(),
                    "CANCEL_BUNDLE_CONFIRMATION_DIALOG_TAG");
        }
    }

    @Override
    public void onBundleCanceledConfirmed() {
        cancelBundleAndReset();
    }

    @Override
    public void selectOrderFromEvent(OrderEvent roadEvent) {
        // Only road-event markers open a dialog, and only while road events are enabled.
        if (roadEvent != null && roadEvent.getMarkerId() == OrderEvent.ROAD_EVENT
                && GpsSettings.getInstance().isRoadEventsEnabled()) {
            showRoadEventDialog(roadEvent);
        }
    }

    @Override
    public void onMapReady() {}

    /**
     * Restarts the road-event stream so the map reflects the new order state.
     */
    @Override
    public void onOrderStateUpdated() {
        disposeBundleStatus();
        subscribeBundleStatus();
    }

    /**
     * The middle area is made visible and emptied when a drag starts; onExpanded puts the order
     * view back in if the drag ends expanded.
     */
    @Override
    public void onDragStarted() {
        transitionPending = true;
        middleContainer.setVisibility(View.VISIBLE);
        animationHelper.release(middleContainer);
        clearContainer(middleContainer);
    }

    /**
     * Applies the collapsed layout once per drag: puts stateView back in the top container if it
     * is missing, restores full alpha, fades the overlay out over 150 ms and then hides it, and
     * switches to NONE. touchInProgress is cleared even when no transition was pending.
     */
    @Override
    public void onCollapsed() {
        if (transitionPending) {
            transitionPending = false;

            middleContainer.setVisibility(View.GONE);
            middleContainer.removeAllViews();

            animationHelper.collapse(middleContainer);
            animationHelper.release(middleContainer);

            if (topContainer.indexOfChild(stateView) == -1) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setAlpha(1);
                addChildView(topContainer, stateView);
            }

            if (animationHelper.getDraggedView() != null
                    && animationHelper.getDraggedView().getAlpha() < 1) {
                animationHelper.getDraggedView().setAlpha(1);
            }

            if (blackBackground.getAlpha() > 0) {
                blackBackground.animate()
                        .alpha(0).setDuration(150)
                        .withEndAction(this::hideBlackBackground)
                        .start();
            }

            bottomView.setDisplayType(DisplayType.ORDER);
            bottomView.updateLayoutForDisplayType();
            orderView.refresh();
            setDisplayMode(DisplayMode.NONE);
        }

        touchInProgress = false;
    }

    private void hideBlackBackground() {
        blackBackground.setVisibility(View.GONE);
    }

    /**
     * The mode is set first so the touch handlers stop reacting. The bottom view fades out and the
     * top container is cleared while switching to ATTRS, and after both queues finish the
     * attributes view goes into the middle area.
     */
    @Override
    public void onShowAttrs() {
        setDisplayMode(DisplayMode.ATTRS);

        final Queue animation =
                stateTransitions.hideAnimations();

        final Queue queueSteps
                = stateTransitions.modeAnimations(DisplayMode.ATTRS, this::animateBottomOut, this::showAttrsMode);
        queueRunner.run(queueSteps, animation, this::showAttrsInMiddle);
    }

    private void animateBottomOut() {
        AnimationUtils.fadeOut(bottomView);
    }

    private void showAttrsMode() {
        clearContainer(topContainer);
        bottomView.setDisplayType(DisplayType.ATTRS);
        bottomView.updateLayoutForDisplayType();
        attrsView.setAlpha(1);
    }

    private void showAttrsInMiddle() {
        replaceContainerView(middleContainer, attrsView);
    }

    /**
     * Reverses onShowAttrs: the mode is set to STATE, the top container gets stateView and the
     * bottom view goes back to ORDER, and after both queues the middle area gets orderView.
     */
    @Override
    public void onCloseAttrsRequested() {
        setDisplayMode(DisplayMode.STATE);

        final Queue queueSteps =
                stateTransitions.hideAnimations();

        final Queue orders =
                stateTransitions.modeAnimations(DisplayMode.STATE, null, this::showStateMode);
        queueRunner.run(orders, queueSteps, this::showOrderMode);
    }

    private void showStateMode() {
        replaceContainerView(topContainer, stateView);

        orderView.setAlpha(1);
        stateView.setAlpha(1);

        bottomView.setDisplayType(DisplayType.ORDER);
        bottomView.updateLayoutForDisplayType();

        orderView.refresh();
        stateView.refresh();
        AnimationUtils.fadeIn(topContainer);
    }

    private void showOrderMode() {
        replaceContainerView(middleContainer, orderView);
    }

    /**
     * The order view is re-added only if onDragStarted left the middle area empty. The overlay is
     * made visible and faded to full opacity over 150 ms, and the mode becomes STATE.
     */
    @Override
    public void onExpanded() {
        if (transitionPending) {
            transitionPending = false;
            middleContainer.setVisibility(View.VISIBLE);

            if (middleContainer != null && middleContainer.getChildAt(0) == null) {
                addChildView(middleContainer, orderView);
            }

            animationHelper.expand(middleContainer);
            animationHelper.release(middleContainer);

            if (blackBackground.getVisibility() != View.VISIBLE) {
                blackBackground.setVisibility(View.VISIBLE);
            }

            if (animationHelper.getDraggedView() != null
                    && animationHelper.getDraggedView().getAlpha() < 1) {
                animationHelper.getDraggedView().setAlpha(1);
            }

            if (blackBackground.getAlpha() < 1) {
                blackBackground.animate()
                        .alpha(1).setDuration(150)
                        .start();
            }

            orderView.refresh();
            setDisplayMode(DisplayMode.STATE);
        }

        touchInProgress = false;
    }

    @Override
    public void onRoadEventInfo(RoadEventInfo roadEventInfo) {}

    @Override
    public void onOrderInfoReceived(OrderInfo orderInfo) {}

    /**
     * Active only while road events are enabled; it looks up what lies under the press point and
     * opens the creation dialog with that information.
     */
    @Override
    public void onMapLongPress(MotionEvent event) {
        if (mapFragment != null && GpsSettings.getInstance().isRoadEventsEnabled()) {
            final OrderInfo orderInfo =
                    mapFragment.getOrderInfoAt(event.getX(), event.getY());
            final OrderDialogs dialog = new OrderDialogs();
            dialog.setListener(this);
            dialog.setOrderInfo(orderInfo);
            dialog.show(getSupportFragmentManager(), "ROAD_EVENT_CREATION_DIALOG_TAG", this);
        }
    }

    private void showRoadEventDialog(OrderEvent roadEvent) {
        // -1 marks a marker that has no road event attached.
        if (roadEvent == null || roadEvent.getRoadEventId() == -1) {
            return;
        }
        final List<RoadEvent> roadEvents = GpsSettings.getInstance().getRoadEvents();

        if (roadEvents.isEmpty()) {
            return;
        }

        // There is no break, so one dialog opens for each cached event whose id matches.
        for (RoadEvent event : roadEvents) {
            if (event != null && event.getId() == roadEvent.getRoadEventId()) {
                final RoadEventDialog dialog = new RoadEventDialog();
                dialog.setRoadEvent(event);
                dialog.show(getSupportFragmentManager(), "ROAD_EVENT_VIEW_DIALOG_TAG", this);
            }
        }
    }

    @Override
    public void onEventReceived(EventMessage eventMessage) {}

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Static checks that decide how the call button reaches someone about the current order.
     */
    public static class CallStateHelper {

        /**
         * True when the driver-call setting is on and the current order has a crew.
         */
        private static boolean c() {
            return AppPreferences.getInstance().isDriverCallEnabled()
                    && f() != null;
        }

        /**
         * True when the active group has a non-empty dispatcher phone.
         */
        public static boolean d() {
            final VtmGroup currentGroup
                    = VtmGroupManager.getInstance().getActiveGroup();
            return !TextUtils.isEmpty(ClientSettings.getInstance().getPhone(currentGroup));
        }

        /**
         * True when the current order's crew has a non-empty phone.
         */
        public static boolean e() {
            return !TextUtils.isEmpty(g());
        }

        /**
         * Returns the crew of the current order, or null when there is no current order.
         */
        private static Crew f() {
            final SpecialTransportOrder currentOrder = FamilyInviteSettings.getInstance().getCurrentOrder();
            if (currentOrder == null) {
                return null;
            }
            return currentOrder.getCrew();
        }

        /**
         * Returns the crew's phone, or null when there is no crew.
         */
        private static String g() {
            final Crew crew = f();
            if (crew == null) {
                return null;
            }
            return crew.getPhone();
        }
    }
}
