/*
 * Supplies an OrdersHistoryPresenter from the held OrdersHistoryModule, and get() and the static
 * provide share one path, so the created presenter is checked for null before it is returned.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ordershistory.OrdersHistoryPresenter;

public final class OrdersHistoryPresenterFactory implements Provider<OrdersHistoryPresenter> {
  private final OrdersHistoryModule module;

  public OrdersHistoryPresenterFactory(OrdersHistoryModule module) {
    this.module = module;
  }

  public static OrdersHistoryPresenter provide(OrdersHistoryModule module) {
    // Invokes createPresenter on the OrdersHistoryModule for each call.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public OrdersHistoryPresenter get() {
    return provide(module);
  }
}
