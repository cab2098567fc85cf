/*
 * Yields a BundlesHistoryPresenter from the held BundlesHistoryModule on each get() and passes the
 * result through a non-null check; it pairs with the view contract factory that reads the same
 * module type.
 */
package app.di.modules;

import bundleshistory.BundlesHistoryPresenter;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BundlesHistoryPresenterFactory implements Provider<BundlesHistoryPresenter> {
  private final BundlesHistoryModule module;

  public BundlesHistoryPresenterFactory(BundlesHistoryModule module) {
    this.module = module;
  }

  public static BundlesHistoryPresenter provide(BundlesHistoryModule module) {
    // Invokes createPresenter on the BundlesHistoryModule for each call.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public BundlesHistoryPresenter get() {
    return provide(module);
  }
}
