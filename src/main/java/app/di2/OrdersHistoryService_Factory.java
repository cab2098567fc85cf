package app.di2;

import app.history.OrdersHistoryService;

/**
 * The order history store that OrdersHistoryServiceModule holds.
 */
public final class OrdersHistoryService_Factory implements h9.a_2<OrdersHistoryService> {
  private final OrdersHistoryServiceModule module;

  private OrdersHistoryService_Factory(OrdersHistoryServiceModule module) {
    this.module = module;
  }

  public static OrdersHistoryService_Factory create(OrdersHistoryServiceModule module) {
    return new OrdersHistoryService_Factory(module);
  }

  @Override
  public OrdersHistoryService get() {
    return v7.b_2.c(module.getProvider());
  }
}
