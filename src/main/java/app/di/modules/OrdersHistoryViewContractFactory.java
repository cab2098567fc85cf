/*
 * Supplies the orders history view contract from the held OrdersHistoryModule and rejects a null
 * createView result with NullPointerException; no view contract is kept between calls.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import ordershistory.OrdersHistoryViewContract;

public final class OrdersHistoryViewContractFactory implements Provider<OrdersHistoryViewContract> {
  private final OrdersHistoryModule module;

  public OrdersHistoryViewContractFactory(OrdersHistoryModule module) {
    this.module = module;
  }

  public static OrdersHistoryViewContract provide(OrdersHistoryModule module) {
    // Invokes createView on the same OrdersHistoryModule as the presenter factory.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  /**
   * Forwards to provide with the stored module.
   */
  @Override
  public OrdersHistoryViewContract get() {
    return provide(module);
  }
}
