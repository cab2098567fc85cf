/*
 * Renders the current order, or the order being prepared, from AppPreferences and drives the
 * screen's footer button through OrderContentListener. Almost every state change ends in refresh,
 * which rereads the current order, the selected crew and the address list on each call and
 * recomputes texts, visibilities and the footer offer, so callers set fields such as orderState,
 * placeholderType or textInfoVisible first and refresh after. Destination editing runs from the
 * edit button through startDestinationEditing, which marks the work copy as changed and asks the
 * listener for a pick on the map, to closeEditing or cancelEditing, which end it and hand the
 * footer back. The container state only records which state the sheet is in; the animation queries
 * all answer false.
 */
package ru.zenrenix.taxophone.view.view.select_crew;

import addresses.Address;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import crew.Crew;

import java.util.ArrayList;
import java.util.List;

import models.CrewTab;

import orders.CurrentOrder;
import orders.OrderWorkCopy;

import preferences.AppPreferences;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;
import ru.zenrenix.taxophone.provider.payment_provider.models.PaymentPrice;

import buttons.ButtonsState;

import services.AppServices;

import states.AddressType;
import states.ContainerState;
import states.OrderState;

/**
 * The order sheet: the order's state and the crew's progress, its addresses, the crew chosen or assigned, and
 * the action the footer button offers (make the order, with its price, or save a changed destination). The
 * destination of a taken order can be changed by picking it on the map.
 */
public class OrderContentView extends FrameLayout {

    /** What the sheet shows while no crew has the order: the order's state, a pre-order, or the search. */
    public enum PlaceHoldersType {
        ORDER_STATE,
        PRE_ORDER,
        AUTO_SEARCH
    }

    /** What the sheet asks of its screen. */
    public interface OrderContentListener {
        void onOrderContentReady();

        void onOrderContentHidden();

        void onOrderUpdated();

        void startAddressSelection(AddressType addressType, OrderWorkCopy workCopy, Runnable callback);

        void setTabsVisible(boolean visible);

        void setMainContainerDraggingState(boolean draggable);

        void setSoftInputModeResize();

        void onOrderWorkCopyLoaded(OrderWorkCopy workCopy);

        /**
         * Called from offerFooter and the editing path. The third argument is true only from the
         * editing path (the selection callback, or closeEditing after done was set), and the
         * fourth is passed as false by every call in this class.
         */
        void setFooterButton(boolean enabled, Runnable listener, boolean needCrews, boolean allowAutoSearch);

        /**
         * Receives null as the price when no preliminary info is loaded, with the label string as
         * the second argument.
         */
        void showPrice(PaymentPrice paymentPrice, String defaultPrice);

        void setInterceptableState(boolean disabled, boolean acceptTouches);

        void setInputAdjustPan();

        void onExpandAnimationEnd();

        void onKeyboardHidden();

        void openAddCard();

        void onAddFundsRequested();

        void onUnfinishedOrderRestore();

        void onDataUnchanged();

        void loadRouteCalculation();

        void submitOrderUpdate();

        void collapseOrderSheet();

        void setDividerVisible(boolean visible);

        void setSelectedTab(CrewTab tab);

        void transitionToMap(Runnable onComplete);

        void setTransparentBackgrounds();

        boolean isCancelableState();

        boolean isInteractionLocked();

        void scheduleDelayedUpdate();

        void setCrewSelectable(boolean selectable);

        void disableFooter();

        void handleBackPressed();

        void dismissAllDialogs();

        void onEmptyCallback();

        void onEmptyUpdate();

        void createAutoSearchOrder();

        void createManualOrder();
    }

