/*
 * Supplies a FundsFillingPresenter from the held FundsFillingModule, and get() forwards to the
 * static provide, so the module's createPresenter result is null-checked on either path before it
 * is returned.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import fundsfilling.FundsFillingPresenter;
import javax.inject.Provider;

public final class FundsFillingPresenterFactory implements Provider<FundsFillingPresenter> {
  private final FundsFillingModule module;

  public FundsFillingPresenterFactory(FundsFillingModule module) {
    this.module = module;
  }

  public static FundsFillingPresenter provide(FundsFillingModule module) {
    // Invokes createPresenter on the module for each call; nothing is cached.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public FundsFillingPresenter get() {
    return provide(module);
  }
}
