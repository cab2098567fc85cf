package modes;

/**
 * How the crew screen was entered: to make an order with a chosen crew, to make one by auto search, or to
 * follow an order that already exists.
 */
public enum OrderMode {
    CREATING_NEW_ORDER,
    CREATING_AUTO_SEARCH_ORDER,
    RESTORING_EXISTING_ORDER
}
