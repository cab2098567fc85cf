package groups;

/**
 * One service entry of a VTM group (a city the group serves). The same service is listed by every
 * group that serves it, each time under that group's own id.
 */
public class EventMessage {
    private int id;
    private String name;
    private boolean available;
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The very entry: the same id. */
    public boolean matches(EventMessage other) {
        return other != null && other.id == id;
    }

    /** The same service in any group: the same name. */
    @Override
    public boolean equals(Object other) {
        return other instanceof EventMessage && name != null && name.equals(((EventMessage) other).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
