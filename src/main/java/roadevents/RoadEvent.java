package roadevents;

/**
 * An event on the road that drivers and clients report (an accident, a jam, a police post) at a point.
 */
public class RoadEvent {
    private int id;
    private String type;
    private String comment;
    private double lat;
    private double lon;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
