package app.di2;

import orders.OrdersViewContract;

public final class OrdersViewContractFactory implements h9.a_2<OrdersViewContract> {
  /**
   * Paired with OrdersPresenterFactory; both read from the OrdersModule passed in.
   */
  public static OrdersViewContract provide(OrdersModule module) {
    return v7.b_2.c(module.getOrdersViewContract());
  }
}
