package groups;

import java.util.List;

/**
 * One VTM: a group of services under its own key, the key that the app's requests carry once the
 * group is chosen.
 */
public class VtmGroup {
    private String key;
    private String name;
    private String phone;
    private String driverPhone;
    private boolean specialTransport;
    private List<EventMessage> services;
    private transient boolean selected;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** The service's contact phone. */
    public String getPhone() {
        return phone;
    }

    /** The phone to order a taxi of this group by voice. */
    public String getDriverPhone() {
        return driverPhone;
    }

    /** The group also carries passengers in special transport. */
    public boolean isSpecialTransport() {
        return specialTransport;
    }

    public List<EventMessage> getServices() {
        return services;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Groups are one group when their keys are equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof VtmGroup && key != null && key.equals(((VtmGroup) other).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
