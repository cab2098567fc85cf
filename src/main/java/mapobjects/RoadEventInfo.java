package mapobjects;

/**
 * Details of a road event the map can report to its listener.
 */
public class RoadEventInfo {
}
