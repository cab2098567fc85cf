package states;

/**
 * The address of an order that is being picked on the map.
 */
public enum AddressType {
    DEPARTURE,
    ARRIVAL
}
