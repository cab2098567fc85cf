/*
 * Supplies a BalanceDetailPresenter by asking the held BalanceDetailModule to create one, and
 * get() and the static provide share that one path, so both apply the same non-null check.
 */
package app.di.modules;

import balancedetail.BalanceDetailPresenter;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BalanceDetailPresenterFactory implements Provider<BalanceDetailPresenter> {
  private final BalanceDetailModule module;

  public BalanceDetailPresenterFactory(BalanceDetailModule module) {
    this.module = module;
  }

  public static BalanceDetailPresenter provide(BalanceDetailModule module) {
    // Calls createPresenter on the BalanceDetailModule for every invocation.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  /**
   * Whether repeated calls yield new presenters depends on createPresenter alone.
   */
  @Override
  public BalanceDetailPresenter get() {
    return provide(module);
  }
}
