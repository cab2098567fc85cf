package app.di2;

import ordershistory.OrdersHistoryPresenter;

public final class OrdersHistoryPresenterFactory implements h9.a_2<OrdersHistoryPresenter> {
  private final OrdersHistoryModule module;

  public OrdersHistoryPresenterFactory(OrdersHistoryModule module) {
    this.module = module;
  }

  public static OrdersHistoryPresenter provide(OrdersHistoryModule module) {
    // Invokes createPresenter on the OrdersHistoryModule for each call.
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public OrdersHistoryPresenter get() {
    return provide(module);
  }
}
