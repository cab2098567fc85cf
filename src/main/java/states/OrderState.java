package states;

/**
 * What the order sheet shows: the auto search, the crews to choose from, or the created order.
 */
public enum OrderState {
    ORDER_AUTO_SEARCH,
    SELECTING_AVAILABLE_CREW,
    UPDATING_CREATED_ORDER_STATE
}
