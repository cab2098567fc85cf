/*
 * Supplies the funds filling view contract from the held FundsFillingModule; a null result from
 * createView raises NullPointerException through Dagger's Preconditions rather than reaching the
 * consumer.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import fundsfilling.FundsFillingViewContract;
import javax.inject.Provider;

public final class FundsFillingViewContractFactory implements Provider<FundsFillingViewContract> {
  private final FundsFillingModule module;

  public FundsFillingViewContractFactory(FundsFillingModule module) {
    this.module = module;
  }

  public static FundsFillingViewContract provide(FundsFillingModule module) {
    // Invokes createView on the FundsFillingModule for each call; nothing is cached.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  /**
   * Forwards to provide with the stored module.
   */
  @Override
  public FundsFillingViewContract get() {
    return provide(module);
  }
}
