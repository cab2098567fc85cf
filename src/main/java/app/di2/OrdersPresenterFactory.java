package app.di2;

import orders.OrdersPresenter;

public final class OrdersPresenterFactory implements h9.a_2<OrdersPresenter> {
  private final OrdersModule module;

  public OrdersPresenterFactory(OrdersModule module) {
    this.module = module;
  }

  /**
   * The result passes through v7.b_2.c on every call; nothing is cached.
   */
  public static OrdersPresenter provide(OrdersModule module) {
    return v7.b_2.c(module.getOrdersPresenter());
  }

  @Override
  public OrdersPresenter get() {
    return provide(module);
  }
}
