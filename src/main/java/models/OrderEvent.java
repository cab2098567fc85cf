package models;

/**
 * A tap on a map marker: the id of the marker (a crew's id, or ROAD_EVENT for a road event).
 */
public class OrderEvent extends MapItem {
    public static final int ROAD_EVENT = -105;

    private final Integer markerId;

    public OrderEvent(Integer markerId, int roadEventId) {
        super(roadEventId);
        this.markerId = markerId;
    }

    public Integer getMarkerId() {
        return markerId;
    }
}
