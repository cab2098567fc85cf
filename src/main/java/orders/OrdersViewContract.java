package orders;

import java.util.List;
import java.util.Map;

import ru.zenrenix.taxophone.provider.special_transport_provider.models.OrderBundle;
import ru.zenrenix.taxophone.provider.special_transport_provider.models.SpecialTransportOrder;

/**
 * The view of the current orders screen, as its presenter sees it.
 */
public interface OrdersViewContract {

    /** The user's orders that are not over, and the client's bundles of special transport with their orders. */
    void showOrders(List<CurrentOrder> orders, Map<OrderBundle, List<SpecialTransportOrder>> bundles);
}
