/*
 * Supplies an OrdersPresenter read through getOrdersPresenter on the held OrdersModule, and get()
 * forwards to the static provide; the module alone decides whether the same presenter comes back
 * twice.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import orders.OrdersPresenter;

public final class OrdersPresenterFactory implements Provider<OrdersPresenter> {
  private final OrdersModule module;

  public OrdersPresenterFactory(OrdersModule module) {
    this.module = module;
  }

  /**
   * The result passes through Preconditions.checkNotNullFromProvides on every call; nothing is cached.
   */
  public static OrdersPresenter provide(OrdersModule module) {
    return Preconditions.checkNotNullFromProvides(module.getOrdersPresenter());
  }

  @Override
  public OrdersPresenter get() {
    return provide(module);
  }
}
