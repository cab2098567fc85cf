package orders;

import addresses.Address;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * An editable copy of a taken order: its addresses and the extra paid to find a crew sooner. It records which
 * sections were changed, and the server's answer to saving them.
 */
public class OrderWorkCopy {
    public static final int RESULT_SUCCESS = 0;
    /** The change alters the order (its price): the user has to confirm it. */
    public static final int RESULT_CONFIRMATION_REQUIRED = 1;

    /** The parts of an order that can be changed. */
    public enum Section {
        ALL,
        ADDRESSES
    }

    /** The server's answer to a save: a result code and its message. */
    public static class UpdateResult {
        public int code;
        public String message;

        public UpdateResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private final long orderId;
    private final List<Address> addresses;
    private final CrewType crewType;
    private final Set<Section> changes = EnumSet.noneOf(Section.class);
    private int selectedAddressIndex;
    private double acceleration;

    public OrderWorkCopy(long orderId, List<Address> addresses, CrewType crewType) {
        this.orderId = orderId;
        this.addresses = addresses != null ? new ArrayList<>(addresses) : new ArrayList<>();
        this.crewType = crewType;
    }

    public long getOrderId() {
        return orderId;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public int getAddressCount() {
        return addresses.size();
    }

    public CrewType getCrewType() {
        return crewType;
    }

    public int getSelectedAddressIndex() {
        return selectedAddressIndex;
    }

    public void setSelectedAddressIndex(int selectedAddressIndex) {
        this.selectedAddressIndex = selectedAddressIndex;
    }

    /** Puts an address at the selected stop; one past the last stop adds a stop. */
    public void setAddress(Address address) {
        if (selectedAddressIndex < addresses.size()) {
            addresses.set(selectedAddressIndex, address);
        } else {
            addresses.add(address);
        }
        changes.add(Section.ADDRESSES);
        changes.add(Section.ALL);
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
        changes.add(Section.ALL);
    }

    public boolean hasChanges(Section section) {
        return changes.contains(section);
    }

    /** false drops the record of changes (the edits were saved or discarded). */
    public void setChanged(boolean changed) {
        if (!changed) {
            changes.clear();
        } else {
            changes.add(Section.ALL);
        }
    }
}
