/*
 * Supplies the balance detail view contract from the held BalanceDetailModule through createView,
 * and throws NullPointerException when the module returns null; nothing is stored between calls.
 */
package app.di.modules;

import balancedetail.BalanceDetailViewContract;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BalanceDetailViewContractFactory implements Provider<BalanceDetailViewContract> {
  private final BalanceDetailModule module;

  public BalanceDetailViewContractFactory(BalanceDetailModule module) {
    this.module = module;
  }

  public static BalanceDetailViewContract provide(BalanceDetailModule module) {
    // Calls createView on the same BalanceDetailModule for every invocation.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  /**
   * Routes through provide so the instance path keeps the same null check.
   */
  @Override
  public BalanceDetailViewContract get() {
    return provide(module);
  }
}
