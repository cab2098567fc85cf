package app.di2;

import ordershistory.OrdersHistoryViewContract;

public final class OrdersHistoryViewContractFactory implements h9.a_2<OrdersHistoryViewContract> {
  private final OrdersHistoryModule module;

  public OrdersHistoryViewContractFactory(OrdersHistoryModule module) {
    this.module = module;
  }

  public static OrdersHistoryViewContract provide(OrdersHistoryModule module) {
    // Invokes createView on the same OrdersHistoryModule as the presenter factory.
    return v7.b_2.c(module.createView());
  }

  @Override
  public OrdersHistoryViewContract get() {
    return provide(module);
  }
}
