/*
 * Exposes the OrdersHistoryService that OrdersHistoryServiceModule was constructed with; create
 * wraps the module, and every get reads its fixed property, so all callers share that instance.
 */
package app.di.modules;

import app.history.OrdersHistoryService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The order history store that OrdersHistoryServiceModule holds.
 */
public final class OrdersHistoryService_Factory implements Provider<OrdersHistoryService> {
  private final OrdersHistoryServiceModule module;

  private OrdersHistoryService_Factory(OrdersHistoryServiceModule module) {
    this.module = module;
  }

  public static OrdersHistoryService_Factory create(OrdersHistoryServiceModule module) {
    return new OrdersHistoryService_Factory(module);
  }

  @Override
  public OrdersHistoryService get() {
    // Dagger's precondition throws NullPointerException on null, keeping null out of the graph.
    return Preconditions.checkNotNullFromProvides(module.getProvider());
  }
}
