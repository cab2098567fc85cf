package ru.zenrenix.taxophone.view.activities;

import addresses.Address;
import addresses.AddressList;

import ordersettings.AiProvider;

import analytics.Analytics;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import api.ApiClient;

import app.auth.AuthManager;
import app.dialogs.BlacklistWarningDialog;
import app.dialogs.CardAuthDialog;
import app.dialogs.ClientNotRegisteredDialog;
import app.dialogs.CrewSelectListener;
import app.dialogs.HoldConfirmDialog;
import app.dialogs.MapStateListener;
import app.dialogs.OrderCostChangedDialog;
import app.dialogs.OrderCostFailDialog;
import app.dialogs.OrderDialogs;
import app.dialogs.PhoneToDialDialog;
import app.dialogs.ThreeButtonDialog;
import app.dialogs.UnableToCancelOrderDialog;
import app.geo.ClientDataLoader;
import app.geo.OrderStatusUpdater;
import app.requirements.RequirementsManager;

import screens.AppScreens;

import buttons.ButtonsState;

import clientinfo.ClientInfoRepository;
import com.bumptech.glide.Glide;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import cost.CostCalculator;

import crew.Crew;

import crews.CrewManager;

import dialogs.AbortedOrderDialog;
import dialogs.ConfirmationDialog;
import dialogs.CrewStatusDialog;
import dialogs.InsufficientFundsDialog;
import dialogs.InsufficientFundsRefillDialog;
import dialogs.PenaltyDialog;
import dialogs.RoadEventDialog;
import dialogs.WaitingDialog;

import dimensions.DimensionConverter;

import drararex.CrewTypeSelection;

import display.DisplaySettings;

import events.ActionEvent;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

import formatting.VtmFormatter;

import groups.EventMessage;
import groups.VtmGroup;

import invites.FamilyInviteSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import location.LocationProvider;

import logging.LoggingProvider;

import maps.MapViewFactory;

import maps.LocationManager;

import models.CrewTab;
import models.MapItem;
import models.OrderEvent;
import models.OrderInfo;

import modes.OrderMode;

import orders.CurrentOrder;
import orders.Order;
import orders.OrderWorkCopy;

import phone.PhoneDialer;

import preferences.AppPreferences;

import push.PushProvider;

import dialogs.DialogFragmentBase;

import roadevents.RoadEvent;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.client_info_provider.models.ClientInfo;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.internal.CreateOrderResult;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApiErrors;
import ru.zenrenix.taxophone.provider.order_provider.internal.OrderSnapshot;
import ru.zenrenix.taxophone.provider.order_provider.models.order_models.create_order_request.OrderForCreatingResponse;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.GpayTransaction;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentOptions;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentPrice;
import ru.zenrenix.taxophone.provider.requirements_provider.models.Requirement;
import ru.zenrenix.taxophone.ui.add_card.AddCardActivity;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;
import ru.zenrenix.taxophone.ui.news.NewsActivity;
import ru.zenrenix.taxophone.utils.BitmapUtils;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;
import ru.zenrenix.taxophone.utils.animation_utils.AnimationUtils;
import ru.zenrenix.taxophone.utils.animation_utils.BottomSheetController;
import ru.zenrenix.taxophone.utils.animation_utils.LayoutUtils;
import ru.zenrenix.taxophone.utils.animation_utils.VisibilityUtils;
import ru.zenrenix.taxophone.utils.animation_utils.complex.orders.ComplexAnimatorController;
import ru.zenrenix.taxophone.view.activities.base.ActivityBase;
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

import selection.SelectionListener;

import services.AppServices;

import session.SessionManager;

import settings.ClientSettings;
import settings.GpsSettings;

import share.ShareHelper;

import states.AddressType;
import states.ContainerState;
import states.CrewAvailability;
import states.MarkersType;
import states.OrderState;

import touch.TouchTarget;

import transitions.AnimationStep;
import transitions.StateTransitionController;

