package states;

/**
 * The set of markers the map shows.
 */
public enum MarkersType {
    RIPPLE_ANIMATION,
    DEPARTURE_ADDRESS_WITH_AVAILABLE_CREWS,
    ORDERED_CREW_AND_DEPARTURE_ADDRESS,
    ORDERED_CREW_AND_ARRIVAL_ADDRESS,
    ORDER_EDIT,
    CHAT,
    DRIVER_LOCATION
}
