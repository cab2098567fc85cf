package cost;

import io.reactivex.Single;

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

    public Single<Double> calculateCost(long orderId) {
        return Single.fromCallable(() -> api.getOrder(orderId).getCost());
    }
}