import vtm.VtmGroupManager;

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
     * How high the sheet opens. It is UNKNOWN until resolveCrewsChoice settles it once from
     * CrewManager. applyCrewsChoice then expands the sheet for AVAILABLE, collapses it for
     * UNAVAILABLE, and does nothing for UNKNOWN.
     */
    @Keep
    private enum CrewsChoice {
        AVAILABLE,
        UNAVAILABLE,
        UNKNOWN
    }

    /**
     * Static, so that start, startWithCallbacks and launch can set it before the new instance
     * exists. Only launch sets it true. While it is true, refreshLayoutSizes maximizes the chat at
     * once instead of animating it, updateChatVisibility opens the chat as it does for an active
     * push, and onOrderUpdated leaves the bottom container alone. resetViewsState sets it back to
     * false.
     */
    private static boolean crewMapAnimating;

    /**
     * Listener handed to start or startWithCallbacks. clearPendingDialog calls its reloadInterface
     * once and then clears the reference. Being weak, the reference does not keep the caller
     * alive, and a listener that was already collected is skipped.
     */
    private static WeakReference<ActivityBase.ActivityBaseListener> listenerRef;
    /**
     * Second listener, set only by startWithCallbacks and used once by notifyPendingListener, in
     * the same way as listenerRef.
     */
    private static WeakReference<ActivityBase.ActivityBaseListener> pendingDialogRef;
    private PinView pinView;
    /**
     * Set by selectOrderFromEvent after a crew is picked from a map marker.
     * updateCrewAvailability, onClose and the finishing methods clear it; recheckCrewAvailability
     * clears it after sending analytics and tracking the selection.
     */
    private boolean isAutoSelecting;
    private View selectButton;
    /**
     * Cleared whenever a state handler finds crewState different from previousOrderState. While it
     * is false, refreshViews and showOrderedCrewState call observeLayoutForPadding again, and
     * submitOrderUpdate reads it to decide whether to save when nothing changed.
     */
    private boolean isCrewListReady;
    private TabLayout tabLayout;
    private ViewGroup topContainer;
    /**
     * While true, onBackPressed and presses on the dim overlay do nothing. onOrderUpdateError sets
     * it back to false.
     */
    private boolean isBackLocked;
    private boolean isBottomLocked;
    /**
     * Chosen by resolveOrderMode in onCreate. It stays null when there is nothing to restore and
     * no order can be made; onCreate then leaves for the main screen before any view that depends
     * on the mode is built, so the rest of the class can treat it as set.
     */
    private OrderMode orderMode;
    /**
     * Set the first time showErrorDialog shows its banner and never cleared in this class, so that
     * banner comes up at most once per activity.
     */
    private boolean isDialogShown;
    /**
     * Layout params of bottomContainer from before maximizeBottomContainer stretched it to
     * MATCH_PARENT for the chat; hidePanelAnimated puts them back when the chat closes.
     */
    private ViewGroup.LayoutParams savedLayoutParams;
    /**
     * Set in onPause and cleared in onResume. checkPaymentOptions also sets it when it shows the
     * payment-type dialog, and shows that dialog only while it is false, so after a pause and
     * resume the dialog can come back.
     */
    private boolean isPaused;
    /**
     * When true, checkPaymentOptions takes the branch that needs no card, and dismissFragments
     * leaves open dialogs alone.
     */
    private boolean isClientUnregistered;
    /**
     * True while a manual order is being made or crew polling runs; refreshViews clears the map's
     * order routes meanwhile. hideLoading, resetOrderCreation and closeScreen set it back to
     * false.
     */
    private boolean isLoading;
    /**
     * The snackbar shown by showHoldSuccessSnackbar. Its own action button and dismissTransientUi
     * dismiss it.
     */
    private Snackbar cancelSnackbar;
    /**
     * Height of bottomContainer saved before a panel or the chat takes over. collapseOrderSheet
     * sets the container back to it, and createTouchTarget passes it to the animations.
     */
    private int mapHeight;
    /**
     * The indefinite snackbar of showPaymentChangedSnackbar, dismissed by its action button or by
     * dismissTransientUi.
     */
    private Snackbar errorSnackbar;
    /**
     * Height of interceptLayout, saved together with mapHeight and passed to the animations
     * through createTouchTarget.
     */
    private int orderContentHeight;
    /**
     * Set when showPenaltyBanner shows the shared banner. hideCrewViews hides the banner only
     * while it is set and does not clear it; only collapseOrderSheet sets it back to false.
     */
    private boolean isCrewViewsShown;
    private boolean isHintScheduled;
    private Disposable orderSubscription;
    /**
     * Set by showMapRoute. onCrewsUpdated redraws and zooms to the route only while it is set and
     * the chat is hidden.
     */
    private boolean needsMapRefresh;
    /**
     * The order poll built in loadPreliminaryInfo. While it is live, another call to
     * loadPreliminaryInfo starts nothing new. disposeChatSubscription disposes and nulls it, which
     * lets the next call start a fresh poll; needsReload and isOrderAwaiting read a null or
     * disposed value as no poll running.
     */
    private Disposable activeOrderTracker;
    /**
     * Set by onBottomSheetDragStarted on the first move of a drag on the handle.
     * onExpandAnimationEnd finishes the expansion only while it is set and then clears it.
     * showQueueDialog and showPenaltyBanner show nothing while it is set.
     */
    private boolean isExpandPending;
    /**
     * A latch of the state handlers, not the value that the isBackPressEnabled() method returns
     * (that one is isBackEnabled). Most handlers set it false; showAvailableCrews sets it true the
     * first time it sets up the crew tabs, so that setup runs once until another handler clears
     * it.
     */
    private boolean isBackPressEnabled;
    /**
     * Latch of showUnregisteredDialog, so its dialog is shown once per activity.
     */
    private boolean isUnregisteredDialogShown;
    /**
     * Measured heights of interceptLayout and bottomContainer, filled by the layout listeners of
     * observeLayoutForPadding. The map padding is set from them only when both are above zero.
     */
    private int controlsHeight;
    private int bottomContainerHeight;
    /**
     * Within one drag on the handle, marks that the first ACTION_MOVE was seen, so
     * onBottomSheetDragStarted runs once per gesture. ACTION_UP and ACTION_CANCEL clear it.
     */
    private boolean isMapTouchEnabled;
    private boolean layoutListenersAdded;
    private boolean isAnimationRunning;
    /**
     * Starts true. The first switch to CREW_UNAVAILABLE while restoring an order uses it up in
     * restoreOrderState, which then schedules the delayed order check instead of animating to the
     * crew selection. A server state of new also clears it.
     */
    private boolean crewAccepted = true;
    /**
     * Latch of refreshSelectionView and refreshOrderOnResume. The first of them to run for an
     * order that is not being restored dispatches its state once more, and the latch stops that
     * second dispatch from recursing again.
     */
    private boolean isChatVisible;
    /**
     * Set when showQueueDialog shows the queue banner and never cleared here, so the banner shows
     * at most once per activity. hideQueueAlert hides the banner views only while it is set.
     */
    private boolean isQueueAlertShown;
    /**
     * Whether the preferences had an active order at the previous poll tick; handleOrderUpdate
     * compares it with the new tick to see an active order appear.
     */
    private boolean hadActiveOrder;
    private boolean firstOrderLoad;
    /**
     * Raw Y of the last ACTION_DOWN on the sheet, paired with downRawX. Both go to -1 at the end
     * of a gesture, and isTouchNear then never reports a tap.
     */
    private float downRawY;
    /**
     * The screen's current order state. Only replaceMode writes it, moving the old value into
     * previousOrderState, so the handlers can compare the two to tell whether the state just
     * changed.
     */
    private CrewAvailability crewState;
    private CrewAvailability previousOrderState;
    private WaitingDialog waitingDialog;
    /**
     * Latch so that refreshOrderOnResume logs the crew-assigned event once per activity.
     */
    private boolean isOrderContentShown;
    /**
     * Marker type to put on the map once no panel covers it. The marker methods store it here
     * instead of applying it while the chat is shown or the order panel is open; resetViewsState
     * and setupFooterButton hand it to the map later.
     */
    private MarkersType markersDisplayType;
    /**
     * Latch so that handleOrderInfo logs the crew-at-place event once per activity.
     */
    private boolean isCrewListShown;
    private boolean isFirstStateChange;
    /**
     * Handler and runnable of the 10-second auto-hide of the shared banner, set by showErrorDialog
     * and showPenaltyBanner. cancelDelayedTask removes the runnable and nulls both.
     */
    private Handler uiHandler;
    /**
     * The root view. resetConstraints casts it to ConstraintLayout, so the root of the layout has
     * to be one.
     */
    private ViewGroup mainContainer;
    private Runnable crewRunnable;
    private ViewGroup mapContainer;
    /**
     * Handler and action of the 2-second delayed order check set by scheduleOrderCheck. saveState
     * in onPause removes the callback and drops the handler but keeps the action; hasPendingAction
     * recognises exactly that pair, and onResume then runs the action at once.
     */
    private Handler delayHandler;
    /**
     * The sheet's container. It holds orderContentView or a panel that takes its place, and its
     * touches go through handleInterceptTouch.
     */
    private InterceptableFrameLayout interceptLayout;
    private Runnable pendingAction;
    /**
     * Container under the sheet that holds orderControlView, the crew list, the chat or the finish
     * panel; they are swapped with replaceContainerView and placeView.
     */
    private ViewGroup bottomContainer;
    private boolean isMapReady;
    private OrderContentView orderContentView;
    private boolean isRouteBuilt;
    private CrewListFragment crewListView;
    /**
     * While true, shouldAutoSelectCrew always answers false.
     */
    private boolean isAutoCrewDisabled;
    private OrderControlView orderControlView;
    /**
     * Latch so that showAbortedOrderDialog shows one dialog at a time; onAbortDialogClosed clears
     * it.
     */
    private boolean isAbortDialogShown;
    /**
     * The DisplayPanel created by initAccelerationView for accelerating the order. Its display
     * state decides what Back, the overlay and many state handlers do.
     */
    private DisplayPanel topPanel;
    private boolean isOrderRestored;
    /**
     * The CrewPanel created by createAddressSearchView and used as the cancel panel; it carries
     * the cancel state set in applyCancelState until handleCancelState runs it.
     */
    private CrewPanel secondaryPanel;
    private String lastOrderState;
    private ChatView chatView;
    /**
     * Last direction reported by mapOverlayView. handleInterceptTouch resets it to NOT_DETECTED at
     * the end of every sheet gesture.
     */
    private DragGesture.SlideDirection slideDirection;
    private MapView mapView;
    /**
     * DragGesture fed with every sheet and handle touch; its only overridden callback stores the
     * direction in slideDirection.
     */
    private DragGesture mapOverlayView;
    private MapViewTouchableLayer mapTouchLayer;
    /**
     * Latch of checkPaymentOptions, so the payment-changed snackbar shows once per activity.
     */
    private boolean isBottomHidden;
    private View placeholderView;
    /**
     * BottomSheetController that moves the sheet between positions and follows drags on the
     * handle.
     */
    private BottomSheetController animationHelper;
    private View ordersButton;
    /**
     * Builds the queues of animation steps; it is attached to mainContainer on the first layout
     * pass, see initAnimators.
     */
    private ComplexAnimatorController animatorController;
    private TextView ordersCountText;
    /**
     * Runs a pair of queues built by animatorController and then calls the given end callback.
     */
    private StateTransitionController animationQueueRunner;
    private Vibrator vibrator;
    private float downRawX;
    private FooterButtonView footerButton;
    private float chatSlideOffset;
    /**
     * Separate composite for payment and search-query requests, disposed as a whole by
     * dismissTransientUi and unsubscribeAll.
     */
    private final CompositeDisposable dialogSubscriptions = new CompositeDisposable();
    private boolean isSearchActive;
    private boolean isChatOpened = false;
    private boolean isRouteShown = false;

    /**
     * While true, moves on the handle keep reaching animationHelper when the sheet may grow.
     * ACTION_DOWN and ACTION_UP set it; collapseOrderSheet and onExpandAnimationEnd clear it,
     * which stops the forwarding for the rest of the gesture.
     */
    private boolean isFirstShow = true;

    private CrewsChoice crewsChoice = CrewsChoice.UNKNOWN;
    /**
     * Gates the toasts of showCallRequestSent and handleOrderError; nothing in this class sets it
     * to false.
     */
    private boolean isCrewsAvailable = true;

    /**
     * Main composite for Rx work. onDestroy calls clear rather than dispose, which disposes the
     * members but leaves the composite usable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private View currentLocationButton;
    private View overlayView;
    private boolean orderUpdating;
    /**
     * Second argument of setInterceptableState. canExpandOrderSheet lets a downward drag through
     * only while it is false, unless forced, and collapseOrderSheet finishes a collapse only while
     * it is true.
     */
    private boolean isCollapsing = false;
    private boolean orderWasUpdated;
    private boolean orderStateRefreshNeeded;
    /**
     * Set when the footer's done action runs or an order update is submitted. setFooterButton
     * reads it when the footer is switched off to choose between refreshing, saving or dropping
     * the edit, and then clears it.
     */
    private boolean doneButtonClicked;
    private boolean orderUpdateSucceeded;
    private String currentOperationId;
    /**
     * Panel that replaces the bottom controls while the map shows chat points or the driver's
     * location.
     */
    private FinishPanel finishPanel;
    /**
     * Timer of startRefreshTimer; disposeTimerSubscription disposes and nulls it.
     */
    private Disposable orderDisposable;
    private Disposable disposable;
    private View dialogContainer;
    private TextView dialogTitleView;
    private TextView dialogMessageView;
    private TextView dialogButtonView;
    /**
     * Set by recheckCrewAvailability while a crew check runs; meanwhile handleOrderState returns
     * at once and refreshViews skips its refreshes. handleCrewAvailable, showOrderError,
     * onPreliminaryError, logAndResetWaiting and handleCreateOrderResponse clear it.
     */
    private boolean isFinishing;
    /**
     * Within one sheet gesture, set once a move has been handed to the content, so later moves no
     * longer reach the handle.
     */
    private boolean isAwaitingCrew;
    private HoldConfirmDialog activeDialog;
    /**
     * First argument of setInterceptableState. isSheetExpandable lets an upward drag through only
     * while it is false, unless forced.
     */
    private boolean isInterceptedByMap = false;
    /**
     * The handle above the sheet. resetConstraints zeroes its top margin, and onInterceptTouch is
     * its touch listener.
     */
    private ViewGroup draggableContainer;
    private PenaltyDialog penaltyDialog;
    private CrewStatusDialog crewStatusDialog;
    /**
     * The order's server state, taken just before a control action is sent, so reportOrderCancel
     * can log the state the order was cancelled from.
     */
    private String orderState;
    private boolean processing;
    /**
     * While false, canHandleTouch rejects every sheet touch. restoreOrderState clears it;
     * onDelayedOrderCheck and showAvailableCrews set it again.
     */
    private boolean isBackEnabled = true;

    /**
     * isMapTouchInProgress is true from ACTION_DOWN to ACTION_UP on the map. onOrderInfoReceived
     * reads it to hold off finish-panel updates while the map is being touched.
     */
    private boolean isMapTouchInProgress;
    private boolean wasContentExpanded;
    /**
     * The subscription of subscribeCrewList. While it is non-null a second one is not made;
     * disposeOrderSubscription disposes and nulls it.
     */
    private Disposable countdownDisposable;
    /**
     * The road-event subscription of subscribeRoadEvents. While it is non-null a second one is not
     * made; disposePendingSubscription releases it.
     */
    private Disposable locationDisposable;
    /**
     * Latch so that onOrderAccepted logs once. applyDeferredUpdate clears it when the order goes
     * back to NEW, and onCrewRecheckRequested sets it without logging.
     */
    private boolean isOrderAccepted;
    /**
     * Set from the current order's hasNotice by refreshSelectionView or refreshOrderOnResume, and
     * read by both before showing a notice.
     */
    private boolean isOrderNoticeShown;
    private boolean btnDoneClicked;
    private boolean isDragging;
    /**
     * While true, canHandleTouch rejects every sheet touch.
     */
    private boolean isTouchLocked;
    /**
     * While true, createTouchTarget gives the animations no order state.
     */
    private boolean isOrderCancelling;
    /**
     * Latch so that refreshCrewOnTheWay logs its event once.
     */
    private boolean initialized;
    /**
     * One-shot request for handleOrderUpdate to reset the sheet's animations on the next poll
     * tick.
     */
    private boolean needResetAnimations;
    private boolean isScreenClosing;
    /**
     * Five-second check of scheduleDelayedCheck; a press on the map disposes it.
     */
    private Disposable delayedCheckDisposable;
    private int bottomPadding;
    /**
     * The value that isInteractionLocked returns.
     */
    private boolean interactionLocked;
    private boolean isPanelAnimating;
    /**
     * Map zoom saved by enterMarkerMode and restored by restoreMapState.
     */
    private float savedZoom;
    private boolean isContentShown;
    private boolean isMapInitialized;
    private Handler handler;
    private DragGesture dragListener;
    private float lastTouchY;

    /**
     * Pushes the current order's id into AppServices so its crew and map settings follow that
     * order; with no current order nothing is sent. onResume reaches it through registerReceivers.
     */
    private void syncAppSettings() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null) {
            AppServices.getInstance().updateCrewSettings(order.getId());
            AppServices.getInstance().updateMapSettings(order.getId());
        }
    }

    /**
     * Hides the four views of the shared banner (container, title, message and button) and cancels
     * the delayed order check. The handler, the action and isHintScheduled are cleared only when
     * both handler and action exist, so the flag stays set when no check is pending.
     */
    private void hideScheduledHint() {
        if (isHintScheduled) {
            VisibilityUtils.setVisible(dialogContainer, false, null);
            VisibilityUtils.setVisible(dialogTitleView, false, null);
            VisibilityUtils.setVisible(dialogMessageView, false, null);
            VisibilityUtils.setVisible(dialogButtonView, false, null);
            if (delayHandler != null && pendingAction != null) {
                delayHandler.removeCallbacks(pendingAction);
                delayHandler = null;
                pendingAction = null;
                isHintScheduled = false;
            }
        }
    }

    /**
     * Hides the sheet and the bottom container. Alpha goes back to 1 so that a later plain
     * setVisibility(VISIBLE) shows them fully even if an animation left them faded.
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

    /**
     * Draws the route and zooms to it, and sets needsMapRefresh so that onCrewsUpdated keeps
     * redrawing it whenever road events arrive.
     */
    private void showMapRoute() {
        needsMapRefresh = true;
        if (mapView != null) {
            mapView.showRoute();
            mapView.zoomToRoute();
        }
    }

    /**
     * The message is parsed as a decimal code. A message that is not a number lands in the catch
     * and is logged as a NumberFormatException; the original error is logged in every case, a null
     * or empty message included.
     */
    private void onOrderLoadError(Throwable error) throws Exception {
        if (error.getMessage() != null && !error.getMessage().isEmpty()) {
            try {
                // Error code 104 closes the order screen
                if (Integer.parseInt(error.getMessage()) == 104) {
                    clearOrder();
                    closeScreen();
                }
            } catch (NumberFormatException e) {
                LoggingProvider.getInstance().logError(e);
            }
        }
        LoggingProvider.getInstance().logError(error);
    }

    /**
     * Stops the refresh timer and the order poll, cancels the banner's auto-hide and hides the
     * queue banner. The funds dialogs call it before the screen hands over to the funds screen or
     * the main screen.
     */
    private void stopOrderUpdates() {
        stopTimers();
        cancelDelayedTask();
        hideQueueAlert();
    }

    /**
     * Yields the stored order id, -1 when there is none. When a stored order exists, the screen is
     * active and the stored copy is not up to date, the order is loaded again first and its Single
     * is returned instead.
     */
    private Single<Long> loadOrderId() {
        AppPreferences preferences = AppPreferences.getInstance();
        long orderId = preferences.getOrderId();
        if (orderId != -1L && preferences.hasOrder() && isScreenActive() && !preferences.isOrderUpToDate()) {
            return preferences.loadOrder(orderId);
        }
        return Single.just(orderId);
    }

    /**
     * Picks the chat icon with or without a counter through getUnreadMessageCount. The flag is
     * passed on as isOdrerActive; when it is true, the fallback to the stored order count is
     * skipped. With no stored order the icon is left as it is.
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

    /**
     * Closes the waiting dialog only when one exists and is showing.
     */
    private void dismissDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Hides the queue banner and resets the stored hint state, but only once showQueueDialog has
     * shown it. Most state handlers end with this call, so the queue banner does not outlive the
     * queue state.
     */
    private void hideQueueAlert() {
        if (isQueueAlertShown) {
            AppPreferences.getInstance().resetHintState();
            VisibilityUtils.setVisible(dialogContainer, false, null);
            VisibilityUtils.setVisible(dialogTitleView, false, null);
            VisibilityUtils.setVisible(dialogMessageView, false, null);
            VisibilityUtils.setVisible(dialogButtonView, false, null);
        }
    }

    /**
     * First callback of the bottom-block expand animation: empties the container and shows it,
     * after which layoutBottomBlocks puts orderControlView back.
     */
    private void clearBottomContainer() {
        if (bottomContainer != null) {
            bottomContainer.removeAllViews();
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result of loadCrewList, which loads client infos. The list itself is not read; only the
     * sheet is refreshed.
     */
    private void onCrewsLoaded(List list) throws Exception {
        if (orderContentView != null) {
            orderContentView.refresh();
        }
    }

    /**
     * Receives road events from subscribeRoadEvents. Marks the GPS settings as updated, and
     * redraws and zooms to the route only while the chat is hidden and showMapRoute has set
     * needsMapRefresh.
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
     * Tints the counter's round background with the accent colour; when the drawable cannot be
     * found the counter keeps its old background.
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
     * Settles crewsChoice once, from whether available crews are enabled and present, and resets
     * the constraints at once for UNAVAILABLE. initViews calls it right after finding
     * mainContainer, draggableContainer, interceptLayout and bottomContainer, which
     * resetConstraints needs; orderMode is still null then, so the restoring branch of
     * resetConstraints does not run.
     */
    private void resolveCrewsChoice() {
        if (crewsChoice == CrewsChoice.UNKNOWN) {
            CrewManager crewManager = CrewManager.getInstance();
            crewsChoice = crewManager.isAvailableCrewsEnabled() && crewManager.hasAvailableCrews()
                    ? CrewsChoice.AVAILABLE
                    : CrewsChoice.UNAVAILABLE;
        }

        if (crewsChoice == CrewsChoice.UNAVAILABLE) {
            resetConstraints();
        }
    }

    /**
     * Closes the waiting dialog, disposes the payment and query requests, and dismisses both
     * snackbars. The completed, paid and aborted handlers call it when the order leaves the
     * screen.
     */
    private void dismissTransientUi() {
        dismissDialog();
        if (!dialogSubscriptions.isDisposed()) {
            dialogSubscriptions.dispose();
        }
        if (cancelSnackbar != null) cancelSnackbar.dismiss();
        if (errorSnackbar != null) errorSnackbar.dismiss();
    }

    /**
     * Hides the shared banner only while the penalty banner's latch is set, and cancels the
     * banner's 10-second timer there; the latch itself stays set.
     */
    private void hideCrewViews() {
        if (isCrewViewsShown) {
            VisibilityUtils.setVisible(dialogContainer, false, null);
            VisibilityUtils.setVisible(dialogTitleView, false, null);
            VisibilityUtils.setVisible(dialogMessageView, false, null);
            VisibilityUtils.setVisible(dialogButtonView, false, null);
            cancelDelayedTask();
        }
    }

    /**
     * Second callback of the bottom-block expand animation: puts orderControlView back into the
     * container that clearBottomContainer emptied.
     */
    private void layoutBottomBlocks() {
        replaceContainerView(bottomContainer, orderControlView);
    }

    /**
     * Result of the restore request in onOrderWorkCopyLoaded. The info is not read; a text line
     * that is showing is hidden and its text updated.
     */
    private void onPreliminaryInfoLoaded(OrderPreliminaryInfo info) throws Exception {
        if (orderContentView != null && orderContentView.isTextInfoVisible()) {
            orderContentView.setTextInfoVisible(false);
            orderContentView.updateTextInfo();
        }
    }

    /**
     * Handler of TRIP_COMPLETED. Clears the crew, the requirements cache, departure, route and
     * preliminary info, stops the crew list subscription, resets AppServices and starts the finish
     * screen before resetOrderAndFinish closes this one. The current order is left in place here,
     * so resetOrderAndFinish can still persist its id and copy its addresses.
     */
    private void completeOrder() {
        hideCrewViews();
        AppPreferences.getInstance().clearCrew();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().clearDeparture();
        AppPreferences.getInstance().clearRoute();
        AppPreferences.getInstance().clearPreliminaryInfo();
        disposeOrderSubscription();

        if (orderContentView != null) {
            orderContentView.setOrderState(null);
        }

        AppServices.getInstance().reset();
        FinishOrderActivity.start(this);
        resetOrderAndFinish();
        finish();
        hideQueueAlert();
    }

    /**
     * Starts the order poll again in five seconds. The disposable is kept in
     * delayedCheckDisposable so that a press on the map (onMapTouch) can cancel it.
     */
    private void scheduleDelayedCheck() {
        delayedCheckDisposable = Completable.timer(5L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onDelayedCheck());
        disposables.add(delayedCheckDisposable);
    }

    /**
     * Adds two one-shot layout listeners, one on the sheet and one on the bottom container, each
     * removing itself on its first call. Each stores its measured height, and whichever runs when
     * both heights are above zero sets the map's bottom padding, provided no panel covers the map.
     * Without the map, the control view or the content view only the flag is set and nothing is
     * registered.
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

                        // A zero height is measured again with 0 for both specs, which is
                        // MeasureSpec.UNSPECIFIED with size 0, so the sheet reports the height it
                        // wants.
                        if (interceptLayout.getMeasuredHeight() == 0) {
                            interceptLayout.measure(0, 0);
                        }

                        controlsHeight = interceptLayout.getMeasuredHeight();

                        if (controlsHeight > 0 && bottomContainerHeight > 0 && mapView != null && isNoPanelVisible()) {
                            mapView.setBottomPadding(getBottomPaddingValue());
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

                        if (bottomContainer.getMeasuredHeight() != 0) {
                            bottomContainerHeight = bottomContainer.getMeasuredHeight();

                            if (controlsHeight > 0 && bottomContainerHeight > 0 && mapView != null && isNoPanelVisible()) {
                                mapView.setBottomPadding(getBottomPaddingValue());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds an overlay queue (empty while isAnimationRunning, otherwise one that carries
     * hideOverlayView) and an ACCELERATE_COLLAPSE queue that carries showMainViews and
     * hidePanelView, and hands both with the listener to animationQueueRunner.
     */
    private void collapseOrderPanel(TouchTarget target, AnimationCallbacks.AnimationCallback listener) {
        Queue queue;

        if (isAnimationRunning) {
            queue = animatorController.buildEmptyQueue();
        } else {
            queue = animatorController.buildQueue(target, false, () -> hideOverlayView());
        }

        Queue<AnimationStep> collapseQueue = animatorController.buildAnimationQueue(
                target, ComplexAnimatorController.Animation.ACCELERATE_COLLAPSE,
                () -> showMainViews(), () -> hidePanelView());

        animationQueueRunner.run(collapseQueue, queue, listener);
    }

    /**
     * Hides the footer action button and the orders button, for example before the empty screen of
     * a short balance.
     */
    private void hideFooterViews() {
        footerButton.setVisibility(View.GONE);
        ordersButton.setVisibility(View.GONE);
    }

    /**
     * Shows the placeholder at full alpha, in case an animation left it faded.
     */
    private void showPlaceholder() {
        placeholderView.setVisibility(View.VISIBLE);
        placeholderView.setAlpha(1.0f);
    }

    /**
     * Error of a price or restore request: logs it and hides the sheet's text line.
     */
    private void onPreliminaryInfoError(Throwable error) throws Exception {
        LoggingProvider.getInstance().logError(error);

        if (orderContentView != null) {
            orderContentView.setTextInfoVisible(false);
        }
    }

    /**
     * End callback of animateShowCrewList: the acceleration panel takes the sheet's place, and the
     * keyboard pans the window instead of resizing it.
     */
    private void reExpandOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        animateExpand(interceptLayout, topPanel);
        setInputAdjustPan();
    }

    /**
     * Opens the chat when the screen came from launch or a push is active, an order exists, the
     * screen is active and the chat is not visible: the push is cleared and refreshLayoutSizes
     * opens the chat. In every other case a visible chat is closed, including when the first test
     * passes but the chat is already open.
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
            hidePanelAnimated();
        }
    }

    /**
     * Shows the CrewSelectListener dialog under the unregistered-client tag once per activity and
     * records that in the preferences. Its argument tells whether the order's requirements use
     * acceleration. handleOrderState calls it once auto selection is due.
     */
    private void showUnregisteredDialog() {
        if (!isUnregisteredDialogShown) {
            isUnregisteredDialogShown = true;
            AppPreferences.getInstance().setUnregisteredShown(true);
            CrewSelectListener.DialogArgs args = getAccelerationStatus();
            CrewSelectListener dialog = new CrewSelectListener(args);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "CLIENT_NOT_REGISTERED_DIALOG_TAG");
        }
    }

    /**
     * Turns the order's server state into a CrewAvailability and dispatches it. aborted, finished,
     * calc_completed and pay_type_defined are skipped when crewState already holds them, because
     * their handlers end or reset the order and the poll repeats the same state on every tick; the
     * other states are dispatched on every tick. Unknown states change nothing. For example
     * driver_refused with a selected crew becomes CREW_UNAVAILABLE and reaches restoreOrderState.
     */
    private void onOrderStateChanged(CurrentOrder order) {
        // While isFirstStateChange is set, the first call hides the acceleration panel and the
        // controls before the state applies.
        if (isFirstStateChange) {
            isFirstStateChange = false;
            topPanel.hidePanel();
            orderControlView.hideControls();
        }

        if (order != null && order.getState() != null) {
            switch (order.getState()) {
                case "moving_to_source_address":
                    replaceMode(CrewAvailability.MOVING_TO_SOURCE_ADDRESS);
                    handleOrderState();
                    break;
                case "aborted":
                    if (!crewState.equals(CrewAvailability.ORDER_ABORTED)) {
                        replaceMode(CrewAvailability.ORDER_ABORTED);
                        handleOrderState();
                    }
                    break;
                case "finished":
                    if (!crewState.equals(CrewAvailability.TRIP_COMPLETED)) {
                        replaceMode(CrewAvailability.TRIP_COMPLETED);
                        handleOrderState();
                    }
                    break;
                case "calc_completed":
                    if (!crewState.equals(CrewAvailability.ORDER_CALCULATION_COMPLETED)) {
                        replaceMode(CrewAvailability.ORDER_CALCULATION_COMPLETED);
                        handleOrderState();
                    }
                    break;
                case "crew_assigned":
                    replaceMode(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
                    handleOrderState();
                    break;
                case "crew_at_place":
                    replaceMode(CrewAvailability.CREW_ARRIVED_TO_DEPARTURE_ADDRESS);
                    handleOrderState();
                    break;
                case "in_queue":
                    replaceMode(CrewAvailability.IN_QUEUE);
                    handleOrderState();
                    break;
                case "new":
                    // An order of the auto search is shown in its search, as the mode placed it.
                    if (orderMode == OrderMode.CREATING_AUTO_SEARCH_ORDER) {
                        replaceMode(CrewAvailability.AUTO_SEARCH);
                        handleOrderState();
                        break;
                    }
                    replaceMode(CrewAvailability.NEW);
                    crewAccepted = false;
                    handleOrderState();
                    break;
                case "client_inside":
                    replaceMode(CrewAvailability.CREW_IS_ON_THE_WAY);
                    handleOrderState();
                    break;
                case "waiting_confirm":
                    // A selected crew keeps the crew view for waiting_confirm; without one the
                    // order falls back to NEW. driver_refused below follows the same rule with
                    // CREW_UNAVAILABLE.
                    replaceMode(isCrewAvailableState() ? CrewAvailability.CREW_AVAILABLE : CrewAvailability.NEW);
                    handleOrderState();
                    break;
                case "pay_type_defined":
                    if (!crewState.equals(CrewAvailability.PAY_TYPE_DEFINED)) {
                        replaceMode(CrewAvailability.PAY_TYPE_DEFINED);
                        handleOrderState();
                    }
                    break;
                case "waiting_hold":
                    replaceMode(CrewAvailability.ORDER_STATE_WAITING_HOLD);
                    handleOrderState();
                    break;
                case "driver_refused":
                    replaceMode(isCrewAvailableState() ? CrewAvailability.CREW_UNAVAILABLE : CrewAvailability.NEW);
                    handleOrderState();
                    break;
                default:
                    break;
            }

            crewState.name();
            // The state's name is logged on every call, repeats included.
            LoggingProvider.getInstance().log(getClass(), "state", crewState.name());
        }
    }

    /**
     * Runs COLLAPSE_BOTTOM_BLOCK unless the container is already GONE; resetPanels passes
     * hideBottomPanel as the end callback.
     */
    private void collapseBottomBlock(TouchTarget target, AnimationCallbacks.AnimationCallback listener) {
        if (bottomContainer.getVisibility() != View.GONE) {
            Queue<AnimationStep> queue = animatorController.buildEmptyQueue();
            Queue<AnimationStep> collapseQueue = animatorController.buildAnimationQueue(
                    target, ComplexAnimatorController.Animation.COLLAPSE_BOTTOM_BLOCK);
            animationQueueRunner.run(collapseQueue, queue, listener);
        }
    }

    /**
     * Leaves only the placeholder: sheet, bottom container, top container and map are hidden. Used
     * when the balance cannot pay for the chosen crew.
     */
    private void showEmptyState() {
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

    /**
     * Completion of the cancel sent by clearOrderAndRestart: resets the controls and hides the
     * sheet's placeholder.
     */
    private void resetOrderControls() {
        orderControlView.resetControls();
        hidePlaceholder();
    }

    /**
     * Non-cancelable, so the user has to answer through the dialog's own buttons, which report to
     * this screen as its listener.
     */
    private void showLaunchTypeDialog() {
        UnableToCancelOrderDialog dialog = new UnableToCancelOrderDialog();
        dialog.setListener(this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "LAUNCH_TYPE_DIALOG_TAG");
    }

    /**
     * Sets the orders button's counter. A count of 0 or less becomes 1 while the stored order is
     * in the queue, and pending invites are added when invites are enabled. Example: 0 orders
     * while queued with 2 invites shows 3. The button shows only when hasActiveOrder holds and the
     * total is above zero.
     */
    private void updateFooterCount(int updatedCount) {
        if (updatedCount <= 0 && AppPreferences.getInstance().isInQueue()) {
            updatedCount = 1;
        }
        boolean showsOrders = hasActiveOrder();
        if (showsOrders) {
            int totalCount = (hasInviteSettings()
                    ? FamilyInviteSettings.getInstance().getInviteCount()
                    : 0) + updatedCount;
            ordersButton.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
            setNumberLabel(totalCount, ordersCountText);
        } else {
            ordersButton.setVisibility(View.GONE);
        }
    }

    // endregion

    private void runOrderAnimation(TouchTarget touchTarget, AnimationCallbacks.AnimationCallback onFinish) {
        // An expanded or collapsed sheet needs no overlay step; otherwise the overlay queue
        // carries clearPendingDialog. The ACCELERATE_COLLAPSE queue carries showMainPanels and
        // hidePanelView, and onFinish is handed to the runner with both queues.
        Queue<AnimationStep> processQueue;
        if (orderContentView.isExpanded() || orderContentView.isCollapsedState()) {
            processQueue = animatorController.buildEmptyQueue();
        } else {
            processQueue = animatorController.buildQueue(touchTarget, false, this::clearPendingDialog);
        }
        Queue<AnimationStep> accelerateQueue = animatorController.buildAnimationQueue(touchTarget, ComplexAnimatorController.Animation.ACCELERATE_COLLAPSE,
                this::showMainPanels, this::hidePanelView);
        animationQueueRunner.run(accelerateQueue, processQueue, onFinish);
    }

    /**
     * Creates the acceleration panel and registers this screen for its completion callback.
     */
    private void initAccelerationView() {
        topPanel = new DisplayPanel(this);
        topPanel.setAccelerationCompletedListener(this);
    }

    /**
     * Same as hideOrderContent: hides the sheet and the bottom container and resets alpha for
     * later plain shows; callers use it before replacing the sheet's content.
     */
    private void hideOrderSheet() {
        if (orderContentView != null) {
            orderContentView.setVisibility(View.GONE);
            orderContentView.setAlpha(1.0f);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (orderControlView != null) {
            orderControlView.setAlpha(1.0f);
        }
    }

    /**
     * Error of the cancel sent by clearOrderAndRestart: shows the cannot-cancel dialog and logs.
     */
    private void onCancelError(Throwable cancelError) {
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(cancelError);
    }

    /**
     * Marks the sheet expanded, ends its expansion, clears isCollapsing, lets the map be touched
     * again and stops the crew list from scrolling.
     */
    private void completeOrderPanelExpansion() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        orderContentView.finishExpansion();
        isCollapsing = false;
        mapTouchLayer.setMapUserInteractionEnabled(true);
        crewListView.setScrollEnabled(false);
    }

    /**
     * The overlay starts at alpha 0 so the following animation can fade it in.
     */
    private void showOverlay() {
        overlayView.setAlpha(0.0f);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown by applyDeferredUpdate when an order that had a crew goes back to NEW.
     */
    private void showCrewDeclinedDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.dialog_alert_title));
        infoDialog.setMessage(getString(R.string.order_state_crew_declined));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    /**
     * Collapses the sheet unless it is missing or already collapsed. The footer is hidden and the
     * map ignores touches during the animation; finishWithCallback then runs collapseAndReset,
     * which turns map touches back on, before the caller's callback.
     */
    private void collapseOrderPanel(AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView == null || orderContentView.getAnimatingState() == ContainerState.COLLAPSED) {
            return;
        }
        footerButton.setVisibility(View.GONE);
        mapTouchLayer.setMapUserInteractionEnabled(false);

        SelectCrewActivity activity = this;
        Queue<AnimationStep> orderContentDispatchQueue = animatorController.buildQueue(createTouchTarget(null), false, activity::hideProgressView);
        Queue<AnimationStep> swipeHeaderQueue = animatorController.buildAnimationQueue(createTouchTarget(null), ComplexAnimatorController.Animation.COLLAPSE);
        animationQueueRunner.run(swipeHeaderQueue, orderContentDispatchQueue, () -> activity.finishWithCallback(callback));
    }

    /**
     * Chooses by priority: an order to restore first; then, when crew selection is not allowed, an
     * auto search if one is pending; then a new order when available crews are enabled and
     * present; else an auto search if pending. The pending flag is consumed only when auto search
     * is chosen, and in the two fallback cases without it the method returns with orderMode left
     * null. Example: selection allowed, crews enabled but none present, pending set gives an auto
     * search and clears the flag.
     */
    private void resolveOrderMode() {
        AppPreferences prefs = AppPreferences.getInstance();
        CrewManager crewManager = CrewManager.getInstance();
        OrderMode mode;
        if (prefs.hasOrderToRestore()) {
            mode = OrderMode.RESTORING_EXISTING_ORDER;
        } else if (!prefs.isCrewSelectionAllowed()) {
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

    /**
     * Runs the cancellation held by the cancel panel. Auto search and availability checks have
     * their own cancel states; every other value cancels the order.
     */
    private void handleCancelState() {
        switch (secondaryPanel.getCancelState()) {
            case AUTO_SEARCH_CANCELED -> onAutoSearchCanceled();
            case CHECKING_CREW_AVAILABILITY_CANCELED -> onAvailabilityCheckCanceled();
            default -> onOrderCanceled();
        }
    }

    /**
     * Result of loadRouteCalculation: stops the control view's progress and shows the cost on the
     * footer through showPreliminaryCost.
     */
    private void onPreliminaryCostReceived(Double cost) throws Exception {
        if (orderControlView != null) {
            orderControlView.stopProgress();
        }
        showPreliminaryCost(cost);
    }

    /**
     * Marks the sheet expanded, puts the cancel panel in the sheet's place and shows it at full
     * alpha.
     */
    private void restoreExpandedState() {
        if (orderContentView != null) {
            orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        }
        if (interceptLayout != null && secondaryPanel != null) {
            replaceContainerView(interceptLayout, secondaryPanel);
        }
        onPanelRestored();
    }

    /**
     * Footer with the discounted price and the struck full price; prefix is "~" or empty, as
     * showPrice chose.
     */
    private void showDiscountedPrice(double cost, String withoutDiscountPrice, String prefix) {
        footerButton.setTextWithTitle(prefix + formatCost(cost), R.string.fragment_referral_code_checked_button,
                FooterButtonView.TextMode.DOUBLE_WORD);
        footerButton.setWithoutDiscountPrice(withoutDiscountPrice);
    }

    /**
     * Prepaid clients get the refill dialog. Refill stops polling, drops the insufficient-funds
     * order, opens the funds screen with loadCrewList as its callback and closes this screen;
     * Decline does the same but turns the crew-type buttons off and returns to the main screen.
     * Other clients get the plain dialog, whose answer goes to onInsufficientFundsConfirmed. Both
     * dialogs are non-cancelable.
     */
    private void showInsufficientFundsDialog() {
        DialogFragmentBase dialog;
        FragmentManager fragmentManager;
        String tag;
        if (canRefillFunds()) {
            InsufficientFundsRefillDialog refillDialog = new InsufficientFundsRefillDialog();
            dialog = refillDialog;
            dialog.setCancelable(false);
            refillDialog.setListener(new InsufficientFundsRefillDialog.Listener() {
                @Override
                public void onRefill() {
                    SelectCrewActivity.this.stopOrderUpdates();
                    AppPreferences.getInstance().setInsufficientFundsOrder(null);
                    SelectCrewActivity activity = SelectCrewActivity.this;
                    FundsFillingActivity.start(activity, () -> activity.loadCrewList());
                    SelectCrewActivity.this.finish();
                }

                @Override
                public void onDecline() {
                    SelectCrewActivity.this.stopOrderUpdates();
                    AppPreferences.getInstance().setInsufficientFundsOrder(null);
                    if (ButtonsState.getInstance().isActive()) {
                        ButtonsState.getInstance().setActive(false);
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

    /**
     * Chooses the pin's point for the address being picked: 0 for the departure, 1 when the
     * selected address is the last one, 2 for an address in between. Example: with three
     * addresses, selected index 2 gives 1 and index 1 gives 2. Other address types and null
     * arguments leave the pin as it is.
     */
    private void updatePinPoint(AddressType addressType, OrderWorkCopy workCopy) {
        if (workCopy != null && addressType != null) {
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
     * With a current order, creation is allowed only when no crew is active, crews are not loading
     * and the order's crew has no phone. Without one, it is allowed only when no crew is active,
     * crews are not loading and no order is pending. createTouchTarget passes the answer to the
     * animations.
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

    /**
     * The attach is registered for the first layout pass before the controllers are created. That
     * pass runs after onCreate returns, by which time animatorController is set; the listener
     * removes itself so it attaches once.
     */
    private void initAnimators() {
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

    /**
     * Error of a cancel request: stops the control view's progress, shows the cannot-cancel dialog
     * and logs.
     */
    private void onCancelFailed(Throwable cancelError) throws Exception {
        if (orderControlView != null) {
            orderControlView.stopProgress();
        }
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(cancelError);
    }

    /**
     * Saves the work copy again. The workCopy argument is not read; the copy is fetched from prefs
     * when this runs, inside Observable.defer.
     */
    private static ObservableSource reloadOrder(AppPreferences prefs, OrderWorkCopy workCopy) throws Exception {
        return prefs.updateOrder(prefs.getWorkCopy()).toObservable().subscribeOn(Schedulers.io());
    }

    /**
     * Shows the price with a subtitle and clears any struck price left from a discount.
     */
    private void showPriceWithSubtitle(double cost, String subtitle, String prefix) {
        footerButton.setWithoutDiscountPrice(null);
        footerButton.setTextWithSubtitle(prefix + formatCost(cost), subtitle, FooterButtonView.TextMode.DOUBLE_WORD);
    }

    /**
     * Informs that the order cannot be cancelled; OK only closes the dialog.
     */
    private void showUnableToCancelDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.dialog_about_unable_to_cancel_order_title));
        infoDialog.setMessage(getString(R.string.dialog_about_unable_to_cancel_order_msg));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    /**
     * Gives bottomContainer the chat's height and hands the current order to the chat. It runs
     * before the chat expand animation, or at once when the screen came from launch.
     */
    private void prepareChatContainer() {
        int height = DimensionConverter.getChatHeight();
        ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
        layoutParams.height = height;
        bottomContainer.setLayoutParams(layoutParams);
        bottomContainer.requestLayout();
        chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
    }

    /**
     * Adds the map fragment and wires the touch layer. When no panel covers the map, the bottom
     * padding is the card offset, but below 100 it becomes 40 percent of the screen: an offset of
     * 60 on a 2000-high screen gives 800. If the factory returns null none of this happens and the
     * screen runs without a map.
     */
    private void initMapView() {
        MapViewFactory factory = new MapViewFactory();
        mapView = factory.create(this, this);
        if (mapView != null) {
            replaceFragment(R.id.select_crew_activity_map_container, mapView, false);
            mapTouchLayer.setListener(this);
            mapTouchLayer.setMapUserInteractionEnabled(true);
            boolean shouldEnableLongPress = GpsSettings.getInstance().isEnabled();
            mapTouchLayer.setLongPressable(shouldEnableLongPress);
            mapView.setShouldUseCoordinatesCorrection(true);

            if (isNoPanelVisible()) {
                int bottomPadding = getBottomPaddingValue();
                int minPadding = 100;
                if (bottomPadding < minPadding) {
                    bottomPadding = getSheetHeight();
                }
                mapView.setBottomPadding(bottomPadding);
            }
        }
    }

    /**
     * Creates the chat in STATE mode with this screen as its listener; it is placed in
     * bottomContainer only when it opens.
     */
    private void initChatView() {
        chatView = new ChatView(this);
        chatView.setWorkMode(ChatView.WorkMode.STATE);
        chatView.setListener(this);
    }

    /**
     * Visibility callback of the pin: drops an address the pin was holding for updating the order.
     */
    private void resetPinAddress() {
        if (pinView.isForUpdatingOrder() && pinView.getAddressForUpdatingOrder() != null) {
            pinView.applyAddress(null);
        }
    }

    /**
     * Success of onOrderControlAction, acting only when an action is given. Hides and resets the
     * sheet, turns the crew-type buttons on for a premium or compatible type, runs the action,
     * logs the cancel with the state captured before the request, and clears the operation id.
     */
    private void finishOrderControl(OrderControlView.OrderControlAction finishCallback) throws Exception {
        if (finishCallback != null) {
            hideOrderSheet();
            CrewType selectedCrew = ButtonsState.getInstance().getCrewType();
            if (selectedCrew != null && (selectedCrew.isPremium() || selectedCrew.isCompatible())) {
                ButtonsState.getInstance().setActive(true);
            }
            if (orderContentView != null) {
                orderContentView.resetContent();
                orderContentView.setVisibility(View.INVISIBLE);
                orderContentView.clearOrderData();
            }
            if (orderControlView != null) {
                orderControlView.setVisibility(View.INVISIBLE);
            }
            finishCallback.run();
            reportOrderCancel();
            currentOperationId = null;
        }
    }

    private static void ignorePreliminaryInfo(OrderPreliminaryInfo info) throws Exception {}

    /**
     * For a required authorisation, "amount" opens the non-cancelable card dialog and "web_form"
     * with a URL stores the URL and opens the payment page. Other types, no authorisation needed,
     * or null info do nothing.
     */
    private void handleCardAuthorization(PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            return;
        }
        String authType = paymentInfo.getAuthType();
        if (authType != null && !TextUtils.isEmpty(authType) && paymentInfo.isAuthRequired()) {
            if (authType.equals("amount")) {
                CardAuthDialog cardAuthDialog = new CardAuthDialog();
                cardAuthDialog.setListener(this);
                cardAuthDialog.setCancelable(false);
                cardAuthDialog.show(getSupportFragmentManager(), "CARD_AUTH_DIALOG_TAG", this);
            } else if (authType.equals("web_form") && paymentInfo.getAuthUrl() != null && !TextUtils.isEmpty(paymentInfo.getAuthUrl())) {
                AppServices.getInstance().setPaymentAuthUrl(paymentInfo.getAuthUrl());
                PaymentAuthActivity.start(this);
            }
        }
    }

    /**
     * OK leaves through finishWithOrderClear, which clears the crew selection and returns to the
     * main screen.
     */
    private void showCreateOrderErrorDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.available_crews_status_create_order_error_title));
        infoDialog.setMessage(getString(R.string.available_crews_status_create_order_error_message));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.setPositiveListener(this::finishWithOrderClear);
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    /**
     * Warns only while hasActiveOrder holds.
     */
    private void showReferralWarning() {
        if (hasActiveOrder()) {
            showWarningMessage(getString(R.string.activity_referral_link_warning_current_order));
        }
    }

    /**
     * Places the sheet and sets its first state by mode. Restoring shows the order being updated;
     * auto search shows the search; a new order shows crew selection, shows the overlay at full
     * alpha when the sheet starts expanded, and subscribes to the crew list. Any other mode
     * returns before applyState. onCreate only gets here with a mode set.
     */
    private void setupOrderContentView() {
        orderContentView.setListener(this);
        orderContentView.init();
        updatePlaceholderType();
        replaceContainerView(interceptLayout, orderContentView);
        if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            prepareRestoredOrder();
            orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
        } else if (!orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
                return;
            }
            prepareNewOrder();
            orderContentView.setOrderState(OrderState.SELECTING_AVAILABLE_CREW);
            if (orderContentView.getAnimatingState().equals(ContainerState.EXPANDED)) {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(1.0f);
            }
            subscribeCrewList();
        } else {
            prepareNewOrder();
            orderContentView.setOrderState(OrderState.ORDER_AUTO_SEARCH);
        }
        orderContentView.applyState();
    }

    /**
     * Cancel actions arriving by push reach onOrderControlToggle on the main thread; errors are
     * only logged.
     */
    private void subscribeCrewUpdates() {
        SelectCrewActivity activity = this;
        Disposable subscription = PushProvider.getInstance()
            .observeCancelActions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(value -> activity.onOrderControlToggle(value), LoggingProvider.getInstance()::logError);
        disposables.add(subscription);
    }

    /**
     * Runs the action first and only then sets doneButtonClicked, unlike onDoneButtonClicked which
     * sets the flag before.
     */
    private void onFooterButtonClick(Runnable action, View button) {
        if (action != null) {
            action.run();
        }
        doneButtonClicked = true;
    }

    /**
     * Error path of onOrderControlAction: passes the error to the caller's callback, if any, and
     * clears the operation id.
     */
    private void onOrderControlError(OrderControlView.OrderControlErrorCallback errorCallback, Throwable cancelError) throws Exception {
        if (errorCallback != null) {
            errorCallback.onError(cancelError);
        }
        currentOperationId = null;
    }

    private void showMap() throws Exception {
        if (mapView != null) {
            mapView.setMapVisible(true);
        }
    }

    /**
     * Logs, shows a long toast when the screen is active (1 is Toast.LENGTH_LONG), and records the
     * failed order's id, 0 when there is no current order.
     */
    private void onPaymentError(Throwable error) {
        LoggingProvider.getInstance().logError(error);
        if (isScreenActive()) {
            Toast.makeText(this, R.string.activity_finish_order_payment_error, 1).show();
        }
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        AppServices.getInstance().setFailedPaymentOrderId(currentOrder != null ? currentOrder.getId() : 0L);
    }

    private void showCreateOrderDataErrorDialog() {
        ThreeButtonDialog infoDialog = new ThreeButtonDialog();
        infoDialog.setTitle(getString(R.string.available_crews_status_create_order_error_title));
        infoDialog.setMessage(getString(R.string.available_crews_status_create_order_data_error_message));
        infoDialog.setPositiveText(getString(R.string.app_ok));
        infoDialog.setPositiveListener(this::finishWithOrderClear);
        infoDialog.show(getSupportFragmentManager(), null, this);
    }

    /**
     * A 250 ms pulse, only on devices that have a vibrator.
     */
    private void vibrate() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(250L);
        }
    }

    /**
     * Wires the orders button and sets its counter to 0 before refreshOrdersCount sets the real
     * value.
     */
    private void initOrdersButton() {
        SelectCrewActivity activity = this;
        ordersButton.findViewById(R.id.orders_clickable).setOnClickListener(view -> activity.onOrdersButtonClick(view));
        setNumberLabel(0, ordersCountText);
        refreshOrdersCount();
        ((TextView) findViewById(R.id.orders_title)).setText(R.string.orders_button_title);
    }

    /**
     * A press moves the map to the device's location through onOrderDetailsClick; the icon is
     * tinted with the map buttons' colour.
     */
    private void initCurrentLocationButton() {
        SelectCrewActivity activity = this;
        currentLocationButton.findViewById(R.id.current_location_button_clickable)
                .setOnClickListener(view -> activity.onOrderDetailsClick(view));
        Drawable drawable = BitmapUtils.getTintedDrawable(R.drawable.icon_pointer_active, R.color.map_buttons_color);
        ((ImageView) findViewById(R.id.current_location_button_image)).setImageDrawable(drawable);
    }

    /**
     * Enters address picking. Shows the footer and, if the bottom container is gone, the bottom
     * panels and the chat's order; shows the pin and the location button; the map starts picking,
     * and the footer's press runs action through onFooterButtonClick.
     */
    private void showFooterButton(Runnable action) {
        footerButton.setVisibility(View.VISIBLE);
        if (bottomContainer.getVisibility() == View.GONE) {
            showBottomPanels();
            updateChatView();
        }
        SelectCrewActivity activity = this;
        VisibilityUtils.setVisible(pinView, true, () -> activity.resetPinAddress());
        VisibilityUtils.setVisible(currentLocationButton, true, null);
        if (mapView != null) {
            mapView.onAddressPickingStarted();
        }
        footerButton.setOnClickListener(view -> activity.onFooterButtonClick(action, view));
    }

    /**
     * Completion of the cancel sent by resetOrderStateFully. Resets the controls and switches to
     * CHECKING_CREW_AVAILABILITY_CANCELED, whose handler clears the order and sends another cancel
     * that ends in resetOrderControlAndFinish.
     */
    private void resetOrderControl() {
        orderControlView.stopAction();
        onAvailabilityCheckCanceled();
    }

    /**
     * Applies the save result from submitOrderUpdate, where clearUpdateRequest is whether
     * addresses changed. Success resets timers and crews, drops the update request when asked,
     * refreshes panel and sheet and redraws a changed route. A confirmation result asks the user
     * and returns early, so the poll stays stopped until an answer restarts the refresh timer; any
     * other code shows the error. Success and error both reach the tail, which refreshes the views
     * and restarts the timer.
     */
    private void onOrderUpdateResult(boolean clearUpdateRequest, AppPreferences prefs, OrderWorkCopy.UpdateResult result) throws Exception {
        int code = result.code;
        if (code == OrderWorkCopy.RESULT_SUCCESS) {
            AppServices.getInstance().resetTimers();
            orderUpdateSucceeded = true;
            CrewManager.getInstance().resetCrews();
            if (clearUpdateRequest) {
                prefs.setOrderUpdateRequest(null);
            }
            orderWasUpdated = true;
            orderStateRefreshNeeded = true;
            topPanel.resetPanel();
            topPanel.setListenOrderStateUpdate(true);
            orderContentView.refresh();
            if (mapView != null && prefs.isRouteChanged()) {
                prefs.clearRouteChanged();
                mapView.refreshRoute();
            }
        } else {
            if (code == OrderWorkCopy.RESULT_CONFIRMATION_REQUIRED) {
                // The server asks the user to confirm the changed order before applying it
                OrderSnapshot snapshot = AppPreferences.getInstance().getOrderSnapshot();
                // Going on is offered only when the stored snapshot holds pending changes, and
                // this dialog may be closed without an answer.
                showConfirmationDialog(result.message, snapshot != null && snapshot.hasPendingChanges(), true, new ConfirmationDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        OrderWorkCopy workCopy = prefs.getWorkCopy();
                        if (workCopy != null) {
                            CrewType crewType = workCopy.getCrewType();
                            // The work copy's crew type is selected before the change is sent
                            // again; the new result comes back into this same method, where a
                            // second confirmation would ask again.
                            CrewTypeSelection.getInstance().select(crewType);
                            // The change is sent again with the user's consent to the new price.
                            disposables.add(Observable.defer(
                                    () -> (ObservableSource<OrderWorkCopy.UpdateResult>) reloadOrder(prefs, workCopy))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(confirmed -> onOrderUpdateResult(clearUpdateRequest, prefs, confirmed),
                                            error -> onOrderUpdateError(error)));
                        }
                        // These run at once and do not wait for the resent change.
                        SelectCrewActivity.this.updateOrderUi();
                        SelectCrewActivity.this.orderContentView.setOrderUpdatedNow(false);
                        SelectCrewActivity.this.startRefreshTimer();
                        SelectCrewActivity.this.orderContentView.setRefreshing(false);
                        SelectCrewActivity.this.orderContentView.setOrderUpdatedNow(false);
                    }

                    @Override
                    public void onCancel() {
                        // The pending changes are dropped, so the work copy matches the saved
                        // order again.
                        if (snapshot != null && snapshot.hasPendingChanges()) {
                            OrderWorkCopy workCopy = prefs.getWorkCopy();
                            if (workCopy != null) {
                                workCopy.setChanged(false);
                                SelectCrewActivity.this.onOrderChangesDiscarded();
                            }
                        }
                        // The order is followed again, as after a confirmed change.
                        SelectCrewActivity.this.startRefreshTimer();
                    }
                });
                return;
            }
            showUpdateOrderError();
        }
        updateOrderUi();
        refreshOrderInfo();
        orderContentView.setOrderUpdatedNow(false);
        startRefreshTimer();
        orderUpdating = false;
    }

    /**
     * Central dispatcher, run after every replaceMode; it does nothing while isFinishing. First
     * come the payment check, the state banner and the start time; then either the unregistered
     * dialog when auto selection is due, or closing all dialogs when the order is past NEW or has
     * a driver. Last, the one handler for crewState runs; states not listed, such as
     * CHECKING_CREW_AVAILABILITY, get none.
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
                onOrderFinished();
            } else if (crewState.equals(CrewAvailability.AUTO_SEARCH_FOR_EXISTING_ORDER)) {
                onOrderSelectionChanged();
            } else if (crewState.equals(CrewAvailability.NEW)) {
                if (!AppPreferences.getInstance().hasOrderSaved()) {
                    AppPreferences.getInstance().setCurrentOrder(null);
                }
                refreshCrewScreen();
            } else if (crewState.equals(CrewAvailability.AUTO_SEARCH_CANCELED)) {
                clearOrderAndRestart();
            } else if (crewState.equals(CrewAvailability.CHECKING_CREW_AVAILABILITY_CANCELED)) {
                clearOrderKeepingAddresses();
            } else if (crewState.equals(CrewAvailability.CREW_UNAVAILABLE)) {
                restoreOrderState();
            } else if (crewState.equals(CrewAvailability.CREW_AVAILABLE)) {
                onOrderUpdated();
            } else if (crewState.equals(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS)) {
                // The crew states go through handleBackAction, which closes a visible acceleration
                // panel before the handler runs.
                handleBackAction(() -> refreshOrderOnResume());
            } else if (crewState.equals(CrewAvailability.MOVING_TO_SOURCE_ADDRESS)) {
                handleBackAction(() -> refreshSelectionView());
            } else if (crewState.equals(CrewAvailability.CREW_AVAILABLE_AND_ASSIGNED)) {
                handleBackAction(() -> refreshOrderOnResume());
            } else if (crewState.equals(CrewAvailability.CREW_ARRIVED_TO_DEPARTURE_ADDRESS)) {
                handleBackAction(() -> handleOrderInfo());
            } else if (crewState.equals(CrewAvailability.CREW_IS_ON_THE_WAY)) {
                handleBackAction(() -> refreshCrewOnTheWay());
            } else if (crewState.equals(CrewAvailability.ORDER_CALCULATION_COMPLETED)) {
                onOrderCompleted();
            } else if (crewState.equals(CrewAvailability.PAY_TYPE_DEFINED)) {
                finishOrderCleanup();
            } else if (crewState.equals(CrewAvailability.TRIP_COMPLETED)) {
                completeOrder();
            } else if (crewState.equals(CrewAvailability.ORDER_ABORTED)) {
                resetOrderViews();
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
     * Shows the shared banner when the state just changed, the screen is active and the sheet is
     * neither loading nor showing its placeholder; aborted and cancelled orders get their own
     * dialogs instead. The text names the queue for IN_QUEUE and a state change otherwise, through
     * getErrorMessage.
     */
    private void showErrorDialog() {
        if (!isScreenActive()) {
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

        dialogTitleView.setText(ru.zenrenix.taxophone.R.string.dialog_alert_title);
        dialogMessageView.setText(getErrorMessage());
        dialogButtonView.setText(ru.zenrenix.taxophone.R.string.app_error_dialog_btn);
        dialogButtonView.setOnClickListener(this::onHideCrewViewsClick);

        // isDialogShown is never cleared, so only the first change shows the banner; later calls
        // only rewrite its texts. hideCrewViews is scheduled 10000 ms later, and the button runs
        // it too.
        if (!isDialogShown) {
            isDialogShown = true;

            VisibilityUtils.setVisible(dialogContainer, true, null);
            VisibilityUtils.setVisible(dialogTitleView, true, null);
            VisibilityUtils.setVisible(dialogMessageView, true, null);
            VisibilityUtils.setVisible(dialogButtonView, true, null);

            AppPreferences.getInstance().notifyOrderAlertShown();
            uiHandler = new Handler();
            crewRunnable = this::hideCrewViews;
            uiHandler.postDelayed(crewRunnable, 10000);
        }
    }

    /**
     * Only a new order puts the crew list into the bottom container and refreshes it; other modes
     * just register the listener.
     */
    private void attachNewOrderView() {
        crewListView.setListener(this);

        if (orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
            placeView(ru.zenrenix.taxophone.R.id.select_crew_activity_bottom_container, crewListView);
            crewListView.refresh();
        }
    }

    /**
     * Creates the finish panel used by enterMarkerMode and registers this screen as its listener.
     */
    private void createCrewListView() {
        finishPanel = new ru.zenrenix.taxophone.view.view.select_crew.FinishPanel(this);
        finishPanel.setListener(this);
    }

    /**
     * Error of the cancel sent by resetOrderStateFully: shows the cannot-cancel dialog and logs.
     */
    private void onCrewError(Throwable t) {
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(t);
    }

    /**
     * Error of submitOrderUpdate. Ends loading, shows the error on the acceleration panel and in a
     * dialog, marks the order as just updated, restarts the poll at once and again in one second
     * through the refresh timer, and unlocks Back.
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

    /**
     * Logs the acceleration panel's last value with the event.
     */
    private void logAcceleration() {
        Bundle b = new Bundle();
        b.putDouble("value", topPanel.getLastAccelerationValue());
        Analytics.getInstance().logEvent("on_accelerate", b);
    }

    /**
     * Non-cancelable; OK loads the payment info, which may ask for card authorisation.
     */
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
     * Restoring and auto search both put the controls into the bottom container and dispatch their
     * first state; restoring also opens the chat when due, and auto search logs the open. A new
     * order does neither here, see attachNewOrderView.
     */
    private void attachOrderViewForMode() {
        orderControlView.setListener(this);

        if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            placeView(ru.zenrenix.taxophone.R.id.select_crew_activity_bottom_container, orderControlView);
            replaceMode(CrewAvailability.RESTORE_EXISTING_ORDER);
            handleOrderState();
            updateChatVisibility();
        } else if (orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            placeView(ru.zenrenix.taxophone.R.id.select_crew_activity_bottom_container, orderControlView);
            replaceMode(CrewAvailability.AUTO_SEARCH);
            handleOrderState();
            logAutoSearchOpen();
        }
    }

    /**
     * Creates the cancel panel and registers this screen both for its close and as its listener.
     */
    private void createAddressSearchView() {
        secondaryPanel = new CrewPanel(this);
        secondaryPanel.setViewCloseListener(this);
        secondaryPanel.setListener(this);
    }

    /**
     * Sets the footer's press and reapplies the deferred marker type: the ripple and
     * available-crew types freeze the map, every other type lets it be moved and long-pressed.
     * Without a deferred type or a map only the press is set.
     */
    private void setupFooterButton(Runnable action) {
        footerButton.setOnClickListener(v -> onFooterButtonClick(action, v));

        if (markersDisplayType != null && mapView != null) {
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

    /**
     * Completion of the cancel sent by clearOrderKeepingAddresses: resets the controls and closes
     * the screen by mode through finishAfterRestore.
     */
    private void resetOrderControlAndFinish() {
        orderControlView.resetControls();
        finishAfterRestore();
    }

    /**
     * Success of refreshOrderFromServer: ends loading and restarts the poll that
     * refreshOrderFromServer stopped.
     */
    private void onOrderUpdateCancelled() throws Exception {
        orderContentView.setLoading(false);
        orderContentView.setOrderUpdatedNow(false);
        loadPreliminaryInfo();
    }

    private void logAutoSearchOpen() {
        Analytics.getInstance().logEvent("on_auto_search_open", new Bundle());
    }

    /**
     * Indefinite snackbar at the top of the screen, up to seven lines, with a vibration; it shows
     * only when the screen is active.
     */
    private void showPaymentChangedSnackbar() {
        dismissDialog();
        if (isScreenActive()) {
            errorSnackbar = Snackbar.make(mainContainer, ru.zenrenix.taxophone.R.string.select_crew_status_view_payment_type_changed_msg, Snackbar.LENGTH_INDEFINITE);
            errorSnackbar.setAction(ru.zenrenix.taxophone.R.string.app_error_dialog_btn, v -> dismissErrorSnackbar(v));

            View snackbarView = errorSnackbar.getView();
            TextView textView = snackbarView.findViewById(ru.zenrenix.taxophone.R.id.snackbar_text);
            textView.setMaxLines(7);
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.hold_fail_snack_bar_background_color));
            textView.setTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.white));
            errorSnackbar.setActionTextColor(ContextCompat.getColor(this, ru.zenrenix.taxophone.R.color.white));

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            params.gravity = Gravity.TOP;
            snackbarView.setLayoutParams(params);

            errorSnackbar.show();
            vibrate();
        }
    }

    /**
     * Loads the payment info for the current order and passes it to handleCardAuthorization.
     * Nothing is sent when payments are unavailable or there is no order; the subscription lives
     * in dialogSubscriptions.
     */
    private void subscribeToOrderUpdates() {
        AppServices provider = AppServices.getInstance();
        PaymentOptions options = provider.getPaymentOptions();
        if (!options.isAvailable()) return;

        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order == null) return;

        Disposable subscription = provider.loadOrderInfo(order, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(auth -> handleCardAuthorization(auth), error -> onPaymentError(error));

        dialogSubscriptions.add(subscription);
    }

    /**
     * Switches state and dispatches it like the other paths, then refreshes the controls so they
     * match the new state.
     */
    private void changeOrderState(CrewAvailability state) {
        replaceMode(state);
        handleOrderState();
        if (orderControlView != null) {
            orderControlView.refreshState();
        }
    }

    /**
     * A true value from the push stream locks the controls; false changes nothing.
     */
    private void onOrderControlToggle(Boolean cancelled) throws Exception {
        if (orderControlView != null && cancelled) {
            orderControlView.setInteractive(false);
            orderControlView.refreshState();
        }
    }

    private void onClearOrderError(Throwable e) {
        showUnableToCancelDialog();
        LoggingProvider.getInstance().logError(e);
    }

    /**
     * Error of refreshOrderFromServer. Loading always ends; only a cancel error is toasted and
     * restarts the poll, other errors leave the poll stopped.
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
     * Checks the payment type once a current order with a state exists and the screen is active.
     * For an unregistered client or when no card is needed, a cash-only order shows the
     * payment-type dialog once while the order is unfinished and unheld; otherwise a registered
     * client's unfinished order that needs payment and has no pending hold starts a hold and shows
     * the success snackbar. When a card is needed, the payment-changed snackbar shows once while
     * the order is unfinished and no hold is active.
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
                if (!isPaused && !order.isFinished() && !order.isHoldActive()) {
                    isPaused = true;
                    showPaymentTypeDialog();
                }
                return;
            }

            if (!isClientUnregistered && options.isPaymentRequired() && !order.isFinished() && !prefs.hasPendingHold()) {
                prefs.startHold();
                showHoldSuccessSnackbar();
                return;
            }
            return;
        }

        if (!isBottomHidden && !order.isFinished() && !order.isHoldActive()) {
            isBottomHidden = true;
            showPaymentChangedSnackbar();
        }
    }

    /**
     * Completion shows the call-request toast; an error goes to handleOrderError, which may dial a
     * number.
     */
    private void subscribeToOrderState() {
        Disposable sub = AppPreferences.getInstance().observeOrder()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> showCallRequestSent(),
                        error -> handleOrderError(error)
                );
        disposables.add(sub);
    }

    /**
     * Hides the pin and switches it to the update-order type without input; startAddressSelection
     * shows it again.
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

    /**
     * Run two seconds after onCrewAssigned for an order that is not being restored.
     */
    private void onArrivingToDepartureAddress() {
        replaceMode(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
        handleOrderState();
    }

    /**
     * Deep-link data, if any, goes to AppPreferences, and its text result to the sheet's info
     * line.
     */
    private void handleDeepLinkIntent(Intent intent) {
        if (intent == null) return;

        Uri deepLinkUri = intent.getData();
        if (deepLinkUri == null) return;

        AppPreferences prefs = AppPreferences.getInstance();
        Disposable linkDisposable = prefs.handleDeepLink(deepLinkUri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> setOrderContentInfo(s), LoggingProvider.getInstance()::logError);

        disposables.add(linkDisposable);
    }

    private void logCallEvent() {
        Analytics.getInstance().logEvent("on_call", new Bundle());
    }

    /**
     * Long snackbar at the top of the screen, up to seven lines, shown only when the screen is
     * active.
     */
    private void showHoldSuccessSnackbar() {
        dismissDialog();
        if (isScreenActive()) {
            cancelSnackbar = Snackbar.make(mainContainer, ru.zenrenix.taxophone.R.string.success_hold_dialog_msg, Snackbar.LENGTH_LONG);
            cancelSnackbar.setAction(ru.zenrenix.taxophone.R.string.app_error_dialog_btn, v -> dismissSnackbar(v));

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
     * Ten seconds after the call button was used, the control button is pressed on the user's
     * behalf.
     */
    private void startDialogTimeout() {
        Disposable sub = Completable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onControlButtonPressed());
        disposables.add(sub);
    }

    /**
     * Placeholder type by mode. Restoring: state details give ORDER_STATE, a scheduled order
     * PRE_ORDER, state new AUTO_SEARCH, anything else leaves the type. New order and auto search:
     * a preliminary order gives PRE_ORDER, else AUTO_SEARCH; these two modes read prefs.getOrder
     * and need it non-null.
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
            if (pendingOrder.isPreliminary()) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.PRE_ORDER);
                return;
            }

            orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.AUTO_SEARCH);
            return;
        }

        if (orderMode == OrderMode.CREATING_AUTO_SEARCH_ORDER) {
            if (pendingOrder.isPreliminary()) {
                orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.PRE_ORDER);
                return;
            }

            orderContentView.setPlaceholderType(OrderContentView.PlaceHoldersType.AUTO_SEARCH);
        }
    }

    /**
     * End of showOrderAnimation: the sheet is collapsed and the constraints reset.
     */
    private void onOrderPanelCollapsed() {
        orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
        resetConstraints();
    }

    /**
     * Success of onOrderSubmitRequested: stops the order poll, puts the sheet and controls back
     * and runs the completed-order handler.
     */
    private void onOrderRestored() throws Exception {
        disposeChatSubscription();
        attachOrderPanel();
        onOrderCompleted();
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
     * A positive penalty opens the crew status dialog; otherwise compact screens open the cancel
     * panel and others the penalty dialog. Each confirms with the cancel state from
     * getCancelState.
     */
    public void onAcceleration(double penalty) {
        if (penalty > 0) {
            showCrewStatusDialog(getCancelState());
        } else {
            DisplaySettings settings = DisplaySettings.getInstance();
            if (settings.isCompactMode()) {
                showCompactCrewStatus(getCancelState());
            } else {
                showPenaltyDialog(getCancelState());
            }
        }
    }

    /**
     * Restarts the order poll one second later. The timer's disposable is kept in orderDisposable
     * so disposeTimerSubscription can stop it before it fires.
     */
    private void startRefreshTimer() {
        Disposable sub = orderDisposable = Completable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> loadPreliminaryInfo());
        disposables.add(sub);
    }

    /**
     * The anonymous subclass captures the direction callback in slideDirection instead of
     * passing it on.
     */
    private void createMapOverlay() {
        mapOverlayView = new DragGesture(this) {
            @Override
            public void onSlideDirection(DragGesture.SlideDirection direction) {
                slideDirection = direction;
            }
        };
    }

    /**
     * Moves the sheet to its position and then marks it collapsed.
     */
    private void showOrderAnimation() {
        animationHelper.moveTo(createTouchTarget(null), () -> onOrderPanelCollapsed());
    }

    private void onFinishOrderError(Throwable e) throws Exception {
        LoggingProvider.getInstance().logError(e);
        if (isScreenActive()) {
            Toast.makeText(this, ru.zenrenix.taxophone.R.string.finish_order_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void logCrewAtPlace() {
        Analytics.getInstance().logEvent("on_status_crew_at_place", new Bundle());
    }

    /**
     * Queue banner, shown at most once, not while a drag is pending, and not when the preferences
     * already mark the order as queued; its button hides it.
     */
    private void showQueueDialog() {
        if (isExpandPending || isQueueAlertShown) {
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
        if (!isQueueAlertShown) {
            isQueueAlertShown = true;
            VisibilityUtils.setVisible(dialogContainer, true, null);
            VisibilityUtils.setVisible(dialogTitleView, true, null);
            VisibilityUtils.setVisible(dialogMessageView, true, null);
            VisibilityUtils.setVisible(dialogButtonView, true, null);
            AppPreferences.getInstance().notifyOrderAlertShown();
        }
    }

    private void dispatchTouchToChild(MotionEvent event) {
        // Check if this dispatch should be ignored
        // 1. If there is no MotionEvent
        // 2. If there is no InterceptableFrameLayout
        // 3. If there is no children
        if (interceptLayout == null) {
            return;
        }
        int childCount = interceptLayout.getChildCount();
        if (event == null || interceptLayout == null || childCount <= 0) {
            return;
        }

        // Only the first visible child gets the event; the others never see it.
        for (int i = 0; i < childCount; i++) {
            View child = interceptLayout.getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                child.dispatchTouchEvent(event);
                return;
            }
        }
    }

    /**
     * Usual way into the screen: clears crewMapAnimating and keeps listener weakly for
     * clearPendingDialog.
     */
    public static void start(Context context, ActivityBase.ActivityBaseListener listener) {
        Intent intent = new Intent(context, SelectCrewActivity.class);
        crewMapAnimating = false;
        listenerRef = new WeakReference<>(listener);
        context.startActivity(intent);
    }

    /**
     * Like start, with a second listener kept for notifyPendingListener.
     */
    public static void startWithCallbacks(Context context, ActivityBase.ActivityBaseListener reloadListener,
                                          ActivityBase.ActivityBaseListener pendingListener) {
        Intent intent = new Intent(context, SelectCrewActivity.class);
        crewMapAnimating = false;
        listenerRef = new WeakReference<>(reloadListener);
        pendingDialogRef = new WeakReference<>(pendingListener);
        context.startActivity(intent);
    }

    /**
     * Finds the layout views and creates the sheet, crew list and control views in code; the four
     * penalty_* views form the shared banner used by the state, queue and penalty messages.
     * resolveCrewsChoice runs part way through, once the containers it resizes are known.
     */
    private void initViews() {
        mainContainer = findViewById(R.id.select_crew_activity_root_view);
        draggableContainer = findViewById(R.id.draggable_container);
        mapContainer = findViewById(R.id.select_crew_activity_map_container);
        mapTouchLayer = findViewById(R.id.select_crew_activity_map_touchable_layer);
        interceptLayout = findViewById(R.id.select_crew_activity_main_container);
        interceptLayout.setInterceptable(true);
        bottomContainer = findViewById(R.id.select_crew_activity_bottom_container);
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

    /**
     * End callback that marks the sheet expanded and resets the constraints.
     */
    private void expandOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
        resetConstraints();
    }

    private void updateOrderContent() {
        orderContentView.refresh();
    }

    /**
     * Opens the chat over the sheet unless the sheet is maximized already. When the order panel is
     * closed and not animating, the overlay fades in; otherwise the overlay step is empty.
     * CHAT_EXPAND carries prepareChatExpand and hideAllPanels, and onComplete maximizes the
     * container.
     */
    private void startChatExpandAnimation(TouchTarget touchData, AnimationCallbacks.AnimationCallback onComplete) {
        if (orderContentView.getAnimatingState() == ContainerState.MAXIMIZED) return;

        Queue<AnimationStep> openQueue;
        if (orderContentView.isOrderPanelOpen() || orderContentView.isAnimating()) {
            openQueue = animatorController.buildEmptyQueue();
        } else {
            showOverlay();
            openQueue = animatorController.buildQueue(touchData, true, null);
        }

        SelectCrewActivity self = this;
        Queue<AnimationStep> expandQueue = animatorController.buildAnimationQueue(
                touchData,
                ComplexAnimatorController.Animation.CHAT_EXPAND,
                () -> self.prepareChatExpand(),
                () -> self.hideAllPanels()
        );

        animationQueueRunner.run(expandQueue, openQueue, onComplete);
    }

    private void reportCrewOnTheWay() {
        Analytics.getInstance().logEvent("on_status_crew_on_the_way", new Bundle());
    }

    /**
     * Tells that the order could not be updated; the negative button dismisses it.
     */
    private void showUpdateOrderError() {
        ThreeButtonDialog errorDialog = new ThreeButtonDialog();
        errorDialog.setTitle(getString(R.string.dialog_alert_title));
        errorDialog.setMessage(getString(R.string.update_order_error_message));
        errorDialog.setNegativeText(getString(R.string.app_ok));
        errorDialog.setDismissListener(errorDialog::dismiss);
        errorDialog.show(getSupportFragmentManager(), null, this);
    }

    /**
     * Forwards the event to the handle so its drag logic sees sheet touches too.
     */
    private void dispatchDraggableTouch(MotionEvent event) {
        if (event != null && draggableContainer != null) {
            draggableContainer.dispatchTouchEvent(event);
        }
    }

    /**
     * Shows the bottom panels after the next layout pass, when their heights are known.
     */
    private void postBottomAction() {
        runAfterLayout(this::showBottomPanels);
    }

    private void collapseOrderPanel() {
        orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
        resetConstraints();
    }

    /**
     * Marks the press on the screen and on the sheet before the action runs, so the action already
     * sees it.
     */
    private void onDoneButtonClicked(Runnable action, View view) {
        doneButtonClicked = true;
        if (orderContentView != null) orderContentView.setDoneButtonClicked(true);
        action.run();
    }

    // Going back to NEW from awaiting, restored or arrived states does not count as a change
    private boolean hasStatusChanged() {
        if (previousOrderState != null && crewState != null
                && (previousOrderState == CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS
                || previousOrderState == CrewAvailability.RESTORE_EXISTING_ORDER) && crewState == CrewAvailability.NEW) {
            return false;
        }
        if (previousOrderState != null && crewState != null
                && previousOrderState == CrewAvailability.CREW_ARRIVED_TO_DEPARTURE_ADDRESS && crewState == CrewAvailability.NEW) {
            return false;
        }
        // Otherwise any real change counts: CREW_AVAILABLE then NEW gives true, while two equal
        // states or a null side give false.
        return previousOrderState != null && crewState != null && !previousOrderState.equals(crewState);
    }

    private void reportDriverCall() {
        Analytics.getInstance().logEvent("on_driver_call", new Bundle());
    }

    /**
     * Created once and reused, shown only when neither showing nor added, and every show logs the
     * penalty event. Confirm goes through applyCrewState when the client settings are active and
     * straight to changeOrderState otherwise; both end in changeOrderState.
     */
    private void showCrewStatusDialog(CrewAvailability action) {
        if (crewStatusDialog == null) {
            crewStatusDialog = new CrewStatusDialog();
            crewStatusDialog.setListener(new CrewStatusDialog.Listener() {
                @Override
                public void onConfirm() {
                    if (ClientSettings.getInstance().isActive()) {
                        applyCrewState(action);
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
        if (!crewStatusDialog.isShowing() && !crewStatusDialog.isAdded()) {
            crewStatusDialog.show(getSupportFragmentManager(), null, this);
            reportPenaltyShow();
        }
    }

    /**
     * Puts the sheet into auto search, the controls into the bottom container and the map into
     * ripple markers. An existing order (id not 0) searches for that order, otherwise for a new
     * one. With the chat or the order panel up, the ripple waits in markersDisplayType.
     */
    private void restoreAutoSearchState() {
        if (orderContentView != null) {
            orderContentView.setOrderState(OrderState.ORDER_AUTO_SEARCH);
            orderContentView.clearOrderState();
            orderContentView.refresh();
        }

        if (orderControlView != null) {
            placeView(R.id.select_crew_activity_bottom_container, orderControlView);
            CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            long orderId = 0L;
            if (currentOrder != null) orderId = currentOrder.getId();
            if (orderId != 0L) {
                replaceMode(CrewAvailability.AUTO_SEARCH_FOR_EXISTING_ORDER);
            } else {
                replaceMode(CrewAvailability.AUTO_SEARCH);
            }
            handleOrderState();
        }

        if (mapView != null) {
            boolean hiddenPanel = chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN
                    && !orderContentView.isOrderPanelOpen();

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
        if (current != null) updateMarkers();
    }

    /**
     * Applies the crews choice after the next layout pass.
     */
    private void postChoiceAction() {
        runAfterLayout(this::applyCrewsChoice);
    }

    /**
     * Runs the sheet animation for the settled choice; UNKNOWN does nothing.
     */
    private void applyCrewsChoice() {
        if (crewsChoice == CrewsChoice.AVAILABLE) {
            animationHelper.animateExpand(createTouchTarget(null), this::expandOrderPanel);
        } else if (crewsChoice == CrewsChoice.UNAVAILABLE) {
            animationHelper.animateCollapse(createTouchTarget(null), this::collapseOrderPanel);
        }
    }

    /**
     * Puts the sheet back, restores auto search, hides the acceleration panel and lets the
     * keyboard resize the window.
     */
    private void resetToAutoSearch() {
        replaceContainerView(interceptLayout, orderContentView);
        restoreAutoSearchState();
        topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        setSoftInputModeResize();
        isInterceptedByMap = false;
    }

    /**
     * True when a current order exists but no poll is running.
     */
    private boolean isOrderAwaiting() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        return currentOrder != null && (activeOrderTracker == null || activeOrderTracker.isDisposed());
    }

    private void reportMovingToSource() {
        Analytics.getInstance().logEvent("on_status_moving_to_source_address", new Bundle());
    }

    /**
     * Penalty banner, shown only for an order waiting for confirmation or refused by the driver,
     * when no drag is pending, no penalty banner is up and the preferences have not recorded one.
     * Its button hides it.
     */
    private void showPenaltyBanner() {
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
                self.onHideCrewViewsClick(view);
            });


            if (!isCrewViewsShown) {
                isCrewViewsShown = true;
                VisibilityUtils.setVisible(dialogContainer, true, null);
                VisibilityUtils.setVisible(dialogTitleView, true, null);
                VisibilityUtils.setVisible(dialogMessageView, true, null);
                VisibilityUtils.setVisible(dialogButtonView, true, null);

                AppPreferences.getInstance().markPenaltyShown();
                // The banner is hidden again after 10 seconds
                uiHandler = new Handler();
                crewRunnable = self::hideCrewViews;
                uiHandler.postDelayed(crewRunnable, 10_000);
            }
        }
    }

    /**
     * Moves the sheet to the updating state and the order state to a crew check. For an existing
     * order the controls change only outside crew_assigned, moving_to_source_address,
     * crew_at_place and in_queue; with no order they always change. The map shows the departure
     * with available crews and, when no panel covers it, takes the three containers' height as
     * padding.
     */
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
            if (orderId != 0L) {
                replaceMode(CrewAvailability.CHECKING_CREW_AVAILABILITY_FOR_EXISTING_ORDER);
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
                replaceMode(CrewAvailability.CHECKING_CREW_AVAILABILITY);
                orderControlView.updateAvailability(hasStatusChanged(), available);
                if (AppPreferences.getInstance().getOrder() != null) {
                    AppPreferences.getInstance().getOrder().setWaiting(false);
                }
            }
            showDepartureWithCrews();
            // A poll that finds the state moved on leaves the chat in the bottom container while it is open.
            if (chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE) {
                placeView(R.id.select_crew_activity_bottom_container, orderControlView);
            }
        }

        if (mapView != null) {
            if (isNoPanelVisible()) {
                mapView.setBottomPadding(totalAnimatedHeight());
            }
            mapView.refresh();
        }
    }

    private void postContainerStateAnimation() {
        runAfterLayout(this::animateContainerState);
    }

    /**
     * Sheet state after the container animation: SELECTION for an active order outside restoring,
     * STATUS otherwise.
     */
    private void updateContainerState() {
        if (AppPreferences.getInstance().hasActiveOrder() && orderMode != OrderMode.RESTORING_EXISTING_ORDER) {
            orderContentView.setAnimatingContainerState(ContainerState.SELECTION);
        } else {
            orderContentView.setAnimatingContainerState(ContainerState.STATUS);
        }
        resetConstraints();
    }

    /**
     * Puts the sheet back, hides the acceleration panel and calls listener one second later; a
     * null listener is skipped.
     */
    private void hideAndNotify(ActivityBase.ActivityBaseListener listener) {
        replaceContainerView(interceptLayout, orderContentView);
        topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        setSoftInputModeResize();
        new Handler().postDelayed(() -> invokeCallback(listener), 1000L);
    }

    /**
     * Calls reloadInterface on a listener that may be null.
     */
    private static void invokeCallback(ActivityBase.ActivityBaseListener cb) {
        if (cb != null) {
            cb.reloadInterface();
        }
    }

    /**
     * True when the stored order has a crew.
     */
    private boolean hasActiveCrew() {
        Order order = AppPreferences.getInstance().getOrder();
        return order != null && order.getCrew() != null;
    }

    /**
     * True when a current order exists that has no crew yet; the order poll goes on to its last
     * step only then.
     */
    private boolean isOrderUnassigned() {
        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        return current != null && current.getCrew() == null;
    }

    /**
     * Logs the cancel with the state the order had; a null or empty state logs nothing. The events
     * are flushed at once.
     */
    private void reportOrderCancel() {
        if (orderState != null && !orderState.isEmpty()) {
            Bundle params = new Bundle();
            params.putString("order_state", orderState);
            Analytics.getInstance().logEvent("on_order_cancel", params);
            Analytics.getInstance().flush();
        }
    }

    /**
     * Leaves the sheet collapsed with fresh views, stops crew selection, lets the map be touched,
     * clears the map selection and resets the controls.
     */
    private void collapseAndReset() {
        if (orderContentView != null) {
            orderContentView.setAnimatingContainerState(ContainerState.COLLAPSED);
            orderContentView.resetViews();
        }
        this.isInterceptedByMap = false;
        if (crewListView != null) {
            crewListView.setSelectionEnabled(false);
        }
        if (mapTouchLayer != null) {
            mapTouchLayer.setMapUserInteractionEnabled(true);
        }
        clearMapSelection();
        if (orderControlView != null) {
            orderControlView.resetControls();
        }
    }

    /**
     * True when the acceleration panel exists and is open.
     */
    private boolean isInfoPanelVisible() {
        return topPanel != null && topPanel.isOpen();
    }

    /**
     * Shows the chat with the crew's info; maximizeBottomContainer schedules it 300 ms after
     * placing the chat.
     */
    private void showChatView() {
        if (chatView != null) {
            chatView.setVisibility(View.VISIBLE);
            chatView.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
            chatView.setCrewInfo(AppPreferences.getInstance().getCrewInfo());
            chatView.refresh();
        }
    }

    /**
     * Closes the acceleration and cancel panels and puts the sheet back. With stayOnSelection
     * true, as animateCancelCollapse passes, the cancel panel's held action runs if there is one.
     * Otherwise, only while isAnimationRunning, the sheet opens below its offset with the crew
     * list or the edit view.
     */
    private void finishPanelTransition(boolean stayOnSelection) {
        replaceContainerView(interceptLayout, orderContentView);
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
        if (stayOnSelection) {
            DisplayPanel.PanelCancelAction action = buildCancelAction();
            if (action != null) action.run();
        } else if (isAnimationRunning) {
            if (orderContentView != null) {
                orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
                LayoutUtils.setTopMargin(interceptLayout, calculateSheetOffset());
                if (!AppPreferences.getInstance().isEditAllowed() && isCancelableState()) {
                    orderContentView.showCrewList();
                } else {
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
            isAnimationRunning = false;
        }
    }

    private void reportOrderEditOpen() {
        Analytics.getInstance().logEvent("on_order_edit_open", new Bundle());
    }

    private void reportPenaltyShow() {
        Analytics.getInstance().logEvent("on_penalty_dialog_show", new Bundle());
    }

    /**
     * Created once with its action fixed then; shown only when neither showing nor added.
     */
    private void showPenaltyDialog(CrewAvailability action) {
        if (penaltyDialog == null) {
            SelectCrewActivity self = this;
            penaltyDialog = new PenaltyDialog();
            penaltyDialog.setAction(() -> self.changeOrderState(action));
        }
        if (!penaltyDialog.isShowing() && !penaltyDialog.isAdded()) {
            penaltyDialog.show(getSupportFragmentManager(), null, this);
        }
    }

    /**
     * Starts a crew check and blocks handleOrderState through isFinishing until the answer comes.
     * An existing order polls for its state; with no order a manual order is made at once. Unlike
     * updateCrewAvailability, the controls always move into the bottom container.
     */
    private void recheckCrewAvailability() {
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
            if (orderId != 0L) {
                replaceMode(CrewAvailability.CHECKING_CREW_AVAILABILITY_FOR_EXISTING_ORDER);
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
                replaceMode(CrewAvailability.CHECKING_CREW_AVAILABILITY);
                orderControlView.updateAvailability(hasStatusChanged(), available);
                if (AppPreferences.getInstance().getOrder() != null) {
                    AppPreferences.getInstance().getOrder().setWaiting(false);
                }
                createManualOrder();
            }
            showDepartureWithCrews();
            placeView(R.id.select_crew_activity_bottom_container, orderControlView);
        }
        if (mapView != null) {
            mapView.refresh();
        }
    }

    /**
     * Places the chat, shows it 300 ms later, locks the drawer closed and stretches
     * bottomContainer over the whole screen, keeping its old params for hidePanelAnimated.
     */
    private void maximizeBottomContainer() {
        replaceContainerView(bottomContainer, chatView);
        SelectCrewActivity self = this;
        chatView.postDelayed(self::showChatView, 300L);
        bottomContainer.setClickable(false);
        bottomContainer.setFocusable(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerEnabled = false;
        orderContentView.setAnimatingContainerState(ContainerState.MAXIMIZED);
        savedLayoutParams = bottomContainer.getLayoutParams();
        bottomContainer.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the sheet to its position and then sets its state through updateContainerState.
     */
    private void animateContainerState() {
        SelectCrewActivity self = this;
        animationHelper.moveTo(createTouchTarget(null), self::updateContainerState);
    }

    /**
     * Calls the second start listener once and clears it.
     */
    private void notifyPendingListener() {
        WeakReference<ActivityBase.ActivityBaseListener> ref = pendingDialogRef;
        if (ref != null) {
            ActivityBase.ActivityBaseListener listener = ref.get();
            if (listener != null) {
                listener.reloadInterface();
                pendingDialogRef.clear();
            }
        }
    }

    /**
     * With no state yet, reads the order alone: state new and no driver. With a state, needs NEW
     * plus an order without a driver that has some state.
     */
    private boolean isNewOrderPending() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (crewState == null) {
            return currentOrder != null && currentOrder.getDriver() == null && currentOrder.getState() != null && currentOrder.getState().equals("new");
        } else {
            return crewState.equals(CrewAvailability.NEW) && currentOrder != null && currentOrder.getDriver() == null && currentOrder.getState() != null;
        }
    }

    /**
     * Result of a deep link: its text goes to the sheet's info line.
     */
    private void setOrderContentInfo(String info) throws Exception {
        if (orderContentView != null) {
            orderContentView.setInfoText(info);
        }
    }

    private static void ignoreOrderDataRefresh() throws Exception {

    }

    /**
     * Reports the screen to analytics; it navigates nowhere.
     */
    private void navigateToNextScreen() {
        Analytics.getInstance().trackScreen(this, AppScreens.SELECT_CREW, this.getClass(), new Bundle());
    }

    /**
     * Opens the screen with the chat opening at once. listenerRef and pendingDialogRef keep
     * whatever earlier start calls set.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectCrewActivity.class);
        crewMapAnimating = true;
        context.startActivity(intent);
    }

    /**
     * Opens unread news first, gets the vibrator, resets the order state and refreshes the groups.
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
     * A downward drag may pass when forced or not collapsing, and only while the sheet is taller
     * than its row: the crew row with a selected crew, else the text line. Example: a 600-high
     * sheet over a 300-high row gives true for a downward drag.
     */
    private boolean canExpandOrderSheet(boolean forceAction) {
        int expansionThreshold;
        if (AppPreferences.getInstance().getSelectedCrew() != null) {
            expansionThreshold = orderContentView.getItemHeight();
        } else {
            expansionThreshold = orderContentView.getInfoTextHeight();
        }
        ViewGroup.LayoutParams params = interceptLayout.getLayoutParams();

        return (forceAction || !isCollapsing) && slideDirection == DragGesture.SlideDirection.DOWN && params.height > expansionThreshold;
    }

    private void resetPinView() {
        pinView.reset();
    }

    /**
     * Result of subscribeOrderState. null means the check failed and shows the create error; true
     * ends loading, starts the crew search and the poll and refreshes the views; false does
     * nothing.
     */
    private void handleCrewState(Boolean assigned) throws Exception {
        if (assigned == null) {
            showCreateOrderErrorDialog();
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
     * Subscribes to crews once. In order-crews mode, unless a new order is pending, it follows the
     * order's crews or, with no order, the crews nearby; outside that mode it loads all crews
     * unless they are loaded already. When no source is chosen nothing is subscribed and the field
     * stays null.
     */
    private void subscribeCrewList() {
        if (countdownDisposable != null) {
            return;
        }

        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Flowable<List<Crew>> checker = null;
        CrewManager manager = CrewManager.getInstance();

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
            Disposable disposable = countdownDisposable = checker.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onOrdersLoaded, SelectCrewActivity::reportRxError);

            disposables.add(disposable);
        }
    }

    /**
     * Calls the start listener's reloadInterface once and clears the reference.
     */
    private void clearPendingDialog() {
        if (listenerRef != null) {
            ActivityBase.ActivityBaseListener listener = listenerRef.get();

            if (listener != null) {
                listener.reloadInterface();
                listenerRef.clear();
            }
        }
    }

    /**
     * A release counts as a tap within 30 of the press on both axes. Example: down at (100, 200)
     * and up at (120, 215) is near; up at (100, 240) is not. No recorded press (-1) never counts.
     */
    private boolean isTouchNear(float currentRawY, float currentRawX) {
        if (downRawX != -1 && downRawY != -1) {
            float diffX = Math.abs(downRawX - currentRawX);
            float diffY = Math.abs(downRawY - currentRawY);
            return diffX < 30 && diffY < 30;
        } else {
            return false;
        }
    }

    /**
     * Shows the chat at full alpha.
     */
    private void showChatViewOpaque() {
        if (chatView != null) {
            chatView.setVisibility(View.VISIBLE);
            chatView.setAlpha(1f);
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        LoggingProvider.getInstance().logError(throwable);
    }

    private void sendScreenOpenEvent() {
        Analytics.getInstance().logEvent("on_select_crew_screen_open", new Bundle());
    }

    /**
     * Starts the order poll unless one is live, refreshing the map's crews first when the map is
     * ready. Each tick of buildOrderTimer fetches the order, retried by shouldRetryOnError, and
     * handleOrderUpdate applies it on the main thread. Then the preliminary info is fetched
     * (retried while handleError returns true), the chain goes on only while the order has no
     * crew, and the AI provider's source is loaded, its result ignored. An error that gets through
     * ends the poll and goes to handleError.
     */
    private void loadPreliminaryInfo() {
        if (mapView != null && isMapReady) {
            mapView.updateCrews();
        }

        if (activeOrderTracker != null && !activeOrderTracker.isDisposed()) {
            return;
        }

        final AppPreferences preferences = AppPreferences.getInstance();
        final AiProvider aiProvider = AiProvider.getInstance();

        Disposable disposable = activeOrderTracker = buildOrderTimer()
                .flatMap(lastInterval -> createOrderInfoObservable(preferences, lastInterval))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(order -> handleOrderUpdate(preferences, order))
                .flatMap(order -> createOrderPreliminaryObservable(order))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(this::checkCanProceed)
                .flatMapSingle(info -> loadOrderSource(aiProvider, info))
                .subscribe(SelectCrewActivity::ignoreEvent, this::handleError);

        disposables.add(disposable);
    }

    /**
     * Shows the acceleration panel over the sheet and fades the overlay in; ACCELERATE_EXPAND
     * carries showTopPanel and hideOrderSheetAfterAcceleration.
     */
    private void animateShowCrewList(TouchTarget orderPosition, AnimationCallbacks.AnimationCallback callback) {
        topPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        showOverlay();

        Queue<AnimationStep> animationQueueView = animatorController.buildQueue(orderPosition, true, null);


        Queue<AnimationStep> queue = animatorController.buildAnimationQueue(orderPosition, ComplexAnimatorController.Animation.ACCELERATE_EXPAND,
                () -> showTopPanel(),
                () -> hideOrderSheetAfterAcceleration());

        animationQueueRunner.run(queue, animationQueueView, callback);
    }

    /**
     * True when the current order has a driver.
     */
    private boolean hasOrderDriver() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();

        if (order != null) {
            return order.getDriver() != null;
        } else {
            return false;
        }
    }

    /**
     * Callback of the chat expand: hides the sheet and controls with alpha reset, hides
     * interceptLayout and marks the chat visible.
     */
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

    /**
     * Shows the acceleration panel at full alpha.
     */
    private void showOrderPanel() {
        if (topPanel != null) {
            topPanel.setVisibility(View.VISIBLE);
            topPanel.setAlpha(1f);
        }
    }

    /**
     * Result of the manual order request. Without an available crew: a balance too low for the
     * crew empties the screen with the funds dialog, a busy or offline crew goes to
     * CREW_UNAVAILABLE, a low balance shows the funds dialog, and wrong data and other failures
     * show their errors. With a crew the state becomes CREW_AVAILABLE and the poll starts.
     */
    private void handleOrderResponse(OrderForCreatingResponse response) {
        dismissDialog();
        processing = false;
        CrewAvailability nextState;

        if (!response.isCrewAvailable()) {
            if (response.isBalanceNotEnoughForCrew()) {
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
            } else if (response.isBalanceNotEnough()) {
                showInsufficientFundsDialog();
                return;
            } else {
                if (response.isWrongData()) {
                    showCreateOrderDataErrorDialog();
                    return;
                }


                if (response.hasBlockingMessage()) {
                    AppPreferences.getInstance().saveCreateOrderResponse(response);
                    final CreateOrderResult orderInfo = AppPreferences.getInstance().getCreateOrderResult();
                    // Cancel returns to the main screen with a reset; confirm makes the order
                    // again with the crew from the saved result.
                    final ConfirmationDialog.Listener callback = new ConfirmationDialog.Listener() {
                        @Override
                        public void onCancel() {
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
                        public void onConfirm() {
                            AppPreferences.getInstance().setOrderConfirmed(false);
                            applyOrderInfo(orderInfo);
                        }
                    };

                    boolean markerAvailable = false;

                    if (orderInfo != null) {
                        markerAvailable = orderInfo.isMarkerAvailable();
                    }

                    showConfirmationDialog(response.getMessage(), markerAvailable, false, callback);
                    return;
                }

                showCreateOrderErrorDialog();
                return;
            }
        } else {
            AppPreferences.getInstance().setCrewUnavailable(false);
            nextState = CrewAvailability.CREW_AVAILABLE;
            // The order taken by the chosen crew is followed, as an order left to the search is.
            loadPreliminaryInfo();
        }

        replaceMode(nextState);
        handleOrderState();
        refreshViews();
    }

    /**
     * Resets the constraint layout by removing specific constraints for draggable blocks.
     */

    private void resetConstraints() {
        // Constraint side 3 is ConstraintSet.TOP, so the sheet and the handle lose their top
        // constraints; the handle's top margin goes to 0 and the three containers lay out again. A
        // restored order also restores its sheet state afterwards.
        ConstraintLayout constraintLayout = (ConstraintLayout) mainContainer;
        ConstraintSet constraintSet = new ConstraintSet();


        constraintSet.clone(constraintLayout);

        constraintSet.clear(R.id.select_crew_activity_main_container, 3);
        constraintSet.clear(R.id.draggable_container, 3);

        constraintSet.applyTo(constraintLayout);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) draggableContainer.getLayoutParams();
        lp.topMargin = 0;
        draggableContainer.setLayoutParams(lp);


        draggableContainer.requestLayout();
        interceptLayout.requestLayout();
        bottomContainer.requestLayout();

        if (orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
            if (orderContentView != null) {
                orderContentView.restoreState();
            }
        }
    }

    /**
     * Needs an authorised user and road events turned on, and subscribes once. Fetches the events,
     * then follows them; on an error the stream goes on with the cached list through
     * recoverFromError.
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
            Disposable disposable = locationDisposable = settings
                    .fetchRoadEvents()
                    .ignoreElement()
                    .subscribeOn(Schedulers.io())
                    .andThen(settings.observeRoadEvents())
                    .onErrorResumeNext(this::recoverFromError)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCrewsUpdated, LoggingProvider.getInstance()::logError);

            disposables.add(disposable);
        }
    }

    /**
     * Runs EXPAND_BOTTOM_BLOCK only while the container is not visible; the block's callbacks
     * empty the container and put the controls back.
     */
    private void animateExpandBottomBlock(TouchTarget orderPosition, AnimationCallbacks.AnimationCallback callback) {
        if (bottomContainer.getVisibility() != View.VISIBLE) {
            Queue<AnimationStep> animationQueue = animatorController.buildEmptyQueue();

            Queue<AnimationStep> queue = animatorController.buildAnimationQueue(orderPosition, ComplexAnimatorController.Animation.EXPAND_BOTTOM_BLOCK,
                    () -> clearBottomContainer(),
                    () -> layoutBottomBlocks());

            animationQueueRunner.run(queue, animationQueue, callback);
        }
    }

    /**
     * True when the order was refused by the driver, and also when there is no current order.
     */
    private boolean isDriverRefused() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        return order == null || (order.getState() != null && order.getState().equals("driver_refused"));
    }

    /**
     * The transaction is not read; the payment step is built from the preferences.
     */
    private SingleSource<OrderPreliminaryInfo> getPaymentStep(GpayTransaction transaction) throws Exception {
        return createPaymentStep();
    }

    /**
     * Callback of the acceleration expand: hides the sheet and the bottom container and resets
     * alpha.
     */
    private void hideOrderSheetAfterAcceleration() {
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

    /**
     * Without a crew in the saved result the crew list shows; with one, that crew is picked by
     * hand and the order is made again.
     */
    private void applyOrderInfo(final CreateOrderResult info) {
        if ((info == null || info.getCrew() == null) || info == null || info.getCrew() == null) {
            crewListView.setListVisible(true);
        } else {
            CrewManager.getInstance().setManualSelection(true);
            AppPreferences.getInstance().setSelectedCrew(info.getCrew());
            orderContentView.refreshSelectedCrew();
            createManualOrder();
        }
    }

    /**
     * Refreshes the order data once; the result is ignored and errors logged.
     */
    private void subscribeToUpdates() {
        Disposable disposable = AppPreferences.getInstance().refreshOrderData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SelectCrewActivity::ignoreOrderDataRefresh, LoggingProvider.getInstance()::logError);

        disposables.add(disposable);
    }

    /**
     * Opens the cancel panel, remembers whether the sheet was expanded and fades the overlay in;
     * the panel takes the sheet's place through finishCancelExpand.
     */
    private void animateCancelExpand(TouchTarget orderPosition, AnimationCallbacks.AnimationCallback callback) {
        secondaryPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        wasContentExpanded = orderContentView.getVisibility() == View.VISIBLE && orderContentView.isExpanded();
        showOverlay();

        Queue<AnimationStep> animationQueueView = animatorController.buildQueue(orderPosition, true,
                () -> hideOrderSheet()
                );

        Queue<AnimationStep> queue = animatorController.buildAnimationQueue(orderPosition, ComplexAnimatorController.Animation.CANCEL_EXPAND,
                () -> showSecondaryPanel(),
                () -> finishCancelExpand());

        animationQueueRunner.run(queue, animationQueueView, callback);
    }

    /**
     * True once a drag direction has been detected.
     */
    private boolean isSheetStateDetected() {
        return slideDirection != null && slideDirection != DragGesture.SlideDirection.NOT_DETECTED;
    }

    // Fails with the cost difference when the current cost is lower than the previous one.
    private static void checkCostDifference(OrderPreliminaryInfo result) throws Exception {
        // Example: a previous cost of 500 and a current cost of 450 give a difference of 50. An
        // order already confirmed, or missing info or crew type, passes without a check.
        if (AppPreferences.getInstance().isOrderConfirmed()) {
            return;
        }

        final OrderPreliminaryInfo currentPreliminaryInfo = AppPreferences.getInstance().getPreliminaryInfo();
        final OrderPreliminaryInfo previousPreliminaryInfo = AppPreferences.getInstance().getPreviousPreliminaryInfo();
        final CrewType currentCrewType = ButtonsState.getInstance().getCrewType();

        if (currentPreliminaryInfo == null || previousPreliminaryInfo == null || currentCrewType == null) {
            return;
        }

        final OrderPreliminaryInfo.Cost currentCost = currentPreliminaryInfo.getCostForType(currentCrewType);
        final OrderPreliminaryInfo.Cost previousCost = previousPreliminaryInfo.getCostForType(currentCrewType);

        if (currentCost.getCost() < previousCost.getCost()) {
            OrderPreliminaryInfo.CostChangedException exception = new OrderPreliminaryInfo.CostChangedException();
            exception.setDifference(Math.abs(currentCost.getCost() - previousCost.getCost()));
            throw exception;
        }
    }

    /**
     * End of the 2-second check. When order restore is on and the current order's id is new, the
     * screen closes and then the id is saved; otherwise the available crews show. Touches come
     * back, and when the last order already has a crew the list is hidden and locked.
     */
    private void onDelayedOrderCheck(final AppPreferences appPreferences) {
        orderControlView.refreshState();
        orderContentView.getItemHeightForState();

        final CurrentOrder order = appPreferences.getCurrentOrder();

        if (appPreferences.isOrderRestoreEnabled() && order != null && appPreferences.isNewOrderId(String.valueOf(order.getId()))) {
            onClose();
            persistOrderId();
        } else {
            showAvailableCrews();
        }

        isBackEnabled = true;

        if (crewListView != null) {
            final Order someOrder = appPreferences.getLastOrder();
            if (someOrder != null && someOrder.getCrew() != null) {
                crewListView.setListVisible(false);
                crewListView.setSelectionLocked(true);
            }
        }
    }

    /**
     * Shows one dialog for each cached road event whose id matches the item's.
     */
    private void showRoadEventDialog(MapItem item) {
        if (item != null && item.getRoadEventId() != -1) {
            final List<RoadEvent> pendingMessages = GpsSettings.getInstance().getRoadEvents();

            if (pendingMessages.isEmpty()) {
                return;
            }

            for (RoadEvent pendingItem : pendingMessages) {
                if (pendingItem != null && pendingItem.getId() == item.getRoadEventId()) {
                    final RoadEventDialog dialog = new RoadEventDialog();
                    dialog.setRoadEvent(pendingItem);
                    dialog.show(getSupportFragmentManager(), "ROAD_EVENT_VIEW_DIALOG_TAG", this);
                }
            }
        }
    }

    /**
     * Ids of 0 or less are not saved.
     */
    private void persistOrderId() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();

        if (order != null && order.getId() > 0) {
            AppPreferences.getInstance().saveOrderId(String.valueOf(order.getId()));
        }
    }

    /**
     * Expands unless already expanded; the map ignores touches and the overlay fades in.
     */
    private void animateExpandOrder(TouchTarget orderPosition, AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView == null || orderContentView.getAnimatingState() == ContainerState.EXPANDED) {
            return;
        }

        mapTouchLayer.setMapUserInteractionEnabled(false);
        showOverlay();

        Queue<AnimationStep> animationQueue = animatorController.buildQueue(orderPosition, true, null);
        Queue<AnimationStep> queue = animatorController.buildAnimationQueue(orderPosition, ComplexAnimatorController.Animation.EXPAND);
        animationQueueRunner.run(queue, animationQueue, callback);
    }

    /**
     * False only in NEW without a driver; handleOrderState then keeps dialogs open.
     */
    private boolean isNewOrderOrSearching() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();

        return crewState != CrewAvailability.NEW || currentOrder != null && currentOrder.getDriver() != null;
    }

    /**
     * Makes the order; the preliminary info is not read.
     */
    private static SingleSource<OrderForCreatingResponse> loadOrderAvailability(OrderPreliminaryInfo result) throws Exception {
        return AppPreferences.getInstance().createOrderRequest().subscribeOn(Schedulers.io());
    }

    /**
     * The check closes over the preferences and runs in 2000 ms; saveState can hold it until
     * onResume.
     */
    private void scheduleOrderCheck() {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        delayHandler = new Handler();
        pendingAction = () -> onDelayedOrderCheck(appPreferences);
        delayHandler.postDelayed(pendingAction, 2_000);
    }

    /**
     * Removes the banner timer and forgets it, so it does not fire after the screen moved on.
     */
    private void cancelDelayedTask() {
        if (uiHandler != null && crewRunnable != null) {
            uiHandler.removeCallbacks(crewRunnable);
            uiHandler = null;
            crewRunnable = null;
        }
    }

    /**
     * ACCELERATION_USED when the order's crew type (id above 0) or the selected type has
     * requirements; ACCELERATION_NOT_USED otherwise.
     */
    private CrewSelectListener.DialogArgs getAccelerationStatus() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        int crewId;
        CrewType crewType = null;

        // check existing order requirements first
        if (order != null && (crewId = order.getCrewTypeId()) > 0) {
            crewType = ButtonsState.getInstance().getCrewType(crewId);
        }

        if (crewType != null) {
            List<Requirement> requirements = RequirementsManager.getInstance().getRequirementCopies(crewType);

            if (requirements != null && !requirements.isEmpty()) {
                return CrewSelectListener.DialogArgs.ACCELERATION_USED;
            }
        }

        CrewType selectedCrewType = ButtonsState.getInstance().getCrewType();
        List<Requirement> requirements = RequirementsManager.getInstance().getRequirementCopies(selectedCrewType);

        if (requirements != null && !requirements.isEmpty()) {
            return CrewSelectListener.DialogArgs.ACCELERATION_USED;
        }

        return CrewSelectListener.DialogArgs.ACCELERATION_NOT_USED;
    }

    /**
     * Auto selection is due for an order in NEW without a driver, not scheduled and not a
     * preorder, once the set minutes passed since creation, with auto selection on and the screen
     * active. A timeout of 0 turns it off. Example: 3 minutes is 180000 ms, so an order made at T
     * is due from T + 180000.
     */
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

        int timeout = AppPreferences.getInstance().getAutoSelectTimeoutMinutes() * 1000 * 60;

        if (timeout == 0) {
            return false;
        }

        long timeStampLast = AppPreferences.getInstance().getOrderCreationTime();
        long currentStamp = System.currentTimeMillis();

        return crewState == CrewAvailability.NEW
                && currentStamp >= timeStampLast + timeout
                && AppPreferences.getInstance().isAutoSelectEnabled()
                && !isAutoCrewDisabled
                && isScreenActive();
    }

    /**
     * retry() without arguments subscribes again after every error, with no limit.
     */
    private SingleSource<Boolean> loadCrewAvailability(OrderForCreatingResponse prelim) throws Exception {
        return checkOrderAvailable().retry().subscribeOn(Schedulers.io());
    }

    /**
     * Hides the overlay.
     */
    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the selected crew from the manager's list when the list has items, then clears the
     * selection.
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
     * Forty percent of the screen height: 2000 gives 800.
     */
    private int getSheetHeight() {
        return (int) (DimensionConverter.getScreenHeight() * 0.4);
    }

    /**
     * True when crew selection is enabled and allowed, or the current order is in an active state.
     */
    private boolean hasActiveOrder() {
        return (AppPreferences.getInstance().isCrewSelectionEnabled() && AppPreferences.getInstance().isCrewSelectionAllowed()) || isStateInList();
    }

    /**
     * Last step of createAutoSearchOrder: ends loading, starts the crew search and allows a new
     * request.
     */
    private void onOrderSearchFinished(Boolean is) throws Exception {
        hideLoading();
        resetCrewSearch();
        processing = false;
    }

    /**
     * Sets the sheet to SELECTION. In selection mode the list shows and, when the order lists
     * crews, selection turns on; otherwise selection turns off and the text line shows. The map
     * takes touches again before callback runs.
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
                    crewListView.refresh();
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
            callback.onEnd();
        }
    }

    /**
     * Cancels the delayed order check and forgets the action too, unlike saveState which keeps it.
     */
    private void cancelPendingAction() {
        if (delayHandler != null && pendingAction != null) {
            delayHandler.removeCallbacks(pendingAction);
            delayHandler = null;
            pendingAction = null;
        }
    }

    /**
     * The current order's crew, or null.
     */
    private Crew currentCrew() {
        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        return currentOrder == null ? null : currentOrder.getCrew();
    }

    /**
     * True when there is no current order or it is finished.
     */
    private boolean isOrderEmptyOrDone() {
        final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        return currentOrder == null || currentOrder.isFinished();
    }

    /**
     * Error of createAutoSearchOrder. A missing phone or a failed cost gets its dialog; anything
     * else gets the create error and a reset of the creation. isFinishing clears after logging.
     */
    private void showOrderError(final Throwable throwable) throws Exception {
        if (throwable instanceof OrderPreliminaryInfo.PhoneToDialException) {
            final PhoneToDialDialog dialog = new PhoneToDialDialog();
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "PHONE_TO_DIAL_ERROR_DIALOG_TAG");
        } else if (throwable instanceof OrderPreliminaryInfo.CostFailException) {
            final OrderCostFailDialog dialog = new OrderCostFailDialog();
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "ORDER_COST_FAIL_DIALOG_TAG");
        } else {
            showCreateOrderErrorDialog();
            resetOrderCreation();
        }
        LoggingProvider.getInstance().logError(throwable);
        isFinishing = false;
    }

    /**
     * Handler of MOVING_TO_SOURCE_ADDRESS. Stops the crew list and shows a notice at most once; a
     * changed state vibrates and refreshes. The first call for an order that is not restored
     * dispatches MOVING_TO_SOURCE_ADDRESS again and re-enters here once; that dispatch makes
     * previousOrderState equal to crewState, so the later change check is false in both calls. The
     * sheet then goes to STATUS when nothing covers it.
     */
    private void refreshSelectionView() {
        disposeOrderSubscription();
        AppPreferences.getInstance().resetTemporaryState();
        RequirementsManager.getInstance().clearCache();

        // isOrderNoticeShown latches, so an order's notice is shown at most once per activity.
        if (!isOrderNoticeShown) {
            final CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            isOrderNoticeShown = currentOrder != null && currentOrder.hasNotice();
            if (isOrderNoticeShown) {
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
            showCancelPanel(false);
        }

        if (orderContentView.getAnimatingState() != ContainerState.STATUS) {
            if (secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && finishPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                    && !orderContentView.isAnimating()
                    && !orderContentView.isEditingOrder()
                    && orderContentView.getAnimatingState() != ContainerState.STATUS
                    && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED
            ) {
                final TouchTarget touchState = createTouchTarget(null);
                animateToStatus(touchState, new AnimationCallbacks.AnimationCallback() {
                    @Override
                    public void onEnd() {
                        onStatusAnimationFinished();
                    }
                });
            }
        }
        hideQueueAlert();
    }

    /**
     * Loads the order state; handleCrewState gets the result.
     */
    private void subscribeOrderState() {
        isBackPressEnabled = false;
        final Disposable disposable = AppPreferences.getInstance().loadOrderState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleCrewState,
                        SelectCrewActivity::logError
                );
        disposables.add(disposable);
    }

    /**
     * null when the cancel panel holds no cancel state.
     */
    private DisplayPanel.PanelCancelAction buildCancelAction() {
        return secondaryPanel.getCancelState() != null ? () -> handleCancelState() : null;
    }

    /**
     * An upward drag may pass when forced or not held by the map, while the sheet is lower than
     * its offset.
     */
    private boolean isSheetExpandable(boolean isExpand) {
        int bottomHeight = calculateSheetOffset();
        ViewGroup.LayoutParams lp = interceptLayout.getLayoutParams();
        return (isExpand || !isInterceptedByMap)
                && slideDirection == DragGesture.SlideDirection.UP
                && lp.height < bottomHeight;
    }

    /**
     * Hides the overlay; unlike hideOverlay it expects the view to exist.
     */
    private void hideOverlayOnly() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * A missing text view ends in the catch and nothing is shown.
     */
    private void showTextInfo() {
        if (orderContentView == null) {
            return;
        }
        try {
            AnimationUtils.cancelAnimations(orderContentView.getTextInfoView());
            orderContentView.getTextInfoView().setVisibility(View.VISIBLE);
            orderContentView.getTextInfoView().setAlpha(1f);
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Handler of ORDER_ABORTED. Saves the order id before clearing the current order, the assigned
     * crew and per-order state, and confirms a pending Google Pay payment. A screen started by the
     * order leaves through finishAfterOrdersCheck; otherwise the aborted dialog and controls show
     * and the cancel is reported.
     */
    private void resetOrderViews() {
        hideCrewViews();

        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hidePanelAnimated();
        }

        updateOrderRoutes();
        cancelDelayedTask();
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
        hideQueueAlert();
    }

    /**
     * Drops and makes again the crew list subscription, since subscribeCrewList refuses while one
     * exists.
     */
    private void restartCrewSubscription() {
        disposeOrderSubscription();
        subscribeCrewList();
    }

    /**
     * Height the sheet collapses to. No current order: the text line, or the selection row when
     * the stored order lists crews. A new order not yet confirmed: the text line. Otherwise the
     * state row with an assigned crew, else the selection row.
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

    private boolean isSheetAnimating() {
        return slideDirection != null && (slideDirection == DragGesture.SlideDirection.DOWN || slideDirection == DragGesture.SlideDirection.UP);
    }

    private static void checkPaymentTransaction(final ru.zenrenix.taxophone.provider.payment_provider.models.PaymentResult gpayTransaction) throws Exception {
    }

    /**
     * Shows the status, runs the callback and then sets the map padding; a missing part ends in
     * the catch.
     */
    private void showStatusState(final AnimationCallbacks.AnimationCallback animationCallback) {
        if (orderContentView == null) {
            return;
        }
        try {
            orderContentView.cancelAnimations();
            orderContentView.setAnimatingContainerState(ContainerState.STATUS);
            orderContentView.showStatus();
            isInterceptedByMap = false;
            if (animationCallback != null) {
                animationCallback.onEnd();
            }
            if (mapView != null && isNoPanelVisible()) {
                mapView.setBottomPadding(totalAnimatedHeight());
            }
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Handler of AUTO_SEARCH: cancels the delayed check, marks the stored order changed and shows
     * the search controls and the search state.
     */
    private void onOrderFinished() {
        cancelPendingAction();
        if (AppPreferences.getInstance().getOrder() != null) {
            AppPreferences.getInstance().getOrder().setChanged(true);
        }
        orderControlView.showSearchControls(isOrderCancelable());
        // Before the order is made there is nothing to cancel or to find sooner.
        if (!AppPreferences.getInstance().hasOrder()) {
            orderControlView.hideControls();
        }
        showAutoSearchState();
        hideQueueAlert();
    }

    /**
     * Copies the current order's non-empty addresses into the stored order and marks it changed,
     * then keeps location as the latest one. Either argument may be null.
     */
    private void applyOrderAndLocation(final CurrentOrder currentOrder, final Location location) {
        if (currentOrder != null) {
            final List<Address> addressList = currentOrder.getAddresses();
            if (addressList != null && !addressList.isEmpty()) {
                final List<AddressList> orderWaypoints = new ArrayList<>();
                for (final Address address : addressList) {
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
            LocationProvider.getInstance().setLocation(location);
        }
    }

    /**
     * Negative costs show as 0. Exact costs use plain "%s", others the "from" format; the short
     * format skips both.
     */
    private String formatMinimalCost(double minimalCost) {
        final AppServices appServices = AppServices.getInstance();
        final AppPreferences appPreferences = AppPreferences.getInstance();
        String format = (appPreferences.isExactCost()) ? "%s" : getString(ru.zenrenix.taxophone.R.string.available_crew_minimal_cost_format_from);
        return appPreferences.useShortCostFormat() ? AppServices.getInstance().formatCostShort(Math.max(minimalCost, 0)) : String.format(format, appServices.formatCost(Math.max(minimalCost, 0)));
    }

    /**
     * A press on the dim overlay closes the top layer: the acceleration panel, the cancel panel,
     * the details back to selection when crews can be picked, the edit, the details back to
     * status, or else the sheet. Returning false leaves the event unconsumed.
     */
    private boolean onOverlayTouch(View v, MotionEvent event) {
        if (event != null && !isBackLocked) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (topPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE)) {
                        navigateBack();
                    } else if (secondaryPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE)) {
                        showCancelPanel(false);
                    } else if (orderContentView.isDetailsOpened()  && orderContentView.hasSelectableCrews()) {
                        final TouchTarget selectionState = createTouchTarget(null);
                        animateToSelection(selectionState, null);
                    } else if (orderContentView.isEditingOrder()) {
                        btnDoneClicked = false;
                        orderContentView.setDoneButtonClicked(false);
                        orderContentView.closeEditing();
                    } else if (orderContentView.isDetailsOpened()) {
                        animateToStatus(createTouchTarget(null), null);
                    } else {
                        collapseOrderPanel(SelectCrewActivity.this::resetOrderContentIfEmpty);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    overlayView.performClick();
                    break;
            }

        }
        return false;
    }

    /**
     * Result of startCrewPolling. null shows the create error; otherwise CREW_AVAILABLE or
     * CREW_UNAVAILABLE is dispatched. isFinishing is cleared at the end.
     */
    private void handleCrewAvailable(final Boolean available) throws Exception {
        if (available == null) {
            showCreateOrderErrorDialog();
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
     * Handler of AUTO_SEARCH_FOR_EXISTING_ORDER: marks the stored order changed and asks the map
     * for new crews.
     */
    private void onOrderSelectionChanged() {
        if (AppPreferences.getInstance().getOrder() != null) {
            AppPreferences.getInstance().getOrder().setChanged(true);
            requestCrewsUpdate();
        }
        hideQueueAlert();
    }

    /**
     * Shows the bottom container at its target height; a height of 0 leaves it as it is.
     */
    private void showBottomPanels() {
        final int height = animationHelper.getTargetHeight(bottomContainer);
        if (height > 0) {
            bottomContainer.setAlpha(1f);
            orderControlView.setAlpha(1f);
            AnimationUtils.setHeight(bottomContainer, height);
            bottomContainer.setVisibility(View.VISIBLE);
            orderControlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without Google Pay the chain gets the empty transaction and goes on.
     */
    private Single<GpayTransaction> loadGpayTransaction() {
        if (AppPreferences.getInstance().isGooglePayPayment()) {
            return AppServices.getInstance().requestGpayTransaction();
        } else {
            return Single.just(GpayTransaction.EMPTY_TRAN);
        }
    }

    /**
     * Collapse callback from the overlay: the sheet starts over when no order exists.
     */
    private void resetOrderContentIfEmpty() {
        if (AppPreferences.getInstance().getCurrentOrder() == null && orderContentView != null) {
            orderContentView.resetContent();
        }
    }

    /**
     * Error of startCrewPolling: logs and ends the crew check.
     */
    private void logAndResetWaiting(final Throwable t) throws Exception {
        LoggingProvider.getInstance().logError(t);
        isFinishing = false;
    }

    private void onHideTimerClick(View v) {
        hideCrewViews();
    }

    /**
     * Handler of AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS and CREW_AVAILABLE_AND_ASSIGNED, built
     * like refreshSelectionView but with the assigned controls; its one re-dispatch is
     * CREW_AVAILABLE_AND_ASSIGNED, which comes back here through handleBackAction.
     */
    private void refreshOrderOnResume() {
        disposeOrderSubscription();
        AppPreferences.getInstance().resetTemporaryState();
        RequirementsManager.getInstance().clearCache();

        if (!isOrderNoticeShown) {
            CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
            isOrderNoticeShown = currentOrder != null && currentOrder.hasNotice();
            if (isOrderNoticeShown && orderContentView != null) {
                orderContentView.showNotice();
            }
        }

        if (orderContentView != null) {
            if (orderContentView.getAnimatingState() != ContainerState.STATUS) {
                if (secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                        && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                        && finishPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE
                        && !orderContentView.isAnimating()
                        && !orderContentView.isEditingOrder()
                        && orderContentView.getAnimatingState() != ContainerState.STATUS
                        && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED
                ) {
                    TouchTarget touchState = createTouchTarget(null);
                    animateToStatus(touchState, new AnimationCallbacks.AnimationCallback() {
                        @Override
                        public void onEnd() {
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
        if (!isOrderContentShown) {
            isOrderContentShown = true;
            logCrewAssigned();
        }
        hideQueueAlert();
    }

    /**
     * Shrinks the sheet by the bottom container's target height when both are measured.
     */
    private void adjustInterceptHeight() {
        final int height = animationHelper.getTargetHeight(bottomContainer);
        if (height > 0) {
            final int layoutHeight = interceptLayout.getMeasuredHeight();
            if (layoutHeight > 0) {
                AnimationUtils.setHeight(interceptLayout, layoutHeight - height);
            }
        }
    }

    /**
     * Stores the current order's id as the order id.
     */
    private void restoreOrderId() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            AppPreferences.getInstance().setOrderId(currentOrder.getId());
        }
    }

    /**
     * AUTO_SEARCH_CANCELED for an order without an assigned crew;
     * CHECKING_CREW_AVAILABILITY_CANCELED for waiting_confirm with a crew; ORDER_CANCELED
     * otherwise, also with no order at all.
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
     * Touch listener of the handle; it consumes every event, rejected ones included. Press and
     * release always reach animationHelper, a move only while isFirstShow holds and the sheet may
     * grow; every accepted event also reaches mapOverlayView.
     */
    private boolean onInterceptTouch(View v, MotionEvent event) {
        if (!canHandleTouch() || event == null) {
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isFirstShow = true;
                    animationHelper.handleTouch(createTouchTarget(event), SelectCrewActivity.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isMapTouchEnabled) {
                        isMapTouchEnabled = true;
                        onBottomSheetDragStarted(orderContentView);
                    }
                    if (isFirstShow && (isSheetExpandable(true) || canExpandOrderSheet(true))) {
                        animationHelper.handleTouch(createTouchTarget(event), SelectCrewActivity.this);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isFirstShow = true;
                    isMapTouchEnabled = false;
                    animationHelper.finishDrag(interceptLayout);
                    animationHelper.handleTouch(createTouchTarget(event), SelectCrewActivity.this);
                    break;
            }
            mapOverlayView.handleTouch(event);
        }
        return true;
    }

    private SingleSource<OrderPreliminaryInfo> requestPaymentStep(final GpayTransaction transaction) throws Exception {
        return createPaymentStep();
    }

    /**
     * Action of the payment-changed snackbar.
     */
    private void dismissErrorSnackbar(View v) {
        errorSnackbar.dismiss();
    }

    /**
     * Handler of ORDER_CALCULATION_COMPLETED: closes the chat, clears the order's state, shows the
     * completed controls with the crew and departure, and closes transient views.
     */
    private void onOrderCompleted() {
        hideCrewViews();

        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hidePanelAnimated();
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
     * With crews (or in simple mode) the bottom panels open; otherwise the crews choice decides;
     * both after the next layout pass.
     */
    private void updateCrewStatus() {
        if (CrewManager.getInstance().hasCrews() || AppPreferences.getInstance().isSimpleMode()) {
            postBottomAction();
        } else {
            postChoiceAction();
        }
    }

    /**
     * Empty for an order without a family member; otherwise the message filled with the member's
     * name.
     */
    private String getFamilyMemberInfo() {
        String msg = getResources().getString(ru.zenrenix.taxophone.R.string.family_member_order_info_msg);
        CurrentOrder o = AppPreferences.getInstance().getCurrentOrder();
        if (o == null || o.getFamilyMemberId() == null || o.getFamilyMemberId().isEmpty()) {
            return "";
        }
        return String.format(msg, o.getFamilyMemberName());
    }

    // Routes touches over the order sheet between the drag gesture and the child views.
    private boolean handleInterceptTouch(View view, MotionEvent event) {
        // Rejected touches still reach the content, unfiltered.
        if (canHandleTouch() && event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Matching their names, downRawY holds the raw Y and downRawX
                    // holds the raw X of the down point. Both go back to -1 when the gesture ends.
                    downRawY = event.getRawY();
                    downRawX = event.getRawX();
                    // A press goes to both the handle and the content, so either may take the
                    // gesture.
                    dispatchDraggableTouch(event);
                    dispatchTouchToChild(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dispatchDraggableTouch(event);
                    // A release reaches the content only after a drag it took, or as a tap near
                    // the press point.
                    if (isDragging || isTouchNear(event.getRawY(), event.getRawX())) {
                        dispatchTouchToChild(event);
                    }
                    slideDirection = DragGesture.SlideDirection.NOT_DETECTED;
                    isDragging = false;
                    downRawY = -1f;
                    downRawX = -1f;
                    isAwaitingCrew = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move is judged only once a direction is known. While the sheet is
                    // collapsed and moving it goes straight to the content. When the sheet can
                    // grow the handle takes it, unless the content already has the gesture; an
                    // upward move held by the map or a downward one while collapsing passes to the
                    // content; any other move goes nowhere.
                    if (isSheetStateDetected()) {
                        if (isSheetSettled()) {
                            if (isSheetExpandable(false) || canExpandOrderSheet(false)) {
                                if (!isAwaitingCrew) {
                                    dispatchDraggableTouch(event);
                                }
                                break;
                            }
                            if ((slideDirection == DragGesture.SlideDirection.UP && isInterceptedByMap)
                                    || (slideDirection == DragGesture.SlideDirection.DOWN && isCollapsing)) {
                                isAwaitingCrew = true;
                            } else {
                                break;
                            }
                        }
                        dispatchTouchToChild(event);
                        isDragging = true;
                    }
                    break;
            }
            mapOverlayView.handleTouch(event);
        } else if (event != null) {
            dispatchTouchToChild(event);
        }
        // Returns false so the framework keeps delivering the gesture.
        return false;
    }

    /**
     * Same test as checkCostDifference: an unconfirmed order whose price fell throws the
     * difference.
     */
    private static void selectChange(OrderPreliminaryInfo orderPreliminaryInfo) throws Exception {
        if (!AppPreferences.getInstance().isOrderConfirmed()) {
            OrderPreliminaryInfo preliminaryInfo =
                    AppPreferences.getInstance().getPreliminaryInfo();
            OrderPreliminaryInfo previousPreliminaryInfo =
                    AppPreferences.getInstance().getPreviousPreliminaryInfo();
            CrewType type = ButtonsState.getInstance().getCrewType();
            if (preliminaryInfo != null && previousPreliminaryInfo != null && type != null) {
                OrderPreliminaryInfo.Cost currentCost = preliminaryInfo.getCostForType(type);
                OrderPreliminaryInfo.Cost lastCost = previousPreliminaryInfo.getCostForType(type);
                if (currentCost.getCost() < lastCost.getCost()) {
                    OrderPreliminaryInfo.CostChangedException exception =
                            new OrderPreliminaryInfo.CostChangedException();
                    exception.setDifference(Math.abs(currentCost.getCost() - lastCost.getCost()));
                    throw exception;
                }
            }
        }
    }

    /**
     * Action of the hold-success snackbar.
     */
    private void dismissSnackbar(View view) {
        cancelSnackbar.dismiss();
    }

    /**
     * Handler of AUTO_SEARCH_CANCELED: clears order data, selections, departure and destination,
     * asks for the routes, copies the last order's addresses, then sends the cancel.
     */
    private void clearOrderAndRestart() {
        hideCrewViews();
        AppPreferences.getInstance().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().clearCrewSelection();
        AppPreferences.getInstance().clearSelection();
        AppPreferences.getInstance().clearDepartureData();
        AppPreferences.getInstance().clearDestinationData();
        updateOrderRoutes();
        applyLastOrderInfo();
        onOrderControlAction(() -> resetOrderControls(), error -> onCancelError(error));
    }

    /**
     * Hides the placeholder once crews exist. An order past new that is not cancelable here, or a
     * locked order, animates the container; others open the bottom panels.
     */
    private void updateOrderStatusView() {
        if (orderContentView.isPlaceholderShown() && !CrewManager.getInstance().isEmpty()) {
            orderContentView.hidePlaceholder();
        }
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null && currentOrder.getState() != null) {
            if (!currentOrder.getState().equals("new") && !isCancelableState()
                    || AppPreferences.getInstance().isOrderLocked()) {
                postContainerStateAnimation();
            } else {
                postBottomAction();
            }
        }
    }

    /**
     * Presses on the dim overlay go to onOverlayTouch.
     */
    private void setupMainTouchListener() {
        overlayView.setOnTouchListener(this::onOverlayTouch);
    }

    /**
     * A payment is confirmed only when Google Pay is enabled, an order exists, no payment is
     * processing and a transaction is present. Otherwise this falls back to Completable.complete().
     */
    private Completable confirmGpayPayment() {
        // Both branches complete, so the chains that defer to this method go on either way.
        AppServices services = AppServices.getInstance();
        AppPreferences preferences = AppPreferences.getInstance();
        GpayTransaction transaction = services.getPaymentProvider().getGpayTransaction();
        if (services.getPaymentProvider().isGpayEnabled() && preferences.getCurrentOrder() != null
                && !services.isPaymentProcessing() && transaction != null) {
            return services.getGpayService().confirmPayment();
        }
        return Completable.complete();
    }

    private void hideOverlayView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private static SingleSource<OrderForCreatingResponse> requestOrderCreation(OrderPreliminaryInfo orderPreliminaryInfo) throws Exception {
        return AppPreferences.getInstance().createOrderRequest().subscribeOn(Schedulers.io());
    }

    /**
     * After the aborted dialog the map returns to departure with available crews, and the dialog
     * may show again.
     */
    private void onAbortDialogClosed() {
        setDepartureMode();
        isAbortDialogShown = false;
    }

    /**
     * Handler of ORDER_CANCELED: clears all order data, then sends the cancel, whose success runs
     * resetOrderControl.
     */
    private void resetOrderStateFully() {
        hideCrewViews();
        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hidePanelAnimated();
        }
        AppPreferences.getInstance().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().clearTimers();
        AppPreferences.getInstance().clearRoutes();
        AppPreferences.getInstance().clearPrices();
        AppPreferences.getInstance().clearCrewSelection();
        AppPreferences.getInstance().clearSelection();
        AppPreferences.getInstance().clearWaypoints();
        AppPreferences.getInstance().clearAddresses();
        AppPreferences.getInstance().clearDepartureData();
        AppPreferences.getInstance().clearDestinationData();
        onOrderControlAction(() -> resetOrderControl(), error -> onCrewError(error));
        hideQueueAlert();
    }

    /**
     * Runs listener once after the next layout pass; an observer that is no longer alive runs
     * nothing.
     */
    private void runAfterLayout(ActivityBase.ActivityBaseListener listener) {
        if (mainContainer.getViewTreeObserver().isAlive()) {
            mainContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (listener != null) {
                                listener.reloadInterface();
                            }
                        }
                    });
        }
    }

    private void setupSecondaryTouchListener() {
        draggableContainer.setOnTouchListener(this::onInterceptTouch);
    }

    /**
     * Confirms a pending Google Pay payment; the result is ignored and errors logged.
     */
    private void subscribeGpayPayment() {
        Disposable disposable = confirmGpayPayment().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> noOpAction(), LoggingProvider.getInstance()::logError);
        disposables.add(disposable);
    }

    /**
     * Collapse callback: shows the sheet, the controls at alpha 0 for fading and the container,
     * then collapses and resets.
     */
    private void showMainViews() {
        if (orderContentView != null) {
            orderContentView.setVisibility(View.VISIBLE);
        }
        if (orderControlView != null) {
            orderControlView.setAlpha(0.0f);
            orderControlView.setVisibility(View.VISIBLE);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
        collapseAndReset();
    }

    private SingleSource<Boolean> requestOrderCheck(OrderForCreatingResponse response) throws Exception {
        return checkOrderAvailable().retry().subscribeOn(Schedulers.io());
    }

    /**
     * Button of the queue banner.
     */
    private void onBottomButtonClick(View view) {
        hideQueueAlert();
    }

    /**
     * Handler of CHECKING_CREW_AVAILABILITY_CANCELED: clears order data but keeps the addresses,
     * then sends the cancel, which ends in resetOrderControlAndFinish.
     */
    private void clearOrderKeepingAddresses() {
        hideCrewViews();
        AppPreferences.getInstance().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        updateOrderRoutes();
        applyLastOrderInfo();
        onOrderControlAction(() -> resetOrderControlAndFinish(), error -> onClearOrderError(error));
    }

    /**
     * -1 means unset, so only the first dispatched state records the time.
     */
    private void recordStartTimeIfUnset() {
        if (AppPreferences.getInstance().getOrderStartTime() == -1L) {
            AppPreferences.getInstance().setOrderStartTime(System.currentTimeMillis());
        }
    }

    private void setupInterceptTouchListener() {
        interceptLayout.setOnTouchListener(this::handleInterceptTouch);
    }

    /**
     * Snapshot of the views and order facts for the animations. Cancelable states hide the
     * controls and report state new; otherwise the controls show with an active order or a
     * departure. The faded view is the visible panel, else the sheet's own view.
     */
    private TouchTarget createTouchTarget(MotionEvent event) {
        AppPreferences preferences = AppPreferences.getInstance();
        CurrentOrder currentOrder = preferences.getCurrentOrder();
        Order order = preferences.getOrder();
        TouchTarget touchTarget = new TouchTarget();
        touchTarget.mainContainer = mainContainer;
        touchTarget.draggableContainer = draggableContainer;
        touchTarget.interceptLayout = interceptLayout;
        touchTarget.bottomContainer = bottomContainer;
        touchTarget.overlayView = overlayView;
        touchTarget.event = event;
        touchTarget.orderContentView = orderContentView;
        touchTarget.orderControlView = orderControlView;
        touchTarget.hasOrder = currentOrder != null;
        if (isCancelableState()) {
            touchTarget.canShowOrderControl = false;
        } else {
            touchTarget.canShowOrderControl = preferences.hasActiveOrder()
                    || order != null && order.getDepartureLocation() != null;
        }
        View activeView;
        if (topPanel != null && topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            activeView = topPanel;
        } else {
            activeView = secondaryPanel != null
                    && secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE
                    ? secondaryPanel
                    : orderContentView.getViewToAlphaAnimation();
        }
        touchTarget.activeView = activeView;
        touchTarget.orderState = isCancelableState() ? "new"
                : !isOrderCancelling && currentOrder != null ? currentOrder.getState() : null;
        touchTarget.orderContentHeight = orderContentHeight;
        touchTarget.mapHeight = mapHeight;
        touchTarget.orderType = preferences.getOrderType();
        touchTarget.roundedCorners = orderContentView.hasRoundedCorners();
        touchTarget.orderCreationAllowed = isOrderCreationAllowed();
        touchTarget.futureOrder = preferences.isFutureOrder();
        touchTarget.chatEnabled = currentOrder != null && currentOrder.isChatEnabled();
        return touchTarget;
    }

    private void hidePanelView() {
        topPanel.setVisibility(View.GONE);
    }

    private static void ignoreResult(Boolean res) throws Exception {
    }

    private void onHideCrewViewsClick(View view) {
        hideCrewViews();
    }

    /**
     * Result of the auto-search order request. A needed price recount restarts the poll. A balance
     * too low for the crew empties the screen before the funds dialog; a failure shows the create
     * error; a low balance shows the funds dialog; wrong data its error; a blocking message asks
     * first; anything else shows the create error.
     */
    private void handleCreateOrderResponse(OrderForCreatingResponse response) {
        enableFooter();
        isFinishing = false;
        if (response.isCostRecalculationNeeded()) {
            loadPreliminaryInfo();
        } else {
            if (!response.isBalanceNotEnoughForCrew()) {
                if (response.isFailed()) {
                    showCreateOrderErrorDialog();
                    return;
                }
                if (!response.isBalanceNotEnough()) {
                    if (response.isWrongData()) {
                        showCreateOrderDataErrorDialog();
                        return;
                    }
                    if (response.hasBlockingMessage()) {
                        AppPreferences.getInstance().saveCreateOrderResponse(response);
                        CreateOrderResult orderInfo = AppPreferences.getInstance().getCreateOrderResult();
                        showConfirmationDialog(response.getMessage(), orderInfo != null && orderInfo.isCashless(), false,
                                new ConfirmationDialog.Listener() {
                                    @Override
                                    public void onCancel() {
                                        AppPreferences.getInstance().setPendingOrder(null);
                                        SelectCrewActivity.this.clearPendingDialog();
                                        if (ButtonsState.getInstance().isActive()) {
                                            ButtonsState.getInstance().setActive(false);
                                            ButtonsState.getInstance().reset();
                                        }
                                        MainActivity.start(SelectCrewActivity.this);
                                        SelectCrewActivity.this.finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        AppPreferences.getInstance().setOrderConfirmed(false);
                                        SelectCrewActivity.this.applyOrderInfo(orderInfo);
                                    }
                                });
                        return;
                    }
                    showCreateOrderErrorDialog();
                    return;
                }
            } else {
                hideFooterViews();
                showEmptyState();
            }
            showInsufficientFundsDialog();
        }
    }

    /**
     * Empty when there is no order.
     */
    private String getOrderState() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            return currentOrder.getState();
        }
        return "";
    }

    /**
     * Freezes the map and resets the state handlers' latch.
     */
    private void disableMapInteraction() {
        if (mapView != null) {
            mapTouchLayer.setMapUserInteractionEnabled(false);
            mapTouchLayer.setLongPressable(false);
        }
        isBackPressEnabled = false;
    }

    /**
     * Hands the content height to the sheet after the first layout pass.
     */
    private void updateScreenHeight() {
        View contentView = this.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenHeight = contentView.getHeight();
                if (orderContentView != null) {
                    orderContentView.setScreenHeight(screenHeight);
                }
            }
        });
    }

    /**
     * The current order's crew phone, or null.
     */
    private String getCurrentOrderValue() {
        Crew crew = currentCrew();
        if (crew == null) {
            return null;
        }
        return crew.getPhone();
    }

    private void clearOverlayView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Error of createManualOrder. A cost change shows the difference for acceptance, a cost
     * failure its dialog; the footer comes back either way.
     */
    private void onPreliminaryError(Throwable throwable) throws Exception {
        if (throwable instanceof OrderPreliminaryInfo.CostChangedException) {
            OrderCostChangedDialog costChangedDialog = new OrderCostChangedDialog();
            costChangedDialog.setCost(((OrderPreliminaryInfo.CostChangedException) throwable).getDifference());
            costChangedDialog.setCancelable(false);
            costChangedDialog.setListener(this);
            costChangedDialog.show(getSupportFragmentManager(), "ORDER_COST_CHANGED_DIALOG_TAG");
        }
        if (throwable instanceof OrderPreliminaryInfo.CostFailException) {
            OrderCostFailDialog costFailDialog = new OrderCostFailDialog();
            costFailDialog.setCancelable(false);
            costFailDialog.setListener(this);
            costFailDialog.show(getSupportFragmentManager(), "ORDER_COST_FAIL_DIALOG_TAG");
        }
        enableFooter();
        isFinishing = false;
        LoggingProvider.getInstance().logError(throwable);
    }

    /**
     * Switches state through changeOrderState.
     */
    private void applyCrewState(CrewAvailability crewAvailability) {
        changeOrderState(crewAvailability);
    }

    /**
     * Handler of CREW_ARRIVED_TO_DEPARTURE_ADDRESS. Cancel is enabled only when the state changed
     * and the previous one was not CREW_AVAILABLE. When nothing covers the sheet it goes to STATUS
     * and then checks crews.
     */
    private void handleOrderInfo() {
        AppPreferences.getInstance().clearOrderData();
        RequirementsManager.getInstance().clearCache();
        boolean cancelEnabled = previousOrderState != CrewAvailability.CREW_AVAILABLE && hasStatusChanged();
        if (orderContentView.getAnimatingState() != ContainerState.STATUS
                && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED) {
            DisplayPanel.DisplayState chatState = chatView.getDisplayState();
            DisplayPanel.DisplayState visible = DisplayPanel.DisplayState.VISIBLE;
            if (chatState != visible && !orderContentView.isExpanding() && !orderContentView.isShrinking()
                    && secondaryPanel.getDisplayState() != visible) {
                animateToStatus(createTouchTarget(null), () -> updateCrewAvailability());
            }
        }
        if (orderControlView != null) {
            orderControlView.setCancelEnabled(cancelEnabled);
        }
        showOrderUpdating();
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
            observeLayoutForPadding();
        }
        if (AppPreferences.getInstance().hasCreatedOrder()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        isBackPressEnabled = false;
        if (!isCrewListShown) {
            isCrewListShown = true;
            logCrewAtPlace();
        }
        hideQueueAlert();
    }

    /**
     * True when the current order's state is one of the active states.
     */
    private boolean isStateInList() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            return CurrentOrder.getActiveStates().contains(currentOrder.getState());
        }
        return false;
    }

    /**
     * Top offset of the open sheet: container height minus the header, minus the corner radius,
     * minus the controls or list, plus the radius back with rounded corners. Example: 2000 - 150 -
     * 40 - 200 + 40 = 1650.
     */
    private int calculateSheetOffset() {
        int toolbarHeight = (int)
                getResources().getDimension(ru.zenrenix.taxophone.R.dimen.header_view_height_small);
        int defaultCardRadius = (int)
                getResources().getDimension(ru.zenrenix.taxophone.R.dimen.main_screen_default_corner_radius);
        int offsetWithCenter = (orderControlView.isAttachedToWindow()
                ? orderControlView
                : crewListView).getHeight();
        int offset = mainContainer.getMeasuredHeight()
                - toolbarHeight
                - defaultCardRadius
                - offsetWithCenter
                + (orderContentView.hasRoundedCorners() ? defaultCardRadius : 0);
        return offset;
    }

    /**
     * Hides the chat and shows the sheet, the controls at alpha 0 for fading, and both containers.
     */
    private void showMainPanels() {
        if (chatView != null) {
            chatView.setVisibility(View.GONE);
        }
        if (orderContentView != null) {
            orderContentView.setVisibility(View.VISIBLE);
        }
        if (orderControlView != null) {
            orderControlView.setAlpha(0.0f);
            orderControlView.setVisibility(View.VISIBLE);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
        if (interceptLayout != null) {
            interceptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets and unlocks the controls and cancels notification 0.
     */
    private void resetOrderControlView() throws Exception {
        if (orderControlView != null) {
            orderControlView.resetControls();
            orderControlView.setInteractive(true);
            PushProvider.getInstance().cancel(0);
        }
    }

    /**
     * Crews arrived: the views are refreshed.
     */
    private void onOrdersLoaded(List orders) throws Exception {
        refreshViews();
    }

    /**
     * Outside restoring, shows cancel progress and switches to awaiting after two seconds;
     * restoring switches at once.
     */
    private void onCrewAssigned() {
        if (orderMode != OrderMode.RESTORING_EXISTING_ORDER) {
            if (orderControlView != null) {
                orderControlView.showCancelProgress();
            }
            AppPreferences.getInstance().clearOrderData();
            RequirementsManager.getInstance().clearCache();
            new Handler().postDelayed(() -> onArrivingToDepartureAddress(), 2000L);
        } else {
            replaceMode(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS);
            handleOrderState();
        }
        isBackPressEnabled = false;
        hideQueueAlert();
    }

    /**
     * Refreshes the sheet unless a check runs or the list is loaded, clears routes while loading,
     * and measures again while not ready.
     */
    private void refreshViews() {
        if (orderContentView != null && !isFinishing && !CrewManager.getInstance().isCrewListLoaded()) {
            orderContentView.refresh();
        }

        if (mapView != null && !isFinishing && isLoading) {
            mapView.clearOrderRoutes();
            mapView.refresh();
        }

        if (!isCrewListReady) {
            observeLayoutForPadding();
        }
    }

    /**
     * Sheet touches are taken only while back is enabled, touches are not locked and no chat,
     * finish or acceleration panel covers the sheet.
     */
    private boolean canHandleTouch() {
        return isBackEnabled && !isTouchLocked &&
                chatView != null &&
                chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                finishPanel != null &&
                finishPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                topPanel != null &&
                topPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE;
    }

    /**
     * Height the map keeps clear below: the visible part of the sheet, its full height for a
     * refused order while expanded, or the three containers when no order exists; plus the
     * controls' height.
     */
    private int calculateCardOffset() {
        int height = 0;
        if (orderContentView != null) {
            if (orderContentView.isStatusShown()) {
                CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
                if (currentOrder != null) {
                    if (currentOrder.getState() != null && currentOrder.getState().equals("driver_refused")
                            && orderContentView.getAnimatingState() == ContainerState.EXPANDED) {
                        height = orderContentView.getMeasuredHeight();
                    } else {
                        height = orderContentView.getVisibleHeight();
                    }
                } else {
                    height = totalAnimatedHeight();
                }
            } else {
                height = orderContentView.getVisibleHeight();
            }
        }
        return orderControlView != null ? height + AnimationUtils.measureHeight(orderControlView) : height;
    }

    private void hideTopPanel() {
        if (topPanel != null) {
            topPanel.setVisibility(View.GONE);
        }
    }

    private static void reportRxError(Throwable error) throws Exception {
        LoggingProvider.getInstance().logError(error);
    }

    private static void reportError(Throwable error) throws Exception {
        LoggingProvider.getInstance().logError(error);
    }

    /**
     * Shows the penalty banner, applies the crew filter, restarts the poll, clears order data,
     * updates the controls, then leaves through finishAfterOrdersCheck.
     */
    private void onOrderCancelled() {
        if (AppPreferences.getInstance().hasPenalty()) {
            showPenaltyBanner();
        }
        AppPreferences preferences = AppPreferences.getInstance();
        CrewManager.getInstance().setCrewFilter(preferences.getCrewFilter());
        loadPreliminaryInfo();
        preferences.clearOrderData();
        RequirementsManager.getInstance().clearCache();
        isAutoSelecting = false;
        if (orderControlView != null) {
            boolean orderLocked = AppPreferences.getInstance().isOrderLocked();
            orderControlView.updateState(hasStatusChanged(), orderLocked);
        }
        isOrderCancelling = false;
        finishAfterOrdersCheck();
        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
            observeLayoutForPadding();
        }
        if (orderContentView != null) {
            orderContentView.refresh();
        }
        hideQueueAlert();
    }

    /**
     * True when the sheet is not being edited and no chat, finish, acceleration or cancel panel is
     * up; a missing view makes it false.
     */
    private boolean isNoPanelVisible() {
        return (orderContentView != null && chatView != null && topPanel != null && secondaryPanel != null && !orderContentView.isOptionsEditing() && !orderContentView.isAddressEditing() && !orderContentView.isCommentEditing()
                && !orderContentView.isTariffSelecting() && !orderContentView.isPreorderTimeSelecting() && !orderContentView.isPaymentSelecting() && !orderContentView.isRatingShown()
                && (chatView.getDisplayState() == null || !chatView.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE))
                && (finishPanel.getDisplayState() == null || !finishPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE))
                && (topPanel.getDisplayState() == null || !topPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE))
                && (secondaryPanel.getDisplayState() == null || !secondaryPanel.getDisplayState().equals(DisplayPanel.DisplayState.VISIBLE)));
    }

    private int getBottomPaddingValue() {

        return calculateCardOffset();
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
     * Opens the acceleration panel half way over the sheet.
     */
    private void showOrderAnimated(TouchTarget touchState, final AnimationCallbacks.AnimationCallback callback) {
        topPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
        showOverlay();

        Queue<AnimationStep> overlayQueue = animatorController.buildQueue(touchState, true, null);
        Queue<AnimationStep> semiExpandQueue = animatorController.buildAnimationQueue(touchState, ComplexAnimatorController.Animation.ACCELERATE_SEMI_EXPAND,
                () -> {
                    showOrderPanel();
                }, () -> {
                    hideOrderSheetAfterAcceleration();
                });
        animationQueueRunner.run(semiExpandQueue, overlayQueue, callback);
    }

    /**
     * Decides whether a failed order request is tried again. A message that is null or empty
     * defers to handleError(throwable). Any other message is read as a decimal error code; left alone, a
     * non-numeric message makes Integer.parseInt throw out of this predicate.
     * So that is caught: such a text (a network error's, say) is tried again, as any code but 104 is.
     */
    private boolean shouldRetryOnError(Throwable throwable) throws Exception {
        String errorCode = throwable.getMessage();
        if (errorCode == null || throwable.getMessage().isEmpty()) {
            return !handleError(throwable);
        } else {
            // Ошибку с кодом 104 не повторяем
            try {
                // Example: "104" gives false, while "500" and "timeout" give true.
                return Integer.parseInt(throwable.getMessage()) != 104;
            } catch (NumberFormatException e) {
                return true;
            }
        }
    }

    /**
     * Handler of CREW_IS_ON_THE_WAY: resets the session, animates to status when free, updates
     * controls and the chat, and logs once.
     */
    private void refreshCrewOnTheWay() {
        disposeOrderSubscription();

        AppPreferences.getInstance().refreshState();
        SessionManager.getInstance().resetSession();

        if (orderContentView.getAnimatingState() != ContainerState.STATUS && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE && !orderContentView.isAddressEditing() && !orderContentView.isOptionsEditing()) {
            animateToStatus(createTouchTarget(null), () -> updateCrewAvailability());
        }

        if (orderControlView != null) {
            orderControlView.updateControls(hasStatusChanged());
        }

        if (!crewState.equals(previousOrderState)) {
            isCrewListReady = false;
        }

        if (orderContentView != null) {
            orderContentView.refresh();
        }
        showOrderedCrewState();

        if (AppPreferences.getInstance().isChatEnabled()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        isBackPressEnabled = false;
        if (!initialized) {
            initialized = true;
            reportCrewOnTheWay();

        }
        hideQueueAlert();
    }

    /**
     * Callback that schedules the 2-second order check.
     */
    private AnimationCallbacks.AnimationCallback createRefreshCallback() {
        return () -> scheduleOrderCheck();
    }

    /**
     * Pauses and stops the map's updates.
     */
    private void stopMapUpdates() {
        if (mapView != null) {
            mapView.pauseUpdates();
            mapView.stopUpdates();
        }
    }

    /**
     * True when a current order exists without a crew.
     */
    private boolean hasNoActiveOrder() {
        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        return current != null && current.getCrew() == null;
    }

    /**
     * Collapses and resets the sheet, then runs the callback.
     */
    private void finishWithCallback(final AnimationCallbacks.AnimationCallback callback) {
        collapseAndReset();
        if (callback != null) {
            callback.onEnd();
        }
    }

    /**
     * Hides the handle, restyles the sheet and shows the crew 500 ms later.
     */
    private void resetCrewInfoLayout() {
        draggableContainer.setVisibility(View.GONE);
        orderContentView.setBackgroundResource(R.drawable.crew_group_detail_info_background);
        interceptLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        new Handler().postDelayed(this::showCrewInfo, 500);
    }

    /**
     * The order source, retried while shouldRetryOnError says so; the tick value is not read.
     */
    private Publisher<CurrentOrder> createOrderInfoObservable(AppPreferences preferences, Long orderId) throws Exception {
        return preferences.getOrderSource()
                .retry(throwable -> shouldRetryOnError(throwable))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Handler of CREW_UNAVAILABLE. Blocks sheet touches, shows the restore or updated controls,
     * resets the session and subscribes to crews. On entering this state a restoring order's first
     * time schedules the check; otherwise the placeholder hides when crews exist and the sheet
     * moves to selection before the check.
     */
    private void restoreOrderState() {
        isBackEnabled = false;
        hideCrewViews();
        AppPreferences preferences = AppPreferences.getInstance();

        if (preferences.getSelectedOrder() != null && !isBackPressEnabled) {
            preferences.setSelectedOrder(preferences.getSelectedOrder());
            resetRestoredOrder();
        }

        if (!isBackPressEnabled) {
            if (!preferences.hasOrderPrepared() && orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
                orderControlView.setRestoreControls();
            } else {
                orderControlView.updateControls(hasStatusChanged());
            }
        }

        preferences.refreshState();
        SessionManager.getInstance().resetSession();

        disposeOrderSubscription();

        subscribeCrewList();

        if (previousOrderState != CrewAvailability.CREW_UNAVAILABLE && crewState == CrewAvailability.CREW_UNAVAILABLE) {
            if (crewAccepted && orderMode == OrderMode.RESTORING_EXISTING_ORDER) {
                crewAccepted = false;
                createRefreshCallback().onEnd();
            } else {
                if (orderContentView.isNoCrewsPlaceholderShown() && !CrewManager.getInstance().isEmpty()) {
                    orderContentView.hideNoCrewsPlaceholder();
                }
                animateToSelection(createTouchTarget(null), createRefreshCallback());
            }
        }

        crewListView.setSelectionMode((AppPreferences.getInstance().getSelectedOrder() != null && (orderContentView.getAnimatingState() == ContainerState.SELECTION)));
        hideQueueAlert();
    }

    /**
     * Moves to SELECTION unless there already; the map ignores touches until
     * applyCrewSelectionState runs.
     */
    private void animateToSelection(TouchTarget touchState, final AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView != null && orderContentView.getAnimatingState() != ContainerState.SELECTION) {
            mapTouchLayer.setMapUserInteractionEnabled(false);

            final Queue<AnimationStep> overlayQueue = animatorController.buildQueue(touchState, false, () -> hideOverlay());
            final Queue<AnimationStep> selectQueue = animatorController.buildAnimationQueue(touchState, ComplexAnimatorController.Animation.SELECT);
            animationQueueRunner.run(selectQueue, overlayQueue, () -> applyCrewSelectionState(callback));
        }
    }

    /**
     * Disposes the crew list subscription and nulls it so subscribeCrewList can subscribe again.
     */
    private void disposeOrderSubscription() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * A client counts when present, not blocked, registered and not required to prepay.
     */
    private boolean hasValidClientInfo() {
        ClientInfo clientInfo = ClientInfoRepository.getInstance().getSelectedClient();

        return !(clientInfo == null || clientInfo.isBlocked() || !clientInfo.isRegistered() || clientInfo.isRequiresPrepay());
    }

    private AnimationCallbacks.AnimationCallback createRunnableCallback(Runnable runnable) {
        return () -> hideOverlayAndRun(runnable);
    }

    /**
     * Ignored while the chat is open; otherwise the orders screen replaces this one.
     */
    private void onOrdersButtonClick(View view) {
        if (chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE) {
            clearPendingDialog();
            CurrentOrdersActivity.start(this, getLaunchMode());
            finish();
        }
    }

    /**
     * Undoes a panel or the chat: full alpha, controls back, drawer unlocked, STATUS unless
     * editing, map padding (at least 40 percent of the screen, as in initMapView) and the deferred
     * markers.
     */
    private void resetViewsState() {
        if (orderControlView != null) {
            orderControlView.setAlpha(1);
        }
        if (orderContentView != null) {
            orderContentView.setAlpha(1);
        }

        if (bottomContainer != null) {
            if (orderControlView != null) {
                replaceContainerView(bottomContainer, orderControlView);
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

        if (mapView != null) {
            if (isNoPanelVisible()) {
                int padding = getBottomPaddingValue();
                if (padding < 100) {
                    padding = getSheetHeight();
                }

                mapView.setBottomPadding(padding);
            }
            mapView.setMarkersDisplayingType(markersDisplayType);
            mapView.setAddressTypeToSelectByMoving(null);
            mapView.refresh();
        }
    }

    /**
     * Applies one poll tick. When an active order appears first, the running poll is disposed and
     * a fresh one started. Once an order had a crew and now has none, the restored order is reset.
     * The stored order's state then goes through onOrderStateChanged.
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
            onOrderStateChanged(current);
        }

        if (topPanel != null) {
            if (topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                topPanel.resetAcceleration();
                topPanel.setCanAccelerate(true);
            }
        }

        if (orderContentView != null) {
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
            orderControlView.updateControls(hasStatusChanged());
        }
    }

    /**
     * Moves to STATUS unless there, hiding a visible overlay; showStatusState runs at the end.
     */
    private void animateToStatus(TouchTarget touchState, final AnimationCallbacks.AnimationCallback callback) {
        if (orderContentView != null && orderContentView.getAnimatingState() != ContainerState.STATUS) {
            final Queue<AnimationStep> overlayQueue;
            if (overlayView.getVisibility() != View.GONE) {
                overlayQueue = animatorController.buildQueue(touchState, false, () -> hideOverlay());
            } else {
                overlayQueue = animatorController.buildEmptyQueue();
            }
            final Queue<AnimationStep> statusQueue = animatorController.buildAnimationQueue(touchState, ComplexAnimatorController.Animation.STATUS, () -> onStatusAnimationStart());
            animationQueueRunner.run(statusQueue, overlayQueue, () -> showStatusState(callback));
        }
    }

    /**
     * Disposes the order poll and nulls it so loadPreliminaryInfo can start a new one.
     */
    private void disposeChatSubscription() {
        if (activeOrderTracker != null) {
            activeOrderTracker.dispose();
            activeOrderTracker = null;
        }
    }

    private void disposeTimerSubscription() {
        if (orderDisposable != null) {
            orderDisposable.dispose();
            orderDisposable = null;
        }
    }

    private AnimationCallbacks.AnimationCallback createPostCallback(final Runnable action) {
        return () -> hideOverlayAndPost(action);
    }

    private void showCallRequestSent() throws Exception {
        if (isCrewsAvailable()) {
            Toast.makeText(SelectCrewActivity.this, R.string.select_crew_activity_call_request_send, Toast.LENGTH_SHORT).show();
        }
    }

    private static void invokeControlAction(OrderControlView.OrderControlAction action) throws Exception {
        if (action != null) {
            action.run();
        }
    }

    /**
     * Preliminary info, retried while handleError returns true.
     */
    private Publisher<OrderPreliminaryInfo> createOrderPreliminaryObservable(CurrentOrder order) throws Exception {
        return getPreliminaryInfoSource()
                .retry(throwable -> handleError(throwable))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Handler of IN_QUEUE: clears caches, animates to status, updates the controls and chat, and
     * shows the queue banner.
     */
    private void refreshOnOrderChanged() {
        AppPreferences.getInstance().clearOrderCache();
        AppPreferences.getInstance().clearChatCache();

        AppPreferences.getInstance().clearSelection();
        if (orderContentView.getAnimatingState() != ContainerState.STATUS && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE && !orderContentView.isAddressEditing() && !orderContentView.isOptionsEditing()) {
            animateToStatus(createTouchTarget(null), () -> updateCrewAvailability());
        }

        if (orderControlView != null) {
            orderControlView.updateControls(hasStatusChanged());
        }
        if (AppPreferences.getInstance().isChatEnabled()) {
            updateChatIcon(false);
            updateMessageCount(false);
            if (chatView != null) {
                chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
            }
        }
        showOrderUpdating();

        if (previousOrderState != CrewAvailability.IN_QUEUE && crewState == CrewAvailability.IN_QUEUE && orderContentView.getAnimatingState() == ContainerState.COLLAPSED) {
            animateToSelection(createTouchTarget(null), () -> updateOrderContent());
        }
        showQueueDialog();
    }

    private void dispatchTouchToContainer(MotionEvent event) {
        mainContainer.dispatchTouchEvent(event);
    }

    /**
     * Follows updates of a stored order and restores its work copy; the results are ignored.
     */
    private void subscribeToOrderStream() {
        final AppPreferences preferences = AppPreferences.getInstance();
        if (preferences.hasOrderNeedingUpdate()) {
            Disposable disp = preferences.getOrderUpdates()
                    .flatMapSingle(id -> loadOrderSingle(preferences, id))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(orderInfo -> ignorePreliminaryInfo(orderInfo),
                            throwable -> LoggingProvider.getInstance().logError(throwable));
            disposables.add(disp);
        }
    }

    /**
     * With the acceleration panel up it closes first and listener runs after; otherwise at once.
     */
    private void handleBackAction(final ActivityBase.ActivityBaseListener listener) {
        if (AppPreferences.getInstance().hasPenalty()) {
            showPenaltyBanner();
        }
        if (topPanel != null && topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            runWithMapSetup(listener);
        } else if (listener != null) {
            listener.reloadInterface();
        }
    }

    /**
     * Unread messages, or the order count when there are none and the flag is false; 0 when chat
     * is off.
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
     * For a missing phone: dials the crew's phone, else the group's, else toasts.
     */
    private void handleOrderError(Throwable err) throws Exception {
        if (err instanceof OrderApiErrors.OrderPhoneMissingException) {
            VtmGroup vtmGroup = VtmGroupManager.getInstance().getActiveGroup();
            String phoneNumber = null;
            if (!TextUtils.isEmpty(getCurrentOrderValue())) {
                phoneNumber = getCurrentOrderValue();
                PhoneDialer.call(SelectCrewActivity.this, phoneNumber);
            } else if (TextUtils.isEmpty(ClientSettings.getInstance().getPhone(vtmGroup))) {
                if (isCrewsAvailable()) {
                    Toast.makeText(SelectCrewActivity.this, R.string.select_crew_no_phone_exits, Toast.LENGTH_SHORT).show();
                }
            } else {
                phoneNumber = ClientSettings.getInstance().getPhone(vtmGroup);
                PhoneDialer.call(SelectCrewActivity.this, phoneNumber);
            }
        }

        LoggingProvider.getInstance().logError(err);
    }

    private static void invokeErrorCallback(OrderControlView.OrderControlErrorCallback errorCallback, Throwable throwable) throws Exception {
        if (errorCallback != null) {
            errorCallback.onError(throwable);
        }
    }

    private boolean checkCanProceed(OrderPreliminaryInfo orderPreliminaryInfo) throws Exception {
        return isOrderUnassigned();
    }

    /**
     * Resets the panels, subscribes to crews and hides the sheet. An order that had a crew gets
     * the declined dialog; controls, padding and loading follow.
     */
    private void applyDeferredUpdate() {
        resetPanelState();
        subscribeCrewList();
        hideOrderSheet();

        if (topPanel != null) {
            topPanel.resetPanel();
        }

        isOrderAccepted = false;
        if (previousOrderState != null && (previousOrderState.equals(CrewAvailability.CREW_AVAILABLE_AND_ASSIGNED) || previousOrderState.equals(CrewAvailability.AWAITING_FOR_ARRIVING_TO_DEPARTURE_ADDRESS) ||
                previousOrderState.equals(CrewAvailability.CREW_ARRIVED_TO_DEPARTURE_ADDRESS))) {
            showCrewDeclinedDialog();
        }

        if (orderControlView != null) {
            orderControlView.updateControls(hasStatusChanged());
        }

        if (mapView != null && isNoPanelVisible()) {
            mapView.setBottomPadding(getBottomPaddingValue());
        }

        if (topPanel != null) {
            if (topPanel.isListeningOrderState()) {
                topPanel.setListenOrderStateUpdate(false);
                topPanel.resetAcceleration();
                topPanel.setCanAccelerate(true);
            }
        }

        if (orderContentView != null) {
            orderContentView.refresh();
        }
        if (AppPreferences.getInstance().hasPenalty()) {
            showPenaltyBanner();
        }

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
     * The payment source on the first load; afterwards the cached info, or an empty one.
     */
    private Flowable<OrderPreliminaryInfo> getPreliminaryInfoSource() {
        if (firstOrderLoad) {
            firstOrderLoad = false;
            AppPreferences preferences = AppPreferences.getInstance();
            return preferences.createPaymentSource(preferences.getPaymentKey()).toFlowable();
        }

        if (AppPreferences.getInstance().getPreliminaryInfo() != null) {
            return Flowable.just(AppPreferences.getInstance().getPreliminaryInfo());
        } else {
            return Flowable.just(new OrderPreliminaryInfo());
        }
    }

    /**
     * Scheduled at 1000 ms. Work goes to the io scheduler and results come back on mainThread. The
     * disposable goes into the shared composite.
     */
    private void startPeriodicUpdate() {
        // Runs loadRouteCalculation once, after the second.
        Disposable disposable = Completable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> loadRouteCalculation(),
                        throwable -> LoggingProvider.getInstance().logError(throwable));
        disposables.add(disposable);
    }

    /**
     * Asks for the current order's route, location and crew.
     */
    private void updateOrderRoutes() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            AppServices.getInstance().requestOrderRoute(currentOrder.getId());
            AppServices.getInstance().requestOrderLocation(currentOrder.getId());
            AppServices.getInstance().requestOrderCrew(currentOrder.getId());
        }
    }

    /**
     * Online crews need location support; otherwise true.
     */
    private Single<Boolean> checkOrderAvailable() {
        return AppPreferences.getInstance().isCrewOnline() ? AppServices.getInstance().observeLocationSupport() : Single.just(Boolean.TRUE);
    }

    private void onControlButtonPressed() throws Exception {
        orderControlView.pressControlButton();
    }

    /**
     * A new location goes to the finish panel and the map.
     */
    private void handleLocationUpdate(final Location location) {
        AppPreferences.getInstance().setLocation(location);
        FinishPanel currFinish = finishPanel;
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

    private static SingleSource<ActionEvent> loadOrderSource(AiProvider orderSettings, OrderPreliminaryInfo orderInfo) throws Exception {
        return orderSettings.getSource();
    }

    /**
     * Handler of NEW: with selection active it checks crews, animating to status when free;
     * otherwise the sheet collapses before applyDeferredUpdate.
     */
    private void refreshCrewScreen() {
        if (AppPreferences.getInstance().isCrewSelectionActive()) {
            if (orderContentView != null && orderContentView.getAnimatingState() != ContainerState.STATUS) {
                if (secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE || chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE || finishPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE || orderContentView.isAddressEditing() || orderContentView.isOptionsEditing() || orderContentView.getAnimatingState() == ContainerState.STATUS || orderContentView.getAnimatingState() == ContainerState.MAXIMIZED) {
                    updateCrewAvailability();
                } else {
                    animateToStatus(createTouchTarget(null), () -> updateCrewAvailability());
                }
            } else {
                updateCrewAvailability();
            }
        } else {
            if (orderContentView != null && isNoPanelVisible()) {
                if (orderContentView.getAnimatingState() != ContainerState.COLLAPSED) {
                    collapseOrderPanel(() -> applyDeferredUpdate());
                } else {
                    applyDeferredUpdate();
                }
            }
        }
        hideQueueAlert();
    }

    /**
     * Example: NEW then replaceMode(CREW_AVAILABLE) gives previous NEW and current CREW_AVAILABLE;
     * calling again with CREW_AVAILABLE makes both equal.
     */
    private void replaceMode(CrewAvailability crewState) {
        previousOrderState = this.crewState;
        this.crewState = crewState;
    }

    private void disposePendingSubscription() {
        if (locationDisposable != null) {
            locationDisposable.dispose();
            locationDisposable = null;
        }
    }

    /**
     * Switches crew tracking on or off.
     */
    private void toggleTracking() {
        if (CrewManager.getInstance().isTrackingEnabled()) {
            CrewManager.getInstance().stopTracking();
        } else {
            CrewManager.getInstance().startTracking();
        }
    }

    /**
     * Closes all dialogs unless the client is unregistered.
     */
    private void dismissFragments() {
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

    /**
     * Moves the camera to location only when an active order exists.
     */
    private void updateMapLocation(Location location) {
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

    /**
     * Handler of PAY_TYPE_DEFINED: resets the state and leaves for the finish screen.
     */
    private void finishOrderCleanup() {
        hideCrewViews();
        if (chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
            hidePanelAnimated();
        }
        AppPreferences.getInstance().resetOrderState();
        RequirementsManager.getInstance().clearCache();
        AppPreferences.getInstance().resetCrewState();
        AppPreferences.getInstance().resetChatState();
        AppPreferences.getInstance().resetDriverState();
        orderControlView.resetControls();
        finishOrder();
        dismissTransientUi();
        hideQueueAlert();
    }

    /**
     * Sum of the three containers' measured heights.
     */
    private int totalAnimatedHeight() {
        return AnimationUtils.measureHeight(interceptLayout)
                + AnimationUtils.measureHeight(bottomContainer)
                + AnimationUtils.measureHeight(draggableContainer);
    }

    /**
     * Shows the unread count; the first count while the chat is hidden vibrates. Otherwise the
     * counter clears.
     */
    private void updateMessageCount(boolean isNewMessage) {
        if (orderControlView == null) {
            return;
        }
        if (AppPreferences.getInstance().isChatAvailable()) {
            int unreadCount = getUnreadMessageCount(isNewMessage);
            if (unreadCount > 0) {
                boolean countEmpty = orderControlView.getMsgCount().getText() == null || orderControlView.getMsgCount().getText().toString().isEmpty();
                boolean chatNotVisible = chatView != null && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE;
                if (countEmpty && chatNotVisible) {
                    vibrate();
                }
                orderControlView.getMsgCount().setText(String.valueOf(unreadCount));
                orderControlView.getMsgCount().setVisibility(View.VISIBLE);
                return;
            }
        }
        orderControlView.getMsgCount().setText(null);
        orderControlView.getMsgCount().setVisibility(View.INVISIBLE);
    }

    /**
     * An expanded or selecting sheet collapses before the screen closes.
     */
    @Override
    public void handleBackPressed() {
        if (orderContentView.getAnimatingState() != ContainerState.EXPANDED
                && orderContentView.getAnimatingState() != ContainerState.SELECTION) {
            closeScreen();
        } else {
            collapseOrderPanel(this::closeScreen);
        }
    }

    /**
     * Saves the heights, then opens the chat: at once after launch, else animated.
     */
    public void refreshLayoutSizes() {
        if (chatView != null) {
            mapHeight = bottomContainer.getHeight();
            orderContentHeight = interceptLayout.getHeight();
            if (crewMapAnimating) {
                prepareChatContainer();
                maximizeBottomContainer();
            } else {
                startChatExpandAnimation(createTouchTarget(null), this::maximizeBottomContainer);
            }
        }
    }

    /**
     * Geocoding ended: footer on, pin animation finished.
     */
    @Override
    public void onGeocodeComplete() {
        pinView.setGeocodeInProgress(false);
        footerButton.setEnabled(true);
        if (pinView.hasPendingAnimation()) {
            pinView.finishAnimation(this::resetPinView);
        }
    }

    /**
     * Cancelable here means waiting_confirm or driver_refused, outside the active states.
     */
    @Override
    public boolean isCancelableState() {
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            String state = currentOrder.getState();
            if (!isStateInList()) {
                if (state != null) {
                    return state.equals("waiting_confirm") || state.equals("driver_refused");
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Requests an update; the action or error callback runs on the main thread.
     */
    @Override
    public void subscribeToOrderAction(OrderControlView.OrderControlAction action, OrderControlView.OrderControlErrorCallback errorCallback) {
        Disposable disposable = ApiClient.getInstance().requestUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> invokeControlAction(action),
                        error -> invokeErrorCallback(errorCallback, error)
                );
        disposables.add(disposable);
    }

    /**
     * Saves edits of an active order. With no changes, or none that can be saved, it goes on only
     * while isCrewListReady. The poll and the timer stop during the save; onOrderUpdateResult
     * restarts them.
     */
    @Override
    public void submitOrderUpdate() {
        if (!isStateInList()) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance();
        if (!prefs.hasChanges(OrderWorkCopy.Section.ALL) || !prefs.canSaveChanges()) {
            if (!isCrewListReady()) {
                return;
            }
        }
        doneButtonClicked = true;
        boolean addressesOnly = prefs.hasChanges(OrderWorkCopy.Section.ADDRESSES);
        orderContentView.setUpdating(true);
        orderContentView.setOrderUpdatedNow(true);
        disposeChatSubscription();
        if (isCrewListReady()) {
            logAcceleration();
        }
        disposeTimerSubscription();
        Disposable disposable = prefs.saveChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onOrderUpdateResult(addressesOnly, prefs, result),
                        error -> onOrderUpdateError(error)
                );
        disposables.add(disposable);
    }

    @Override
    public void dismissAllDialogs() {
        dismissFragments();
    }

    /**
     * Collapses the acceleration panel, then notifies listener.
     */
    public void runWithMapSetup(ActivityBase.ActivityBaseListener listener) {
        runOrderAnimation(createTouchTarget(null), () -> hideAndNotify(listener));
    }

    @Override
    public boolean isInteractionLocked() {
        return interactionLocked;
    }

    /**
     * Reloads an active order: stops timers and the poll and shows progress.
     */
    public void refreshOrderFromServer() {
        if (!isStateInList()) {
            return;
        }
        disposeTimerSubscription();
        disposeChatSubscription();
        if (orderContentView != null) {
            orderContentView.showUpdateProgress();
            orderContentView.setUpdating(true);
            orderContentView.setOrderUpdatedNow(true);
            orderContentView.resetContent();
        }
        Disposable disposable = AppServices.getInstance().refreshOrder(false, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> onOrderUpdateCancelled(),
                        error -> onCancelOrderError(error)
                );
        disposables.add(disposable);
    }

    /**
     * Restores the map and reloads chat messages.
     */
    @Override
    public void onTabReset() {
        restoreMapState();
        if (chatView != null) {
            chatView.setMessages(AppPreferences.getInstance().getChatMessages());
        }
    }

    /**
     * Leaves marker mode: views back, map frozen at the saved zoom, chat back in place.
     */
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
            mapView.setZoom(savedZoom);
        }
        bottomContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        overlayView.setVisibility(View.VISIBLE);
        if (chatView != null) {
            replaceContainerView(bottomContainer, chatView);
            finishPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        AppPreferences.getInstance().setChatMapPoint(null);
    }

    /**
     * Refreshes the sheet and the map 100 ms later.
     */
    @Override
    public void scheduleDelayedUpdate() {
        new Handler().postDelayed(this::onDelayedRefresh, 100L);
    }

    /**
     * A marker press picks its crew only when the driver refused (or no order); a road-event
     * marker opens its dialog.
     */
    @Override
    public void selectOrderFromEvent(OrderEvent event) {
        List<Crew> crews = CrewManager.getInstance().getCrews();
        if (isDriverRefused() && crews != null && !crews.isEmpty() && event != null) {
            Integer driverId = event.getMarkerId();
            if (driverId != null && event.getMarkerId().intValue() > 0) {
                for (Crew crew : crews) {
                    if (crew != null && crew.getId() == driverId.intValue()) {
                        orderContentView.setListItemSelected(true);
                        AppPreferences.getInstance().setSelectedCrew(crew);
                        crewListView.refresh();
                        orderContentView.showSelectedCrew();
                        orderContentView.refresh();
                        mapView.refresh();
                        isAutoSelecting = true;
                        animateToSelection(createTouchTarget(null), null);
                        Analytics.getInstance().trackCrewSelection();
                        sendCrewSelectOnMapEvent();
                    }
                }
            }
        }
        if (!GpsSettings.getInstance().getRoadEvents().isEmpty() && event != null && event.getMarkerId() != null && event.getMarkerId().intValue() == OrderEvent.ROAD_EVENT && GpsSettings.getInstance().isEnabled()) {
            showRoadEventDialog(event);
        }
    }

    @Override
    public void simulateTouch(MotionEvent event) {
        // Replays the event as a full tap: press followed by release
        event.setAction(MotionEvent.ACTION_DOWN);
        // The event is changed in place and left as ACTION_UP.
        dispatchTouchToContainer(event);
        event.setAction(MotionEvent.ACTION_UP);
        dispatchTouchToContainer(event);
    }

    @Override
    public void updateMapOverlayState() {
        // Runs only while isBackEnabled; an open panel half-expands, otherwise the crew list
        // shows.
        if (topPanel == null || !isBackPressEnabled()) {
            return;
        }
        mapHeight = bottomContainer.getHeight();

        if (!orderContentView.isEditingOrder() && !orderContentView.isEditingOrder()) {
            orderContentHeight = interceptLayout.getHeight();
        }

        if (topPanel.isOpen()) {
            showOrderAnimated(createTouchTarget(null), this::expandOrderPanel);
        } else {
            animateShowCrewList(createTouchTarget(null), this::reExpandOrderPanel);
        }
    }

    @Override
    public void transitionToMap(Runnable onComplete) {
        // Hides the pin and sheet; onComplete is posted after.
        if (mapView != null) {
            mapView.resetPosition();
            mapView.setCanGeocodeFromCurrentPosition(false);
            mapView.setCanGeocodeFromMapPosition(false);
        }
        VisibilityUtils.setVisible(pinView, false, null);
        VisibilityUtils.setVisible(currentLocationButton, false, null);
        animationHelper.hideSheet(createTouchTarget(null), createPostCallback(onComplete));
    }

    @Override
    public void onEmptyCallback() {}

    @Override
    public void enterMarkerMode(MarkersType markerType) {
        // Shows the map full-screen in markerType, saving the zoom, with the finish panel below.
        animateViewsVisibility(false);
        if (mapView != null) {
            mapView.setBottomPadding(0);
            mapTouchLayer.setMapUserInteractionEnabled(true);
            mapView.setShouldUseCoordinatesCorrection(false);
            mapView.setMarkersDisplayingType(markerType);
            mapView.setMapVisible(false);
            mapView.refresh();
            savedZoom = mapView.getCurrentZoom();
            if (LocationManager.getInstance().getMapType() != LocationManager.MapType.DOUBLE_GIS_VECTOR) {
                mapView.resetMapObjects();
            }
            mapView.showMarkers();
            mapView.setCanGeocodeFromCurrentPosition(true);
            mapView.setCanGeocodeFromMapPosition(true);
        }
        mapTouchLayer.setMapUserInteractionEnabled(true);
        overlayView.setVisibility(View.GONE);
        if (finishPanel != null) {
            if (markerType == MarkersType.CHAT) {
                finishPanel.setTopBarTitle(R.string.chat_msg_map_header);
                finishPanel.setWorkMode(FinishPanel.WorkMode.CHAT);
                finishPanel.refresh();
            } else if (markerType == MarkersType.DRIVER_LOCATION) {
                finishPanel.setTopBarTitle(R.string.chat_msg_driver_coords_header);
                finishPanel.setWorkMode(FinishPanel.WorkMode.DRIVER_LOCATION);
                finishPanel.refresh();
            }
            replaceContainerView(bottomContainer, finishPanel);
            bottomContainer.setBackground(null);
            finishPanel.setDisplayState(DisplayPanel.DisplayState.VISIBLE);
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

    /**
     * Finishes a pending collapse into SELECTION, STATUS or COLLAPSED, sizing and fading views.
     */
    @Override
    public void collapseOrderSheet() {
        if (isCollapsing) {
            isCollapsing = false;
            orderContentView.finishCollapse();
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
            int targetHeight = computeOrderItemHeight();
            if (targetHeight > 0) {
                AnimationUtils.setHeight(interceptLayout, targetHeight);
            }
            View touchView = createTouchTarget(null).targetView;
            if (touchView != null) {
                touchView.animate().alpha(1.0f).setDuration(150).start();
            }
            if (topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE
                    || secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                AnimationUtils.setHeight(bottomContainer, mapHeight);
                bottomContainer.setVisibility(View.VISIBLE);
                orderContentView.setVisibility(View.VISIBLE);
                replaceContainerView(interceptLayout, orderContentView);
                topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
                secondaryPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
            }
            crewListView.setListVisible(shouldShowCrewList());
            isCrewViewsShown = false;
            overlayView.animate()
                    .alpha(0)
                    .setDuration(150)
                    .withEndAction(() -> hideOverlay())
                    .start();
            footerButton.setVisibility(View.GONE);
            orderControlView.hideElevation();
            tabLayout.setVisibility(View.GONE);
            if (draggableContainer.getVisibility() == View.GONE) {
                int dimensionPixelSize = (int) getResources().getDimension(R.dimen.main_screen_default_corner_radius);
                AnimationUtils.setHeight(draggableContainer, dimensionPixelSize);
                draggableContainer.setAlpha(1.0f);
                draggableContainer.setVisibility(View.VISIBLE);
            }
            if (bottomContainer.getVisibility() == View.GONE) {
                showBottomPanels();
            }
        }
        if (crewListView != null) {
            Order order = AppPreferences.getInstance().getOrder();
            if (order != null && order.getCrew() != null) {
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
        // Moves the sheet with the selectable flag, then whitens backgrounds.
        TouchTarget targetState = createTouchTarget(null);
        targetState.selectable = selectable;
        animationHelper.moveTo(targetState, this::resetBackgroundsWhite);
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
        collapseBottomBlock(createTouchTarget(null), this::hideBottomPanel);
    }

    @Override
    public void handleOrderAction() {
        // While editing, drops the edit; otherwise acts as Back.
        if (AppPreferences.getInstance().isEditMode()) {
            orderContentView.cancelEditing();
            finishOrderEditing();
        } else {
            handleBackPressed();
        }
    }

    @Override
    public void showAbortedOrderDialog() {
        // One aborted dialog at a time; polling stops.
        if (isAbortDialogShown) {
            return;
        }
        isAbortDialogShown = true;
        stopOrderUpdates();
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        String abortReason = order != null ? order.getAbortReason() : "";
        AbortedOrderDialog dialog = new AbortedOrderDialog();
        dialog.setCancelable(false);
        dialog.setMessage(abortReason);
        dialog.setOnConfirmListener(this::onAbortDialogClosed);
        dialog.show(getSupportFragmentManager(), "ORDER_ABORTED_DIALOG_TAG");
    }

    @Override
    public void handleAccelerationResult() {
        // Used acceleration opens the panel; otherwise the cost is recalculated.
        CrewSelectListener.DialogArgs status = getAccelerationStatus();
        if (status == CrewSelectListener.DialogArgs.ACCELERATION_USED) {
            updateMapOverlayState();
            logAccelerateClick();
        } else if (status == CrewSelectListener.DialogArgs.ACCELERATION_NOT_USED) {
            loadRouteCalculation();
        }
    }

    @Override
    public void setOrderProcessing(boolean enabled) {
        runOrderAnimation(createTouchTarget(null), () -> applyOrderProcessing(enabled));
    }

    @Override
    public void finishOrderFlow() {
        // Clears the order, carries addresses over, and closes by mode.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Location currentLocation = LocationProvider.getInstance().getLastLocation();
        Order order = AppPreferences.getInstance().getOrder();
        AppPreferences.resetOrder();
        AppPreferences.resetOrderCopy();
        ClientDataLoader.getInstance().refreshClientData();
        stopSyncTimer();

        if (currentOrder != null) {
            applyOrderAndLocation(currentOrder, currentLocation);
        } else if (order != null) {
            // The reset above creates a new order; carry the previous source over to it
            Order activeOrder = AppPreferences.getInstance().getOrder();
            if (activeOrder != null) {
                activeOrder.setSource(order.getSource());
                AppPreferences.getInstance().setOrder(activeOrder);
            }
        }

        if (orderMode.equals(OrderMode.CREATING_NEW_ORDER) || orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            finish();
        } else if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            AppPreferences.getInstance().setSelectedCrew(null);
            if (ButtonsState.getInstance().isActive()) {
                ButtonsState.getInstance().setActive(false);
                ButtonsState.getInstance().reset();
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
        Disposable disposable = AppPreferences.getInstance().requestOrderUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            onOrderReloaded();
                        },
                        error -> {
                            reportError(error);
                        }
                );
        disposables.add(disposable);
    }

    @Override
    public void setDividerVisible(boolean visible) {
        // Toggles elevation and the divider's alpha.
        if (orderControlView != null) {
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
        // Logs a call, or shares order or group text; call mode also starts the timeout.
        Crew assignedCrew = AppPreferences.getInstance().getSelectedCrew();
        if (orderControlView.isCallButtonMode() && assignedCrew != null) {
            logCallEvent();
        } else {
            String shareText = null;
            if (orderControlView.isShareOrderMode()) {
                shareText = getCurrentOrderValue();
                ShareHelper.share(this, shareText);
            } else if (orderControlView.isShareGroupMode()) {
                VtmGroup group = VtmGroupManager.getInstance().getActiveGroup();
                shareText = VtmFormatter.getInstance().format(group);
                ShareHelper.share(this, shareText);
            }
        }
        if (orderControlView.isCallButtonMode()) {
            orderControlView.onCallButtonUsed();
            startDialogTimeout();
        }
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null) {
            String state = order.getState();
            if (state != null) {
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

    @Override
    public void onSearchTextChanged(String query) {
        // Sends a non-empty query for the order's language, when enabled.
        AppServices appServices = AppServices.getInstance();
        if (!appServices.getConfig().isEnabled()) {
            return;
        }

        if (query == null || TextUtils.isEmpty(query)) {
            return;
        }

        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder == null) {
            return;
        }

        String languageCode = appServices.getLanguageCode(currentOrder.getId());
        if (languageCode == null || TextUtils.isEmpty(languageCode)) {
            return;
        }

        Disposable disposable = appServices.sendQuery(languageCode, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onPaymentResult(result),
                        error -> onPaymentError(error));

        dialogSubscriptions.add(disposable);
    }

    public void setInputAdjustResize() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void createAutoSearchOrder() {
        // Makes an auto-search order: payment, cost check, request, then availability.
        disableFooter();

        Disposable disposable = loadGpayTransaction()
                .flatMap(transaction -> getPaymentStep(transaction))
                .doOnSuccess(preliminaryInfo -> checkCostDifference(preliminaryInfo))
                .flatMap(preliminaryInfo -> loadOrderAvailability(preliminaryInfo))
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSuccess(response -> handleCreateOrderResponse(response))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> loadCrewAvailability(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onOrderSearchFinished(result),
                        error -> showOrderError(error));

        disposables.add(disposable);
    }

    @Override
    public void onCurrentLocationRequested() {
        if (finishPanel.getWorkMode() == FinishPanel.WorkMode.DRIVER_LOCATION) {
            if (mapView != null) {
                mapView.setMarkersDisplayingType(MarkersType.DRIVER_LOCATION);
                mapView.refresh();
            }
        } else {
            finishPanel.setDriverLocationShown(false);
            requestCurrentLocation(this::handleLocationUpdate, true);
        }
    }

    public void startCrewPolling() {
        // Loads the order state after two seconds.
        isLoading = true;
        isBackPressEnabled = false;
        Disposable disposable = AppPreferences.getInstance()
                .loadOrderState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .delay(2000L, TimeUnit.MILLISECONDS)
                .subscribe(result -> handleCrewAvailable(result),
                        error -> logAndResetWaiting(error));

        disposables.add(disposable);
    }

    @Override
    public void showPrice(PaymentPrice paymentPrice, String defaultPrice) {
        CrewType crewType;
        if (footerButton == null) {
            return;
        }

        // Example: price 500, discount 120, inexact gives "~380" with "~500" struck.
        crewType = AppPreferences.getInstance().getSelectedCrewType();
        boolean isFixedPrice = crewType != null && crewType.isFixedPrice();
        if (paymentPrice != null && AppPreferences.getInstance().hasOrderCost() && crewType != null && isFixedPrice) {
            double price = paymentPrice.getPrice();
            double discount = paymentPrice.getDiscount();

            boolean isLessThan = crewType.isPriceExact();
            String prefix = "";
            if (!isLessThan && price > 0) {
                prefix = "~";
            }

            if (discount > 0) {
                double priceWithDiscount = price - discount;
                priceWithDiscount = Math.max(priceWithDiscount, 0);
                String priceWithoutDiscount = String.format("%1$s%2$s", prefix, AppServices.getInstance().formatPrice(price));
                showDiscountedPrice(priceWithDiscount, priceWithoutDiscount, prefix);
            } else {
                if (paymentPrice.hasBonusDiscount()) {
                    double priceWithDiscount = price - paymentPrice.getBonusDiscount();
                    priceWithDiscount = Math.max(priceWithDiscount, 0);
                    String priceWithoutDiscount = String.format("%1$s%2$s", prefix, AppServices.getInstance().formatPrice(price));
                    showDiscountedPrice(priceWithDiscount, priceWithoutDiscount, prefix);
                } else {
                    showPriceWithSubtitle(paymentPrice.getPrice(), defaultPrice, prefix);
                }
            }
        } else {
            footerButton.setWithoutDiscountPrice(null);
            footerButton.setText(defaultPrice);
        }
    }

    public void createManualOrder() {
        // Makes a manual order: payment, cost check, request, then availability.
        isLoading = true;
        disableFooter();

        Disposable disposable = loadGpayTransaction()
                .flatMap(transaction -> requestPaymentStep(transaction))
                .doOnSuccess(preliminaryInfo -> checkCostDifference(preliminaryInfo))
                .flatMap(preliminaryInfo -> requestOrderCreation(preliminaryInfo))
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(response -> handleOrderResponse(response))
                .subscribeOn(Schedulers.io())
                .flatMap(response -> requestOrderCheck(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ignoreResult(result),
                        error -> onPreliminaryError(error));

        disposables.add(disposable);
    }

    @Override
    public void setInterceptableState(boolean disabled, boolean acceptTouches) {
        // Sets both drag flags; the sheet intercepts when either is set.
        isInterceptedByMap = disabled;
        isCollapsing = acceptTouches;
        interceptLayout.setInterceptable(acceptTouches || disabled);
    }

    @Override
    public void onClose() {
        // Closes by mode; restoring returns to the main screen.
        clearPendingDialog();
        ClientDataLoader.getInstance().refreshClientData();
        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
            if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
                AppPreferences.getInstance().setSelectedCrew(null);

                if (ButtonsState.getInstance().isActive()) {
                    ButtonsState.getInstance().setActive(false);
                    ButtonsState.getInstance().reset();
                }

                MainActivity.launchWithReset(this);
                finish();
            } else if (orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
                finish();
            }
        } else {
            finish();
        }
        isAutoSelecting = false;
    }

    @Override
    public void setFooterButton(boolean enabled, Runnable listener, boolean needCrews, boolean allowAutoSearch) {
        // Switching the footer off: a refresh, a save, or dropping the edit.
        footerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (listener != null) {
            footerButton.setOnClickListener(clickView -> onDoneButtonClicked(listener, clickView));
        } else {
            footerButton.setOnClickListener(null);
        }

        if (!enabled) {
            if (mapView != null) {
                mapView.refresh();
            }

            if (allowAutoSearch && doneButtonClicked) {
                refreshOrderFromServer();
            } else if (needCrews || doneButtonClicked) {
                submitOrderUpdate();
            } else if (orderContentView != null) {
                if (!orderContentView.isOrderUpdatedNow()) {
                    AppPreferences.getInstance().resetOrderWorkCopy();
                    orderContentView.restoreOrder();
                    orderContentView.resetViews();
                    orderContentView.setOrderUpdatedNow(false);
                }
                if (mapView != null) {
                    mapView.setUpdatedOrderWorkCopy(orderContentView.getUpdatedOrderWorkCopy());
                    mapView.refresh();
                }
                if (pinView != null) {
                    pinView.setUpdatedOrderWorkCopy(orderContentView.getUpdatedOrderWorkCopy());
                    pinView.refresh();
                }
            }
        }

        doneButtonClicked = false;
    }

    public void showAutoSearchState() {
        // Ripple markers and search state; the bottom panels open when the sheet is free.
        CrewManager crewManager = CrewManager.getInstance();

        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOrderPanelOpen()) {
                mapView.setMarkersDisplayingType(MarkersType.RIPPLE_ANIMATION);

                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);

                if (isNoPanelVisible()) {
                    mapView.setBottomPadding(getBottomPaddingValue());
                }

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.RIPPLE_ANIMATION;
            }
        }

        if (orderContentView != null) {
            orderContentView.setOrderState(OrderState.ORDER_AUTO_SEARCH);
            orderContentView.refresh();
        }

        if (orderContentView != null &&
                orderContentView.getAnimatingState() != ContainerState.COLLAPSED && !orderContentView.isAnimating() &&
                !orderContentView.isDragging() && topPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE &&
                (!crewManager.isEnabled() || !crewManager.isStarted())) {
            postBottomAction();
        }
    }

    @Override
    public void onCrewRecheckRequested() {
        // Marks accepted, then checks crews after the status animation.
        isOrderAccepted = true;
        if (orderContentView.getAnimatingState() != ContainerState.STATUS && orderContentView.getAnimatingState() != ContainerState.MAXIMIZED) {
            animateToStatus(createTouchTarget(null), this::recheckCrewAvailability);
        } else {
            updateCrewAvailability();
        }
    }

    @Override
    public void onPaymentSelected(Crew paymentInfo) {
        // Picks the crew and selects its type.
        AppPreferences.getInstance().setSelectedCrew(paymentInfo);
        // The order is priced and made as the chosen crew's type.
        CrewTypeSelection.getInstance().select(ButtonsState.getInstance().getCrewType(paymentInfo.getCrewTypeId()));
        orderContentView.refreshSelectedCrew();
        if (mapView != null) {
            mapView.refresh();
        }
    }

    public void resetOrderAndFinish() {
        // Persists the id, clears order data, and closes by mode.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Location location = LocationProvider.getInstance().getLastLocation();
        persistOrderId();

        Analytics.getInstance().trackOrderClosed();
        AppPreferences.clearOrderData();
        AppPreferences.clearRouteData();
        ClientDataLoader.getInstance().refreshClientData();
        AppServices.getInstance().setOnline(true);

        applyOrderAndLocation(currentOrder, location);

        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER)) {
            if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
                AppPreferences.getInstance().setSelectedCrew(null);
                clearPendingDialog();

                if (ButtonsState.getInstance().isActive()) {
                    ButtonsState.getInstance().setActive(false);
                    ButtonsState.getInstance().reset();
                }

                MainActivity.launchWithReset(this);
                finish();
            } else if (orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
                finish();
            }
        } else {
            finish();
        }

        isAutoSelecting = false;
    }

    @Override
    public void onMapLongPress(MotionEvent event) {
        // Opens road-event creation at the pressed point.
        if (GpsSettings.getInstance().isRoadEventsEnabled()) {
            OrderInfo orderInfo = mapView.getOrderInfoAt(event.getX(), event.getY());
            OrderDialogs orderDialogs = new OrderDialogs();
            orderDialogs.setListener(this);
            orderDialogs.setOrderInfo(orderInfo);
            orderDialogs.show(getSupportFragmentManager(), "ROAD_EVENT_CREATION_DIALOG_TAG", this);
        }
    }

    public void finishWithOrderClear() {
        clearPendingDialog();
        AppPreferences.getInstance().setSelectedCrew(null);

        if (ButtonsState.getInstance().isActive()) {
            ButtonsState.getInstance().setActive(false);
            ButtonsState.getInstance().reset();
        }

        MainActivity.launchWithReset(this);
        finish();
    }

    public void showCrewsAndDeparture() {
        // Markers for the crew and departure; sheet in selection.
        disposeOrderSubscription();

        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOrderPanelOpen()) {
                mapView.setMarkersDisplayingType(MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS);

                mapTouchLayer.setMapUserInteractionEnabled(true);
                mapTouchLayer.setLongPressable(GpsSettings.getInstance().isRoadEventsEnabled());

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS;
            }
        }

        if (orderContentView != null) {
            orderContentView.refresh();

            if (orderContentView.getAnimatingState() != ContainerState.SELECTION) {
                orderContentView.showSelection();
            }
        }
    }

    @Override
    public void openAddCard() {
        AddCardActivity.start(this);
    }

    @Override
    public void loadCrewList() {
        Disposable disposable = ClientInfoRepository.getInstance().fetchClientInfos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onCrewsLoaded(list),
                        LoggingProvider.getInstance()::logError);

        disposables.add(disposable);
    }

    public void moveToCurrentLocation() {
        if (mapView != null) {
            mapView.setCanGeocodeFromCurrentPosition(true);
        }
        requestCurrentLocation(this::updateMapLocation, true);
    }

    public void finishOrderWithConfirmation() {
        // Clears the order session and opens the finish screen.
        disposeOrderSubscription();

        if (orderContentView != null) {
            orderContentView.setOrderState(null);
        }

        clearPendingDialog();
        AppServices.getInstance().resetOrderSession();

        FinishOrderActivity.start(this);
        finish();
    }

    @Override
    public void loadRouteCalculation() {
        // Calculates the current order's cost.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if (currentOrder != null) {
            Disposable disposable = CostCalculator.getInstance().calculateCost(currentOrder.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            routeCalculationModel -> onPreliminaryCostReceived(routeCalculationModel),
                            error -> onPreliminaryInfoError(error));

            disposables.add(disposable);
        }
    }

    public void requestCrewsUpdate() {
        if (mapView != null) {
            mapView.setNeedToUpdateCrews(true);
        }
    }

    public void showDepartureWithCrews() {
        // Freezes the map on departure with crews, or defers the markers.
        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOrderPanelOpen()) {
                mapView.setMarkersDisplayingType(MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS);

                mapTouchLayer.setMapUserInteractionEnabled(false);
                mapTouchLayer.setLongPressable(false);

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS;
            }
        }
    }

    @Override
    public void onDataUnchanged() {
    }

    @Override
    public void onCrewListUnchanged() {
    }

    public void finishAfterRestore() {
        // Clears order data, saves the id and closes by mode.
        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        Location location = LocationProvider.getInstance().getLastLocation();

        AppPreferences.clearOrderData();
        AppPreferences.clearRouteData();
        persistOrderId();

        ClientDataLoader.getInstance().refreshClientData();
        applyOrderAndLocation(currentOrder, location);

        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER) && !orderMode.equals(OrderMode.CREATING_AUTO_SEARCH_ORDER)) {
            if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
                AppPreferences.getInstance().setSelectedCrew(null);

                if (ButtonsState.getInstance().isActive()) {
                    ButtonsState.getInstance().setActive(false);
                    ButtonsState.getInstance().reset();
                }

                MainActivity.launchWithReset(this);
                finish();
            }
        } else {
            finish();
        }
        clearPendingDialog();
        isAutoSelecting = false;
    }

    @Override
    public void setInputAdjustPan() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public void enableFooter() {
        footerButton.setEnabled(true);
    }

    @Override
    public void onUnfinishedOrderRestore() {
        resetBackgroundsWhite();
        animationHelper.moveTo(createTouchTarget(null), this::resetCrewInfoLayout);
    }

    @Override
    public void onAddFundsRequested() {
        FundsFillingActivity.start(this, this::loadCrewList);
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onAccept() {
        // Marks confirmed so the cost check passes, then makes the order again.
        AppPreferences.getInstance().setOrderConfirmed(true);

        if (crewState.equals(CrewAvailability.AUTO_SEARCH)) {
            createAutoSearchOrder();
        } else {
            createManualOrder();
        }
    }

    public void showOrderUpdating() {
        // Crew and departure markers; processing closes; sheet updating for an order with a crew.
        disposeOrderSubscription();

        if (mapView != null) {
            if (chatView.getDisplayState() == DisplayPanel.DisplayState.HIDDEN && !orderContentView.isOrderPanelOpen()) {
                mapTouchLayer.setMapUserInteractionEnabled(true);
                mapTouchLayer.setLongPressable(GpsSettings.getInstance().isRoadEventsEnabled());

                mapView.setMarkersDisplayingType(MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS);

                mapView.refresh();
            } else {
                markersDisplayType = MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS;
            }
        }

        if (secondaryPanel != null &&
                secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE && !AppPreferences.getInstance().isOrderProcessing()) {
            setOrderProcessing(false);
        }

        CurrentOrder currentOrder = AppPreferences.getInstance().getCurrentOrder();
        if ((currentOrder != null ? currentOrder.getCrewId() : null) != null) {
            if (orderContentView != null) {
                orderContentView.setOrderState(OrderState.UPDATING_CREATED_ORDER_STATE);
                orderContentView.refresh();
            }
        }
    }

    @Override
    public void onOrderStateUpdated() {
        // Subscribes to road events again.
        disposePendingSubscription();
        subscribeRoadEvents();
    }

    public void closeRestoredOrder() {
        // Restoring returns to the main screen; always finishes.
        clearPendingDialog();
        ClientDataLoader.getInstance().refreshClientData();

        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER) && orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            AppPreferences.getInstance().setSelectedCrew(null);

            if (ButtonsState.getInstance().isActive()) {
                ButtonsState.getInstance().setActive(false);
                ButtonsState.getInstance().reset();
            }

            MainActivity.launchWithReset(this);
        }

        finish();
    }

    public void finishAfterOrdersCheck() {
        // Example: one aborted order counts as 0, so a restored order returns to the main screen.
        int currentOrdersCount;
        List<CurrentOrder> currentOrderList = AppPreferences.getInstance().getCurrentOrders();
        if (currentOrderList != null) {
            currentOrdersCount = currentOrderList.size();
        } else {
            currentOrdersCount = 0;
        }

        if (currentOrderList != null && currentOrderList.size() == 1) {
            CurrentOrder currentOrder = currentOrderList.get(0);
            if (currentOrder != null && currentOrder.getState() != null &&
                    currentOrder.getState().equals("aborted")) {
                currentOrdersCount = 0;
            }
        }

        clearPendingDialog();

        boolean wasOnline = AppServices.getInstance().isOnline();

        ClientDataLoader.getInstance().refreshClientData();
        persistOrderId();

        if (orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            AppPreferences.getInstance().setSelectedCrew(null);

            if (ButtonsState.getInstance().isActive()) {
                ButtonsState.getInstance().setActive(false);
                ButtonsState.getInstance().reset();
            }

            if (currentOrdersCount > 0) {
                CurrentOrdersActivity.start(this, getLaunchMode());
            } else {
                MainActivity.launchWithReset(this);
            }
        }

        AppServices.getInstance().setOnline(wasOnline);

        // A restored order started the current orders above already.
        if (currentOrdersCount > 0 && !orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER)) {
            CurrentOrdersActivity.start(this, getLaunchMode());
        }

        finish();
    }

    @Override
    public void onExpandAnimationEnd() {
        // Finishes a pending expansion into editing or expanded view, fading panels in.
        if (isExpandPending) {
            isExpandPending = false;

            if (orderContentView != null) {
                orderContentView.setAnimatingContainerState(ContainerState.EXPANDED);
                LayoutUtils.setTopMargin(interceptLayout, calculateSheetOffset());

                if (!AppPreferences.getInstance().isEditingOrder() && isStateInList()) {
                    orderContentView.showOrderEditing();
                } else {
                    boolean isExpanded = animationHelper.getPosition() == BottomSheetController.Position.BOTTOM;
                    if (isExpanded) {
                        orderContentView.scrollToTop();
                    }
                    orderContentView.showExpanded(isExpanded);
                    reportOrderEditOpen();
                }
            }

            if (crewListView != null) {
                crewListView.setExpanded(false);
            }

            if (topPanel != null && topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                topPanel.animate().alpha(1.0f).setDuration(150L).start();
            } else if (secondaryPanel != null &&
                    secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE) {
                secondaryPanel.animate().alpha(1.0f).setDuration(150L).start();
            }

            if (overlayView != null) {
                overlayView.animate().alpha(1.0f).setDuration(150L).start();
            }
        }
        isFirstShow = false;
    }

    public void animateViewsVisibility(boolean visible)
    {
        // Scales the footer and orders buttons.
        if (footerButton.getVisibility() == View.VISIBLE)
        {
            animateScale(footerButton, visible);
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
        // Clears the map and order state; restoring returns to the main screen.
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        Location location = LocationProvider.getInstance().getLastLocation();
        clearMapState();
        disposeChatSubscription();
        updateChatVisibility();
        Analytics.getInstance().flush();
        AppPreferences.clearOrderState();
        AppPreferences.clearOrderAddresses();
        OrderStatusUpdater.getInstance().stop();
        applyOrderAndLocation(order, location);
        if (!orderMode.equals(OrderMode.CREATING_NEW_ORDER) && orderMode.equals(OrderMode.RESTORING_EXISTING_ORDER))
        {
            AppPreferences.getInstance().setRestoringOrder(null);
            if (ButtonsState.getInstance().isActive())
            {
                ButtonsState.getInstance().setActive(false);
                ButtonsState.getInstance().reset();
            }
            MainActivity.start(this);
        }
        finish();
        isLoading = false;
    }

    public void showOrderedCrewState()
    {
        // Shows the ordered crew with arrival markers, or defers them.
        updateChatVisibility();
        if (!isCrewListReady)
        {
            observeLayoutForPadding();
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
            if (isNoPanelVisible())
            {
                mapView.setBottomPadding(getBottomPaddingValue());
            }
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
        // Example: on a 2000-high screen, a sheet over 1500 opens at TOP.
        isContentShown = true;
        updateFooter();
        measureContainers();
        setupDragging();
        animationHelper.attachTo(interceptLayout);
        orderContentView.updateLayout();
        orderContentView.scrollToTop();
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
        // Clears the order and opens the finish screen.
        updateChatVisibility();
        if (orderContentView != null)
        {
            orderContentView.setOrderState(null);
        }
        clearMapState();
        AppServices.getInstance().clearOrder();
        FinishOrderActivity.start(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 422 is an address result; 421 reloads payment methods.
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
        // Back closes the top layer first; with no order it finishes.
        if (!isBackLocked)
        {
            if (topPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                navigateBack();
            }
            else if (secondaryPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                showCancelPanel(false);
            }
            else if (finishPanel.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                restoreMapState();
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
            else if (orderContentView.isAddressEditing())
            {
                if (order != null && order.getId() > 0)
                {
                    animateToStatus(createTouchTarget(null), null);
                }
                else
                {
                    collapseOrderPanel(null);
                }
            }
            else if (order != null)
            {
                backPressAction = () -> appPreferences.onBackFromOrder();
                super.onBackPressed();
            }
            else
            {
                AppPreferences.clearOrderState();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Builds everything once a mode exists; otherwise goes to the main screen.
        super.onCreate(savedInstanceState);
        setMenuScreen(MenuActivity.Screen.SELECT_CREW_ACTIVITY);
        prepareWindow();
        setContentLayout(R.layout.activity_select_crew);
        initViews();
        resolveOrderMode();
        setupBackground();
        subscribeToEvents();
        if (orderMode == null)
        {
            setupWithoutOrderMode();
            openMainScreen();
            return;
        }
        initMapView();
        setupOrderContentView();
        // The order's mode places its views once the panels, the chat and the finish panel that
        // its states reach exist.
        initPanels();
        initChatView();
        createCrewListView();
        attachOrderViewForMode();
        attachNewOrderView();
        initTabs();
        initFooter();
        handleDeepLinkIntent(getIntent());
        initPin();
        initTouchLayer();
        initKeyboardHandling();
        subscribeToOrderUpdates();
        subscribeCrewUpdates();
        subscribeToChat();
        initOrderScreen();
        createMapOverlay();
        applyStartMode(AppPreferences.getInstance().getStartMode());
    }

    @Override
    protected void onDestroy()
    {
        // Clears subscriptions and releases views.
        disposables.clear();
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
        if (finishPanel != null)
        {
            finishPanel = null;
        }
        Glide.get(this).clearMemory();
        stopConnectionMonitoring();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        Glide.get(this).clearMemory();
        System.gc();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A recreate may be needed; the deep link and counter refresh.
        super.onNewIntent(intent);
        if (AppPreferences.getInstance().isRecreateRequired())
        {
            recreate();
        }
        handleDeepLinkIntent(getIntent());
        handleNewIntent();
    }

    @Override
    protected void onPause()
    {
        // Stops timers and keeps the delayed check.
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
        // Restarts the poll when stopped and runs a held check.
        super.onResume();
        if (needsReload())
        {
            loadPreliminaryInfo();
        }
        if (orderMode != null)
        {
            startOrderUpdates();
            startConnectionMonitoring();
            showNetworkState();
        }
        isPaused = false;
        registerReceivers();
        startChatUpdates();
        if (hasPendingAction())
        {
            runPendingAction();
        }
    }

    @Override
    protected void onStart()
    {
        // Starts location tracking and map updates.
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
        // Stops map updates and saves the camera.
        if (mapView != null)
        {
            mapView.stopUpdates();
            mapView.saveCameraPosition();
        }
        super.onStop();
    }

    @Override
    public void onMapTouch(MotionEvent event)
    {
        // A press cancels the check and starts pin geocoding; a release refreshes the pin.
        mapContainer.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            isMapTouchInProgress = true;
            if (finishPanel != null && chatView.getDisplayState() == DisplayPanel.DisplayState.VISIBLE)
            {
                finishPanel.setFinishButtonEnabled(false);
            }
            if (delayedCheckDisposable != null && !delayedCheckDisposable.isDisposed())
            {
                delayedCheckDisposable.dispose();
            }
            mapView.setUserInteracted(true);
            if (orderContentView != null && orderContentView.isAddressEditing())
            {
                if (mapView != null)
                {
                    mapView.setCanGeocodeFromMapPosition(true);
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
            isMapTouchInProgress = false;
            onMapTouchReleased();
        }
    }

    public void animateScale(View view, boolean visible)
    {
        // 250 ms scale, 1 or 0.
        float scale = visible ? 1.0f: 0.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(250);
    }

    public void setDepartureMode()
    {
        isBackPressEnabled = false;
        updateChatVisibility();
        if (mapView != null)
        {
            // Same deferral rule as in showOrderedCrewAvailability. Departure mode also turns off map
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
        // The acceleration panel closes: the order's sheet takes its place again, and Back no longer stops at it.
        replaceContainerView(interceptLayout, orderContentView);
        topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        runOrderAnimation(createTouchTarget(null), () -> SelectCrewActivity.this.resetViewsState());
    }

    public void showAvailableCrews()
    {
        if (crewState.equals(CrewAvailability.CREW_UNAVAILABLE))
        {
            if (orderContentView != null)
            {
                orderContentView.setOrderState(OrderState.SELECTING_AVAILABLE_CREW);
                orderContentView.showSelection();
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
                        placeView(R.id.select_crew_activity_bottom_container, crewListView);
                    }
                    final List<Crew> crews = CrewManager.getInstance().getCrews();
                    if (crews == null || crews.isEmpty())
                    {
                        animateToSelection(createTouchTarget(null), null);
                    }
                    else if (!CrewManager.getInstance().isSearchActive())
                    {
                        animateExpandOrder(createTouchTarget(null), () -> SelectCrewActivity.this.expandOrderPanel());
                    }
                    else
                    {
                        animateToSelection(createTouchTarget(null), () -> SelectCrewActivity.this.showTextInfo());
                    }
                }
                orderContentView.refresh();
            }
            if (mapView != null)
            {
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
        // Puts bottomContainer back and hides the chat.
        if (!orderContentView.isLocked())
        {
            if (overlayView != null)
            {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
        if (bottomContainer != null)
        {
            bottomContainer.setLayoutParams(savedLayoutParams);
            bottomContainer.requestLayout();
        }
        if (chatView != null) 
        {
            chatView.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        runOrderAnimation(createTouchTarget(null), () -> SelectCrewActivity.this.resetViewsState());
        if (AppPreferences.getInstance().hasCrewSelected())
        {
            updateChatIcon(true);
            updateMessageCount(true);
        }
    }

    @Override
    public void onCancelPanelClosed()
    {
        animateCancelCollapse(createTouchTarget(null), null);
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

    public void applyCancelState(CrewAvailability availability)
    {
        // Opens the cancel panel when selection is allowed.
        if (secondaryPanel != null)
        {
            if (AppPreferences.getInstance().isCrewSelectionAllowed())
            {
                secondaryPanel.setCancelState(availability);
                mapHeight = bottomContainer.getHeight();
                orderContentHeight = interceptLayout.getHeight();
                animateCancelExpand(createTouchTarget(null), () -> SelectCrewActivity.this.collapseOrderPanel());
            }
        }
    }

    @Override
    public void onCrewInfoUpdated()
    {
        // Updates the chat's crew and opens it.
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
        // Valid coordinates always become the client location.
        if (orderInfo != null && orderInfo.isValid())
        {
            Location clientLocation = new Location("");
            clientLocation.setLatitude(orderInfo.getLatitude());
            clientLocation.setLongitude(orderInfo.getLongitude());
            AppPreferences.getInstance().setClientLocation(clientLocation);
            if (finishPanel != null)
            {
                if (!isMapTouchInProgress)
                {
                    finishPanel.setLocation(clientLocation);
                    finishPanel.setFinishButtonEnabled(true);
                }
            }
        }
    }

    @Override
    public void onOrderWorkCopyLoaded(OrderWorkCopy orderWorkCopy)
    {
        // Restores an active order's work copy.
        AppPreferences appPreferences = AppPreferences.getInstance();
        if (appPreferences.isOrderActive())
        {
            if (orderContentView != null)
            {
                orderContentView.setLoading(true);
            }
            Disposable disposable = appPreferences.restoreOrder(orderWorkCopy)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> SelectCrewActivity.this.onPreliminaryInfoLoaded(info), e -> SelectCrewActivity.this.onPreliminaryInfoError(e));
            disposables.add(disposable);
        }
    }

    @Override
    protected void onConnectionLost()
    {
        // Marks the chat offline and stops the poll.
        if (null != chatView)
        {
            chatView.setInternetAvailable(false);
        }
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
    protected void onConnectionRestored()
    {
        // Restarts the poll two seconds later.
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
        // Saves the markers and starts picking with the pin.
        if (mapView != null)
        {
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
            VisibilityUtils.setVisible(pinView, true);
        }
        animationHelper.moveTo(createTouchTarget(null), createRunnableCallback(callback));
    }

    @Override
    public void onOrderUpdated()
    {
        // Handler of CREW_AVAILABLE: places the controls when free.
        if (orderControlView != null && secondaryPanel.getDisplayState() != DisplayPanel.DisplayState.VISIBLE && chatView.getDisplayState() != DisplayPanel.DisplayState.VISIBLE)
        {
            if (!crewMapAnimating)
            {
                placeView(R.id.select_crew_activity_bottom_container, orderControlView);
            }
        }
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if ((order != null ? order.getId() : null) != null)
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

    @Override
    public void onOrderSubmitRequested()
    {
        // Restores the order, confirms Google Pay, then onOrderRestored.
        orderState = getOrderState();
        Disposable disposable = AppPreferences.getInstance().getOrderRestoreObservable()
                .subscribeOn(Schedulers.io())
                .andThen(Completable.defer(() -> SelectCrewActivity.this.confirmGpayPayment()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> SelectCrewActivity.this.onOrderRestored(), e -> SelectCrewActivity.this.onFinishOrderError(e));

        disposables.add(disposable);
    }

    @Override
    public void onOrderControlAction(OrderControlView.OrderControlAction action, OrderControlView.OrderControlErrorCallback button)
    {
        // Sends the order action, confirms Google Pay, then finishOrderControl.
        orderState = getOrderState();
        Disposable disposable = AppPreferences.getInstance().getOrderObservable()
                .subscribeOn(Schedulers.io())
                .andThen(Completable.defer(() -> SelectCrewActivity.this.confirmGpayPayment()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> SelectCrewActivity.this.finishOrderControl(action), e -> SelectCrewActivity.this.onOrderControlError(button, e));

        disposables.add(disposable);
    }

    @Override
    public boolean handleError(Throwable error)
    {
        return super.handleError(error);
    }

    // region Order and screen helpers

    /** The user picked another of their orders: the screen follows it from now. */
    @Override
    public void onOrderSelected(long orderId) {
        disposeChatSubscription();
        AppPreferences.getInstance().setOrderId(orderId);
        loadPreliminaryInfo();
    }

    /** The polling of the followed order: its state is loaded at once and then every few seconds. */
    private Flowable<Long> buildOrderTimer() {
        // Example: 5 seconds gives ticks at 0, 5 and 10.
        return Flowable.interval(0L,
                getResources().getInteger(R.integer.order_poll_seconds), TimeUnit.SECONDS);
    }

    private SingleSource<OrderPreliminaryInfo> createPaymentStep() {
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences.createPaymentSource(preferences.getPaymentKey());
    }

    /** Another order of the user's was loaded again: its price follows its work copy. */
    private SingleSource<OrderPreliminaryInfo> loadOrderSingle(AppPreferences preferences, Long id) {
        return preferences.loadOrder(id).flatMap(loaded -> preferences.restoreOrder(preferences.getWorkCopy()));
    }

    /** The road events could not be loaded: the map goes on with those it has. */
    private Publisher<List<RoadEvent>> recoverFromError(Throwable error) {
        LoggingProvider.getInstance().logError(error);
        return Flowable.just(GpsSettings.getInstance().getRoadEvents());
    }



    /**
     * Query sent: the chat reloads.
     */
    private void onPaymentResult(Boolean sent) {
        if (chatView != null) {
            chatView.reloadMessages();
        }
    }

    private boolean isCrewsAvailable() {
        return isCrewsAvailable;
    }

    private boolean isCrewListReady() {
        return isCrewListReady;
    }

    private boolean isBackPressEnabled() {
        return isBackEnabled;
    }

    private boolean hasInviteSettings() {
        return FamilyInviteSettings.getInstance().isEnabled();
    }

    /** The user may top the balance up when the account is paid in advance. */
    private boolean canRefillFunds() {
        ClientInfo client = ClientInfoRepository.getInstance().getSelectedClient();
        return client != null && client.isPrepaid();
    }

    /**
     * Stops updates and returns to the main screen.
     */
    private void onInsufficientFundsConfirmed() {
        stopOrderUpdates();
        MainActivity.launchWithReset(this);
        finish();
    }


    /** A crew that the state had found is kept for a refused or confirming order. */
    private boolean isCrewAvailableState() {
        return AppPreferences.getInstance().getSelectedCrew() != null;
    }

    /** The order can be cancelled while the trip has not begun. */
    private boolean isOrderCancelable() {
        return !AppPreferences.getInstance().isOrderLocked();
    }

    private String formatCost(double cost) {
        return AppServices.getInstance().formatCost(cost);
    }

    /** The price of the order, counted by the server, goes on the footer. */
    private void showPreliminaryCost(Double cost) {
        if (cost != null && cost > 0) {
            showPriceWithSubtitle(cost, getString(R.string.fragment_referral_code_checked_button), "");
        }
    }

    /** The number of crews that see the order while none has taken it. */
    private void showCrewCount(int crewCount) {
        // Shows the count only above zero for an unassigned order.
        if (orderContentView != null && crewCount > 0 && isOrderUnassigned()) {
            orderContentView.setInfoText(getResources().getQuantityString(R.plurals.crews_see_order, crewCount, crewCount));
        }
    }

    private void showCrewInfo() {
        if (orderContentView != null) {
            orderContentView.showOrderedCrew();
        }
    }

    /** The list of crews shows while the crews can be chosen. */
    private boolean shouldShowCrewList() {
        return orderMode == OrderMode.CREATING_NEW_ORDER && AppPreferences.getInstance().getCurrentOrder() == null;
    }

    private String getErrorMessage() {
        return getString(crewState == CrewAvailability.IN_QUEUE ? R.string.order_in_queue_snackbar_msg
                : R.string.order_state_changed_msg);
    }

    // endregion

    // region Starting and stopping

    private void setupBackground() {
        initAnimators();
        resetBackgroundsWhite();
    }

    /** The user's current orders are loaded for the orders button. */
    private void subscribeToEvents() {
        subscribeToUpdates();
    }

    private void setupWithoutOrderMode() {
        hideFooterViews();
        hideOrderSheet();
    }

    private void openMainScreen() {
        MainActivity.start(this);
        finish();
    }

    private void initPanels() {
        initAccelerationView();
        createAddressSearchView();
    }

    /**
     * Only NEAREST; its tag goes to the map.
     */
    private void initTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.crew_tab_nearest).setTag(CrewTab.NEAREST));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedTab((CrewTab) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initFooter() {
        initOrdersButton();
        initCurrentLocationButton();
        updateRequirementsBadge();
    }


    private void handleNewIntent() {
        refreshOrdersCount();
    }

    private void initPin() {
        hidePinView();
    }

    private void initTouchLayer() {
        setupMainTouchListener();
        setupInterceptTouchListener();
        setupSecondaryTouchListener();
    }

    private void initKeyboardHandling() {
        setSoftInputModeResize();
        updateScreenHeight();
    }

    private void subscribeToChat() {
        updateChatView();
    }

    /** The chat follows the order the screen shows. */
    private void updateChatView() {
        if (chatView != null && AppPreferences.getInstance().hasOrder()) {
            chatView.setCreatedOrder(AppPreferences.getInstance().getCurrentOrder());
        }
    }

    /** The sheet opens as the crews allow: with crews to choose, over the map; else low. */
    private void applyStartMode(int startMode) {
        // The start mode is not read.
        updateCrewStatus();
    }

    /** The followed order is polled again when its polling stopped (the screen was away). */
    private boolean needsReload() {
        return activeOrderTracker == null && AppPreferences.getInstance().hasOrder();
    }

    private void startOrderUpdates() {
        refreshOrdersCount();
    }

    private void registerReceivers() {
        syncAppSettings();
    }

    private void unregisterReceivers() {
        cancelDelayedTask();
    }

    private void startChatUpdates() {
        updateChatView();
        updateMessageCount(false);
    }

    private void stopChatUpdates() {
        disposeTimerSubscription();
    }

    private void startLocationTracking() {
        requestCurrentLocation(location -> AppPreferences.getInstance().setLocation(location), true);
    }

    /** The delayed order check waits while the screen is away, and runs when it is back. */
    private void saveState() {
        if (delayHandler != null && pendingAction != null) {
            delayHandler.removeCallbacks(pendingAction);
            delayHandler = null;
        }
    }

    /**
     * True only after saveState dropped the handler.
     */
    private boolean hasPendingAction() {
        return delayHandler == null && pendingAction != null;
    }

    /**
     * Clears the action before running it, so it runs once.
     */
    private void runPendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        action.run();
    }

    private void stopTimers() {
        disposeTimerSubscription();
        disposeChatSubscription();
    }

    private void stopSyncTimer() {
        disposeTimerSubscription();
    }

    private void releaseHandlers() {
        cancelDelayedTask();
        cancelPendingAction();
    }

    private void unsubscribeAll() {
        dialogSubscriptions.dispose();
        disposeChatSubscription();
        disposeTimerSubscription();
        disposePendingSubscription();
    }

    /** The count on the orders button: the user's other orders. */
    private void refreshOrdersCount() {
        updateFooterCount(AppPreferences.getInstance().getOrderCount());
    }

    private void onDelayedCheck() {
        loadPreliminaryInfo();
    }

    private void onDelayedRefresh() {
        updateOrderContent();
        refreshMapSafely();
    }

    // endregion

    // region Making the order

    private void prepareNewOrder() {
        // A new order starts new: an order followed before, such as one cancelled, is not shown in its place.
        AppPreferences.clearOrderState();
        // Turns the crew-type buttons on and records the start time.
        ButtonsState.getInstance().setActive(true);
        AppPreferences.getInstance().setOrderConfirmed(false);
        recordStartTimeIfUnset();
    }

    private void prepareRestoredOrder() {
        ButtonsState.getInstance().setActive(true);
        restoreOrderId();
    }


    /** Making the order stopped: the footer makes it again. */
    private void resetOrderCreation() {
        processing = false;
        isLoading = false;
        enableFooter();
    }

    private void hideLoading() {
        isLoading = false;
        if (orderContentView != null) {
            orderContentView.setLoading(false);
        }
    }

    private void resetCrewSearch() {
        CrewManager.getInstance().setAutoSearch(true);
        if (orderContentView != null) {
            orderContentView.refresh();
        }
    }

    // endregion

    // region The order's states




    private void onCrewStateChanged() {
        vibrate();
        updateOrderContent();
    }

    private void onOrderAccepted() {
        Analytics.getInstance().logEvent("on_order_accepted", new Bundle());
    }

    private void updateOrderInfo() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null && orderContentView != null) {
            String familyMemberInfo = getFamilyMemberInfo();
            if (!familyMemberInfo.isEmpty()) {
                orderContentView.setInfoText(familyMemberInfo);
            }
            orderContentView.refresh();
        }
    }

    private void onStatusAnimationFinished() {
        refreshMapSafely();
    }

    private void onStatusAnimationStart() {
        showMainPanels();
    }

    private void onAutoSelectionFinished() {
        Analytics.getInstance().trackCrewSelection();
    }

    /** A restored order is shown as it is now: its state is handled afresh. */
    private void resetOrderUi() {
        AppPreferences.getInstance().resetRestoredOrder();
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null) {
            onOrderStateChanged(order);
        }
        loadPreliminaryInfo();
    }

    private void resetRestoredOrder() {
        AppPreferences.getInstance().resetRestoredOrder();
    }

    private void resetPanelState() {
        if (topPanel != null) {
            topPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
        if (secondaryPanel != null) {
            secondaryPanel.setDisplayState(DisplayPanel.DisplayState.HIDDEN);
        }
    }


    /** The state of the order is applied to the views once it is loaded again. */
    private void onOrderReloaded() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        if (order != null) {
            onOrderStateChanged(order);
        }
    }

    private void attachOrderPanel() {
        replaceContainerView(interceptLayout, orderContentView);
        placeView(R.id.select_crew_activity_bottom_container, orderControlView);
    }

    private void applyLastOrderInfo() {
        CurrentOrder order = AppPreferences.getInstance().getCurrentOrder();
        applyOrderAndLocation(order, LocationProvider.getInstance().getLastLocation());
    }

    private void clearOrder() {
        AppPreferences.clearOrderState();
        AppServices.getInstance().clearOrder();
    }

    // endregion

    // region Cancelling

    /** The cancel panel asks first (compact screens); other screens ask with the penalty dialog. */
    private void showCompactCrewStatus(CrewAvailability cancelState) {
        applyCancelState(cancelState);
    }

    private void onAutoSearchCanceled() {
        changeOrderState(CrewAvailability.AUTO_SEARCH_CANCELED);
    }

    private void onAvailabilityCheckCanceled() {
        changeOrderState(CrewAvailability.CHECKING_CREW_AVAILABILITY_CANCELED);
    }

    private void onOrderCanceled() {
        changeOrderState(CrewAvailability.ORDER_CANCELED);
    }

    /** The cancel panel is up: it takes the place of the order sheet. */
    private void finishCancelExpand() {
        replaceContainerView(interceptLayout, secondaryPanel);
    }

    private void showCancelPanel(boolean visible) {
        if (visible) {
            applyCancelState(getCancelState());
        } else {
            animateCancelCollapse(createTouchTarget(null), null);
        }
    }

    /** The cancel panel closes; the cancellation it holds, if any, runs. */
    private void animateCancelCollapse(TouchTarget touchTarget, AnimationCallbacks.AnimationCallback callback) {
        Queue<AnimationStep> panelQueue = animatorController.buildQueue(touchTarget, false, null);
        Queue<AnimationStep> collapseQueue = animatorController.buildAnimationQueue(touchTarget,
                ComplexAnimatorController.Animation.ACCELERATE_COLLAPSE, this::showMainPanels, null);
        animationQueueRunner.run(collapseQueue, panelQueue, () -> {
            finishPanelTransition(true);
            if (callback != null) {
                callback.onEnd();
            }
        });
    }

    // endregion

    // region Panels and the sheet

    /** The panel takes the place of the sheet's content. */
    private void animateExpand(ViewGroup container, View panel) {
        replaceContainerView(container, panel);
        panel.setVisibility(View.VISIBLE);
        panel.setAlpha(1f);
    }

    private void onPanelRestored() {
        showSecondaryPanel();
    }

    private void applyOrderProcessing(boolean processing) {
        this.processing = processing;
        hideAndNotify(null);
    }

    private void prepareChatExpand() {
        prepareChatContainer();
    }


    private void hideOverlayAndRun(Runnable runnable) {
        hideOverlay();
        if (runnable != null) {
            runnable.run();
        }
    }

    private void hideOverlayAndPost(Runnable action) {
        hideOverlay();
        if (action != null) {
            new Handler().post(action);
        }
    }



    /** The changes of the order were not saved: the work copy is the order again. */
    private void finishOrderEditing() {
        AppPreferences.getInstance().resetOrderWorkCopy();
        updateOrderUi();
    }

    private void onOrderChangesDiscarded() {
        finishOrderEditing();
        updateOrderContent();
    }

    /** The saved order is shown: map, pin and sheet follow it again. */
    private void updateOrderUi() {
        hidePinView();
        if (mapView != null) {
            mapView.setMarkersDisplayingType(MarkersType.ORDERED_CREW_AND_DEPARTURE_ADDRESS);
            mapView.setAddressTypeToSelectByMoving(null);
            mapView.refresh();
        }
        updateOrderContent();
    }

    private void refreshOrderInfo() {
        updateOrderInfo();
        refreshMapSafely();
    }


    private void updateMarkers() {
        refreshMapSafely();
    }

    private void clearMapSelection() {
        AppPreferences.getInstance().clearSelection();
        refreshMapSafely();
    }

    private void clearMapState() {
        if (mapView != null) {
            mapView.clearOrderRoutes();
            mapView.resetMapObjects();
        }
    }

    private void updateFooter() {
        updateFooterCount(AppPreferences.getInstance().getOrderCount());
    }

    private void measureContainers() {
        mapHeight = bottomContainer.getHeight();
        orderContentHeight = interceptLayout.getHeight();
    }

    /** The sheet is dragged from its handle above the content. */
    private void setupDragging() {
        draggableContainer.setClickable(true);
    }

    /** A drag of the sheet started: on release it expands when dragged up. */
    private void onBottomSheetDragStarted(OrderContentView contentView) {
        isExpandPending = true;
    }

    private boolean isSheetSettled() {
        return !isSheetAnimating() || orderContentView.getAnimatingState() != ContainerState.COLLAPSED;
    }

    /** The user lifted the finger off the map: the picked point is looked up. */
    private void onMapTouchReleased() {
        if (orderContentView != null && orderContentView.isAddressEditing() && pinView != null) {
            pinView.refresh();
        }
    }

    /** An address picked on its own screen goes to the order being changed. */
    private void handleAddressResult(Intent data) {
        if (orderContentView != null) {
            orderContentView.refresh();
        }
        submitOrderUpdate();
    }

    private void logNewOrderCall() {
        Analytics.getInstance().logEvent("on_new_order_call", new Bundle());
    }

    // endregion

    /**
     * A message about the order with two answers. Going on is offered only when canConfirm; the dialog may be
     * closed without an answer only when cancelable.
     */
    private void showConfirmationDialog(String message, boolean canConfirm, boolean cancelable,
                                        ConfirmationDialog.Listener listener) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setMessage(message);
        dialog.setConfirmEnabled(canConfirm);
        dialog.setListener(listener);
        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), "CONFIRMATION_DIALOG_TAG");
    }

    private void hidePlaceholder() {
        if (orderContentView != null) {
            orderContentView.hidePlaceholder();
        }
    }
}
