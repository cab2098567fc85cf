/*
 * Supplies an OrdersViewContract through getOrdersViewContract on the held OrdersModule and throws
 * NullPointerException if that returns null; the only state is the final module field.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import orders.OrdersViewContract;

public final class OrdersViewContractFactory implements Provider<OrdersViewContract> {
  private final OrdersModule module;

  public OrdersViewContractFactory(OrdersModule module) {
    this.module = module;
  }

  /**
   * Paired with OrdersPresenterFactory; both read from the OrdersModule passed in.
   */
  public static OrdersViewContract provide(OrdersModule module) {
    return Preconditions.checkNotNullFromProvides(module.getOrdersViewContract());
  }

  /**
   * Forwards to provide with the stored module.
   */
  @Override
  public OrdersViewContract get() {
    return provide(module);
  }
}
