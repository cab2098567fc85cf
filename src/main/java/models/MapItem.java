package models;

/**
 * Something the map shows at a point; a road event carries its id (-1 for anything else).
 */
public class MapItem {
    private final int roadEventId;

    public MapItem(int roadEventId) {
        this.roadEventId = roadEventId;
    }

    public int getRoadEventId() {
        return roadEventId;
    }
}