    private final TextView statusView;
    private final TextView placeholderView;
    private final ProgressBar searchProgress;
    private final TextView textInfoView;
    private final TextView addressesView;
    private final TextView crewView;
    private final TextView costView;
    private final TextView noticeView;
    private final View detailsView;
    private final View editButton;
    private final View addCardButton;
    private OrderContentListener listener;
    private OrderState orderState;
    /**
     * Starts COLLAPSED and init resets it to that; MAXIMIZED is the only state that hides the
     * details block.
     */
    private ContainerState animatingState = ContainerState.COLLAPSED;
    /**
     * With the default AUTO_SEARCH the placeholder shows the searching text.
     */
    private PlaceHoldersType placeholderType = PlaceHoldersType.AUTO_SEARCH;
    /**
     * Held while an edit runs; taken from AppPreferences when editing starts or restoreOrder is
     * called, and cleared by resetContent and clearOrderData.
     */
    private OrderWorkCopy workCopy;
    /**
     * Three-valued: null means the footer state is unknown, so the next refresh that can't order
     * sends a hide; true or false record the last offer, so a hide is not sent again while the
     * footer is already hidden.
     */
    private Boolean footerShown;
    /**
     * True between startDestinationEditing and closeEditing; while set, refresh lists the work
     * copy's addresses, hides the edit and add-card buttons and leaves the footer to the editing
     * path.
     */
    private boolean editing;
    private boolean loading;
    private boolean orderUpdatedNow;
    /**
     * Passed on by closeEditing as the third footer argument; cancelEditing clears it first.
     */
    private boolean doneButtonClicked;
    private boolean textInfoVisible;
    private boolean listItemSelected;
    /**
     * Result of the last refresh; hidePlaceholder can also clear it.
     */
    private boolean placeholderShown;
    private int screenHeight;

