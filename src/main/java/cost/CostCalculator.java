package cost;

import f8.t_2;

import ru.zenrenix.taxophone.provider.order_provider.internal.OrderApi;

/**
 * The cost of a taken order as the server counts it now.
 */
public class CostCalculator {
    private static final CostCalculator INSTANCE = new CostCalculator();

    private final OrderApi api = new OrderApi();

    public static CostCalculator getInstance() {
        return INSTANCE;
    }

    public t_2<Double> calculateCost(long orderId) {
        return t_2.o(() -> api.getOrder(orderId).getCost());
    }
}
