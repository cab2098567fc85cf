package app.di2;

import orders.OrdersViewContract;

public final class OrdersViewContractFactory implements h9.a_2<OrdersViewContract> {
  private final OrdersModule module;

  public OrdersViewContractFactory(OrdersModule module) {
    this.module = module;
  }

  /**
   * Paired with OrdersPresenterFactory; both read from the OrdersModule passed in.
   */
  public static OrdersViewContract provide(OrdersModule module) {
    return v7.b_2.c(module.getOrdersViewContract());
  }

  @Override
  public OrdersViewContract get() {
    return provide(module);
  }
}
