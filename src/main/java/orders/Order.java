package orders;

import addresses.Address;
import addresses.AddressList;

import android.location.Location;

import crew.Crew;

import crews.CrewManager;

import java.util.List;

import preferences.AppPreferences;

/**
 * The order being made on the phone: when it should go and the time zone of its city, the crew chosen for it,
 * and whether it was changed since the server last priced it. Its stops are the app's address list.
 */
public class Order {

    /**
     * Hears every change of the order.
     */
    public interface Listener {
        void onOrderChanged(Order order);
    }

    private Listener listener;
    /** Milliseconds since the epoch; 0 for "as soon as possible". */
    private long time;
    private String timezoneId;
    private Crew crew;
    private boolean changed;
    private boolean waiting;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A pre-order: it has a time of its own.
     */
    public boolean isPreliminary() {
        return time > 0;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        notifyChanged();
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
        notifyChanged();
    }

    /** The stops become the first address of each waypoint. */
    public void setAddresses(List<AddressList> waypoints) {
        AddressList stops = new AddressList();
        for (AddressList waypoint : waypoints) {
            if (!waypoint.isEmpty()) {
                stops.add(waypoint.get(0));
            }
        }
        AppPreferences.getInstance().setAddressList(stops);
        notifyChanged();
    }

    /** The pickup; null while none is set. */
    public Address getSource() {
        AddressList stops = AppPreferences.getInstance().getAddressList();
        return stops == null || stops.isEmpty() ? null : stops.get(0);
    }

    public void setSource(Address source) {
        AddressList stops = AppPreferences.getInstance().getAddressList();
        if (stops == null) {
            stops = new AddressList();
            AppPreferences.getInstance().setAddressList(stops);
        }
        if (stops.isEmpty()) {
            stops.add(source);
        } else {
            stops.set(0, source);
        }
        notifyChanged();
    }

    public Location getDepartureLocation() {
        Address source = getSource();
        if (source == null || !source.isLocated()) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(source.getLat());
        location.setLongitude(source.getLon());
        return location;
    }

    /** The crew the user chose; null for an auto search. */
    public Crew getCrew() {
        return crew;
    }

    public void setCrew(Crew crew) {
        this.crew = crew;
    }

    /** The crews offered for this order. */
    public List<Crew> getCrewList() {
        return CrewManager.getInstance().getCrews();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** The order waits for the answer whether a crew is free. */
    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onOrderChanged(this);
        }
    }
}
