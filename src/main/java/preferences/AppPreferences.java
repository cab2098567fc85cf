package preferences;

import addresses.Address;
import addresses.AddressList;
import app.requirements.RequirementsManager;
import config.RemoteConfig;
import orders.Order;
import ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models.OrderPreliminaryInfo;

/**
 * The app's state around the order being made.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private boolean pendingSync;
    private boolean verified;
    private boolean bottomPanelShown;
    private boolean additionalGroupAllowed;
    private boolean extraOffsetApplied;
    private boolean compactMode;
    private boolean secondaryPanelShown;
    private boolean bottomInsetEnabled;
    private Order order;
    private AddressList addressList;
    private int ordersCount;
    private boolean orderInProgress;
    private String phoneToDial;
    private OrderPreliminaryInfo preliminaryInfo;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isBottomPanelShown() {
        return bottomPanelShown;
    }

    public boolean isAdditionalGroupAllowed() {
        return additionalGroupAllowed;
    }

    /**
     * A one-shot flag: while set, the next collapse of the footer's additional group skips the extra
     * bottom offset once and clears it.
     */
    public boolean isExtraOffsetApplied() {
        return extraOffsetApplied;
    }

    public void setExtraOffsetApplied(boolean extraOffsetApplied) {
        this.extraOffsetApplied = extraOffsetApplied;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isSecondaryPanelShown() {
        return secondaryPanelShown;
    }

    public boolean isBottomInsetEnabled() {
        return bottomInsetEnabled;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public AddressList getAddressList() {
        return addressList;
    }

    public void setAddressList(AddressList addressList) {
        this.addressList = addressList;
    }

    /** The user's orders under way. */
    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }

    /** How many orders the service takes from one user at once; no limit when it names none. */
    public int getMaxOrdersLimit() {
        int limit = (int) RemoteConfig.getInstance().getLong("max_orders_count");
        return limit > 0 ? limit : Integer.MAX_VALUE;
    }

    public void setOrderInProgress(boolean orderInProgress) {
        this.orderInProgress = orderInProgress;
    }

    /** Every address of the order was found on the map. */
    public boolean isStrictAddressesValid() {
        if (addressList != null) {
            for (Address address : addressList) {
                if (!address.isLocated()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Every address of the order has a house number. */
    public boolean isNonStrictAddressesValid() {
        if (addressList != null) {
            for (Address address : addressList) {
                if (!address.hasHouse()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The service wants the entrance of the pickup address. */
    public boolean isEntranceRequired() {
        return RemoteConfig.getInstance().getBoolean("entrance_required");
    }

    /** The pickup address has no entrance. */
    public boolean isEntranceEmpty() {
        if (addressList == null || addressList.isEmpty()) {
            return false;
        }
        String entrance = addressList.get(0).getEntrance();
        return entrance == null || entrance.trim().isEmpty();
    }

    /** The service looks for cars around the pickup before an order goes. */
    public boolean isCrewSearchEnabled() {
        return RemoteConfig.getInstance().getBoolean("crew_search_enabled");
    }

    /** The phone the driver should call; empty when it is the user's own. */
    public String getPhoneToDial() {
        return phoneToDial;
    }

    public void setPhoneToDial(String phoneToDial) {
        this.phoneToDial = phoneToDial;
    }

    public OrderPreliminaryInfo getPreliminaryInfo() {
        return preliminaryInfo;
    }

    public void clearPreliminaryInfo() {
        preliminaryInfo = null;
    }

    /** Loads the order options (requirements) the service offers. */
    public f8.b_2 loadListRequirements() {
        return RequirementsManager.getInstance().loadRequirements();
    }

    /** The client's state: whether the client is verified, and the orders under way. */
    public void resetClientState() {
        verified = false;
        ordersCount = 0;
    }

    /** The session's state: a sync still waiting. */
    public void resetSessionState() {
        pendingSync = false;
    }

    /** The order being made: the order, its addresses, its phone to dial and its preliminary cost. */
    public void resetOrderState() {
        order = null;
        addressList = null;
        orderInProgress = false;
        phoneToDial = null;
        preliminaryInfo = null;
    }

    /** The options chosen for the order; nothing of them is kept here yet. */
    public void resetOptionsState() {
    }

    /** Cached lists; none are kept here yet. */
    public void clearCache() {
    }

    /** The client's, the order's and the options' state start over. */
    public void reset() {
        resetClientState();
        resetOrderState();
        resetOptionsState();
    }

    /** Everything kept here goes, as at a reset of all data. */
    public void clearAll() {
        reset();
        resetSessionState();
        clearCache();
    }
}