    public OrderContentView(Context context) {
        super(context);
        inflate(context, R.layout.view_order_content, this);
        statusView = findViewById(R.id.order_content_status);
        placeholderView = findViewById(R.id.order_content_placeholder);
        searchProgress = findViewById(R.id.order_content_progress);
        textInfoView = findViewById(R.id.order_content_info);
        addressesView = findViewById(R.id.order_content_addresses);
        crewView = findViewById(R.id.order_content_crew);
        costView = findViewById(R.id.order_content_cost);
        noticeView = findViewById(R.id.order_content_notice);
        detailsView = findViewById(R.id.order_content_details);
        editButton = findViewById(R.id.order_content_edit);
        addCardButton = findViewById(R.id.order_content_add_card);
        editButton.setOnClickListener(v -> startDestinationEditing());
        addCardButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.openAddCard();
            }
        });
        // A tap on the status reaches the listener only while the sheet is collapsed.
        statusView.setOnClickListener(v -> {
            if (listener != null && animatingState == ContainerState.COLLAPSED) {
                listener.onExpandAnimationEnd();
            }
        });
    }

    public void setListener(OrderContentListener listener) {
        this.listener = listener;
    }

    /**
     * Clears orderState and footerShown to null, so the refresh that follows sends a footer hide
     * unless an order can be made.
     */
    public void init() {
        orderState = null;
        animatingState = ContainerState.COLLAPSED;
        footerShown = null;
        refresh();
    }

    /**
     * Refreshes first so the listener is told the content is ready only after the views are
     * filled.
     */
    public void applyState() {
        refresh();
        if (listener != null) {
            listener.onOrderContentReady();
        }
    }

    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
    }

    public void setPlaceholderType(PlaceHoldersType placeholderType) {
        this.placeholderType = placeholderType;
    }

    /** Fills the sheet from the order and offers the footer action that fits it. */
    public void refresh() {
        AppPreferences preferences = AppPreferences.getInstance();
        CurrentOrder current = preferences.getCurrentOrder();
        // With an order only its own crew is shown; without one, the crew picked in the selection
        // list.
        Crew crew = current != null ? current.getCrew() : preferences.getSelectedCrew();
        statusView.setText(statusText(current));
        // Without an order the flag follows auto search; with one it is set while no crew holds an
        // order that isn't finished. The two views below show only when an order exists, e.g. auto
        // search with no order sets the flag but keeps the placeholder hidden.
        placeholderShown = current == null ? orderState == OrderState.ORDER_AUTO_SEARCH
                : crew == null && !current.isFinished();
        // The PRE_ORDER text comes first; the ORDER_STATE text needs an order with state details;
        // every other case gets the searching text.
        placeholderView.setText(placeholderType == PlaceHoldersType.PRE_ORDER ? R.string.order_content_pre_order
                : placeholderType == PlaceHoldersType.ORDER_STATE && current != null && current.getStateDetails() != null
                ? R.string.order_content_state_details : R.string.order_content_searching);
        placeholderView.setVisibility(placeholderShown && current != null ? View.VISIBLE : View.GONE);
        searchProgress.setVisibility(placeholderShown && current != null ? View.VISIBLE : View.GONE);
        addressesView.setText(addressesText(current));
        crewView.setText(crew != null ? getContext().getString(R.string.order_content_crew, crew.getName(), crew.getDriver()) : null);
        crewView.setVisibility(crew != null ? View.VISIBLE : View.GONE);
        // Cost shows only when positive and is cut to whole units, e.g. 349.9 shows as 349; zero
        // cost or no order clears the text.
        costView.setText(current != null && current.getCost() > 0
                ? getContext().getString(R.string.order_content_cost, String.valueOf((int) current.getCost())) : null);
        // The edit button needs an order in one of CurrentOrder's active states and no edit
        // already open.
        editButton.setVisibility(current != null && CurrentOrder.getActiveStates().contains(current.getState()) && !editing
                ? View.VISIBLE : View.GONE);
        // Add-card is offered only before an order exists, outside editing, and while no card is
        // bound.
        addCardButton.setVisibility(current == null && !editing && !AppServices.getInstance().isCardBound()
                ? View.VISIBLE : View.GONE);
        detailsView.setVisibility(animatingState == ContainerState.MAXIMIZED ? View.GONE : View.VISIBLE);
        textInfoView.setVisibility(textInfoVisible ? View.VISIBLE : View.GONE);
        // The footer is decided last, after the views have been filled.
        offerFooter(current);
    }

    private String statusText(CurrentOrder current) {
        if (current == null) {
            // Without an order the status reads choose-crew only while selecting a crew, and ready
            // otherwise.
            return getContext().getString(orderState == OrderState.SELECTING_AVAILABLE_CREW
                    ? R.string.order_content_choose_crew : R.string.order_content_ready);
        }
        String state = current.getState();
        int text;
        // Maps raw order states to texts, with several states sharing one text; any other state,
        // including null, falls through to the searching text.
        if ("crew_assigned".equals(state) || "moving_to_source_address".equals(state)) {
            text = R.string.order_state_crew_assigned;
        } else if ("crew_at_place".equals(state)) {
            text = R.string.order_state_crew_at_place;
        } else if ("client_inside".equals(state)) {
            text = R.string.order_state_on_the_way;
        } else if ("finished".equals(state) || "calc_completed".equals(state) || "pay_type_defined".equals(state)) {
            text = R.string.order_state_finished;
        } else if ("aborted".equals(state)) {
            text = R.string.order_state_aborted;
        } else if ("in_queue".equals(state)) {
            text = R.string.order_state_in_queue;
        } else {
            text = R.string.order_state_searching;
        }
        return getContext().getString(text);
    }

    private String addressesText(CurrentOrder current) {
        List<Address> addresses = new ArrayList<>();
        // Sources in turn: the work copy while editing, then the current order's addresses, then
        // the addresses prepared for a new order; when none apply the text is empty.
        if (editing && workCopy != null) {
            addresses.addAll(workCopy.getAddresses());
        } else if (current != null && current.getAddresses() != null) {
            addresses.addAll(current.getAddresses());
        } else if (AppPreferences.getInstance().getAddressList() != null) {
            addresses.addAll(AppPreferences.getInstance().getAddressList());
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < addresses.size(); i++) {
            // Points are lettered from A, one per line, e.g. three addresses give "A: first", "B:
            // second", "C: third" on separate lines.
            text.append(i == 0 ? "" : "\n").append((char) ('A' + i)).append(": ").append(addresses.get(i).getName());
        }
        return text.toString();
    }

    /**
     * Before the order is taken the footer makes it (with the chosen crew, or by auto search) and shows its
     * price; while the destination is changed it saves the change; otherwise it is hidden.
     */
    private void offerFooter(CurrentOrder current) {
        // With no listener to tell, or while an edit owns the footer, nothing is offered.
        if (listener == null || editing) {
            return;
        }
        // An order can be made only when none exists yet and either auto search is on, or crew
        // selection is on with a crew picked.
        boolean canOrder = current == null && (orderState == OrderState.ORDER_AUTO_SEARCH
                || orderState == OrderState.SELECTING_AVAILABLE_CREW && AppPreferences.getInstance().getSelectedCrew() != null);
        if (canOrder) {
            footerShown = true;
            // The press creates the order by auto search or with the picked crew, by the state at
            // this refresh; the method reference binds the listener held now.
            listener.setFooterButton(true, orderState == OrderState.ORDER_AUTO_SEARCH
                    ? listener::createAutoSearchOrder : listener::createManualOrder, false, false);
            CrewType crewType = ButtonsState.getInstance().getCrewType();
            // The price is the preliminary cost for the chosen crew type; with no preliminary info
            // loaded, null is passed.
            OrderPreliminaryInfo info = AppPreferences.getInstance().getPreliminaryInfo();
            // What the user chose to pay with bonuses comes off the price.
            listener.showPrice(info != null ? new PaymentPrice(info.getCostForType(crewType).getCost(), 0,
                    AppServices.getInstance().getOrderManager().getBonusAmount()) : null,
                    getContext().getString(R.string.fragment_referral_code_checked_button));
        } else if (footerShown == null || footerShown) {
            // A hide is sent only when the footer may be showing, so repeated refreshes don't
            // repeat it.
            footerShown = false;
            listener.setFooterButton(false, null, false, false);
        }
    }

    /** Opens the picking of the destination on the map; the footer then saves it. */
    private void startDestinationEditing() {
        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        // The work copy is taken before the checks, so a start that returns early still replaces
        // the held copy.
        workCopy = AppPreferences.getInstance().getWorkCopy();
        if (listener == null || current == null || workCopy == null) {
            return;
        }
        editing = true;
        // Opened for a change: the order's polls keep this copy (AppPreferences.setCurrentOrder) until it is saved
        // or dropped.
        workCopy.setChanged(true);
        // Picks the last address for change but never an index below 1, which leaves the source at
        // index 0 alone: four addresses give 3, two give 1, and one or none also give 1.
        workCopy.setSelectedAddressIndex(Math.max(workCopy.getAddressCount() - 1, 1));
        // The footer becomes the save button only once the selection callback runs; pressing it
        // calls closeEditing.
        listener.startAddressSelection(AddressType.ARRIVAL, workCopy, () -> listener.setFooterButton(true,
                this::closeEditing, true, false));
        // Refreshing after editing is set hides the edit button and lists the work copy's
        // addresses.
        refresh();
    }

    public boolean isEditingOrder() {
        return editing;
    }

    public boolean isAddressEditing() {
        return editing;
    }

    /** The change is kept for saving when the footer was pressed, and dropped otherwise. */
    public void closeEditing() {
        // A second call, e.g. cancelEditing after the edit has already ended, does nothing.
        if (!editing) {
            return;
        }
        editing = false;
        // Set to false rather than null because the hide is sent right below.
        footerShown = false;
        if (listener != null) {
            // The third argument carries doneButtonClicked, telling the screen whether the footer
            // was pressed.
            listener.setFooterButton(false, null, doneButtonClicked, false);
        }
        refresh();
    }

    public void cancelEditing() {
        doneButtonClicked = false;
        closeEditing();
    }

    public OrderWorkCopy getUpdatedOrderWorkCopy() {
        return workCopy;
    }

    public void restoreOrder() {
        workCopy = AppPreferences.getInstance().getWorkCopy();
    }

    public void setDoneButtonClicked(boolean clicked) {
        this.doneButtonClicked = clicked;
    }

    public boolean isOrderUpdatedNow() {
        return orderUpdatedNow;
    }

    public void setOrderUpdatedNow(boolean updatedNow) {
        this.orderUpdatedNow = updatedNow;
    }

    public void setUpdating(boolean updating) {
        // With false it puts back the text already shown instead of recomputing it; the next
        // refresh restores the real status.
        statusView.setText(updating ? getContext().getString(R.string.order_content_updating) : statusView.getText());
    }

    public void showUpdateProgress() {
        setUpdating(true);
    }

    public void setRefreshing(boolean refreshing) {
        // Only the end of a refresh redraws the sheet.
        if (!refreshing) {
            refresh();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The progress bar is shared with the search placeholder, so the next refresh can change
        // this visibility again.
        searchProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void showOrderLoading() {
        setLoading(true);
    }

    public void hideOrderLoading() {
        setLoading(false);
    }

    public ContainerState getAnimatingState() {
        return animatingState;
    }

    public void setAnimatingContainerState(ContainerState state) {
        this.animatingState = state;
        detailsView.setVisibility(state == ContainerState.MAXIMIZED ? View.GONE : View.VISIBLE);
    }

    public boolean isExpanded() {
        // isExpanded and isDetailsOpened both test EXPANDED.
        return animatingState == ContainerState.EXPANDED;
    }

    public boolean isCollapsedState() {
        return animatingState == ContainerState.COLLAPSED;
    }

    public boolean isStatusShown() {
        return animatingState == ContainerState.STATUS;
    }

    public boolean isDetailsOpened() {
        return animatingState == ContainerState.EXPANDED;
    }

    /** The sheet covers the map (expanded, or showing a panel over it), or a stop is picked on the map. */
    public boolean isOrderPanelOpen() {
        return editing || animatingState == ContainerState.EXPANDED || animatingState == ContainerState.MAXIMIZED;
    }

    /** The plain sheet moves at once, so it is never caught between two states. */
    public boolean isAnimating() {
        return false;
    }

    public boolean isExpanding() {
        return false;
    }

    public boolean isShrinking() {
        return false;
    }

    public boolean isDragging() {
        return false;
    }

    public void cancelAnimations() {
        // Cancels whatever runs on this view's property animator; resetAnimations also restores
        // full opacity.
        animate().cancel();
    }

    public void resetAnimations() {
        cancelAnimations();
        setAlpha(1f);
    }

    public void finishExpansion() {
        // finishExpansion and finishCollapse only record the end state; no animation runs here.
        setAnimatingContainerState(ContainerState.EXPANDED);
    }

    public void finishCollapse() {
        setAnimatingContainerState(ContainerState.COLLAPSED);
    }

    public void expandDetails() {
        detailsView.setVisibility(View.VISIBLE);
    }

    public void showCollapsed() {
        setAnimatingContainerState(ContainerState.COLLAPSED);
        refresh();
    }

    /** The sheet is up: a drag down folds it again. */
    public void showExpanded(boolean atBottom) {
        // Also tells the listener disabled is false and touches are accepted, then refreshes.
        setAnimatingContainerState(ContainerState.EXPANDED);
        if (listener != null) {
            listener.setInterceptableState(false, true);
        }
        refresh();
    }

    public void showStatus() {
        setAnimatingContainerState(ContainerState.STATUS);
        refresh();
    }

    public void showSelection() {
        setAnimatingContainerState(ContainerState.SELECTION);
        refresh();
    }

    public void showOrderedCrew() {
        refresh();
    }

    public void showSelectedCrew() {
        refresh();
    }

    public void refreshSelectedCrew() {
        refresh();
    }

    public void showOrderEditing() {
        startDestinationEditing();
    }

    public void setBottomMode(boolean atBottom) {
        // Shows the details block whatever atBottom holds.
        detailsView.setVisibility(View.VISIBLE);
    }

    public void applyPendingChanges() {
        refresh();
    }

    public void resetContent() {
        editing = false;
        workCopy = null;
        footerShown = null;
        refresh();
    }

    public void resetViews() {
        refresh();
    }

    public void clearOrderData() {
        workCopy = null;
        // Clears the texts directly without a refresh, so the next refresh fills them again from
        // the order.
        addressesView.setText(null);
        crewView.setText(null);
        costView.setText(null);
    }

    public void clearOrderState() {
        // Returns to auto search and forgets the footer state, so the next refresh decides the
        // footer afresh.
        orderState = OrderState.ORDER_AUTO_SEARCH;
        footerShown = null;
    }

    public void restoreState() {
        // Reapplies the details visibility for the state already held.
        setAnimatingContainerState(animatingState);
    }

    public void updateLayout() {
        requestLayout();
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setContentVisible(boolean visible) {
        detailsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Content of an order that is over is not shown any more. */
    public boolean isContentLocked() {
        CurrentOrder current = AppPreferences.getInstance().getCurrentOrder();
        // Only the aborted state locks the content.
        return current != null && "aborted".equals(current.getState());
    }

    public boolean isLocked() {
        return editing;
    }

    public boolean hasActiveOrder() {
        return AppPreferences.getInstance().getCurrentOrder() != null;
    }

    public boolean hasSelectedCrew() {
        return AppPreferences.getInstance().getSelectedCrew() != null;
    }

    public boolean hasSelectableCrews() {
        return orderState == OrderState.SELECTING_AVAILABLE_CREW;
    }

    public boolean hasRoundedCorners() {
        return animatingState != ContainerState.MAXIMIZED;
    }

    public boolean isPlaceholderShown() {
        return placeholderShown;
    }

    public void hidePlaceholder() {
        placeholderShown = false;
        placeholderView.setVisibility(View.GONE);
    }

    public boolean isNoCrewsPlaceholderShown() {
        // True for the general placeholder flag while selecting a crew; hideNoCrewsPlaceholder
        // hides that same view.
        return placeholderShown && orderState == OrderState.SELECTING_AVAILABLE_CREW;
    }

    public void hideNoCrewsPlaceholder() {
        hidePlaceholder();
    }

    public void showCrewList() {
        // Switching to crew selection makes the status read choose-crew and lets a picked crew
        // enable the footer.
        setOrderState(OrderState.SELECTING_AVAILABLE_CREW);
        refresh();
    }

    public void hideCrewList() {
        refresh();
    }

    public void showCrewTabs() {
        if (listener != null) {
            listener.setTabsVisible(true);
        }
    }

    public void setCurrentTabsState(CrewTab tab) {
        if (listener != null) {
            listener.setSelectedTab(tab);
        }
    }

    public void setListItemSelected(boolean selected) {
        this.listItemSelected = selected;
    }

    public View getTextInfoView() {
        return textInfoView;
    }

    public boolean isTextInfoVisible() {
        return textInfoVisible;
    }

    public void setTextInfoVisible(boolean visible) {
        this.textInfoVisible = visible;
    }

    public void updateTextInfo() {
        textInfoView.setVisibility(textInfoVisible ? View.VISIBLE : View.GONE);
    }

    public void setInfoText(String text) {
        textInfoView.setText(text);
        // Null or empty text hides the info block.
        setTextInfoVisible(text != null && !text.isEmpty());
        updateTextInfo();
    }

    public void showInfoText() {
        setTextInfoVisible(true);
        updateTextInfo();
    }

    public void showNotice() {
        noticeView.setVisibility(View.VISIBLE);
    }

    public View getViewToAlphaAnimation() {
        return detailsView;
    }

    public int getVisibleHeight() {
        return getHeight();
    }

    public int getInfoTextHeight() {
        // Heights come from laid-out views, so before the first layout pass they are 0.
        return statusView.getHeight() + textInfoView.getHeight();
    }

    public int getItemHeight() {
        return statusView.getHeight() + crewView.getHeight();
    }

    public int getItemHeightForSelection() {
        // Each of these adds one more view's height to the one before: status and crew, then
        // addresses, then cost.
        return getItemHeight() + addressesView.getHeight();
    }

    public int getItemHeightForState() {
        return getItemHeightForSelection() + costView.getHeight();
    }

    /** The plain sheet has no editor of options, comment, tariff, pre-order time, payment or rating. */
    public boolean isOptionsEditing() {
        return false;
    }

    public boolean isCommentEditing() {
        return false;
    }

    public boolean isTariffSelecting() {
        return false;
    }

    public boolean isPreorderTimeSelecting() {
        return false;
    }

    public boolean isPaymentSelecting() {
        return false;
    }

    public boolean isRatingShown() {
        return false;
    }

    /** A card was added: the order is paid with it from now on. */
    public void reloadPaymentMethods() {
        // Marking the card bound makes the refresh hide the add-card button.
        AppServices.getInstance().setCardBound(true);
        refresh();
    }

    public void release() {
        // With the listener gone, later taps and footer offers do nothing.
        listener = null;
    }
}
