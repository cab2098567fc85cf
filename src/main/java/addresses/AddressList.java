package addresses;

import java.util.ArrayList;

/**
 * The addresses of the order in their order: the pickup first, then the stops and the destination.
 */
public class AddressList extends ArrayList<Address> {

    public AddressList() {
    }

    /** A list that starts with this address. */
    public AddressList(Address first) {
        add(first);
    }
}
