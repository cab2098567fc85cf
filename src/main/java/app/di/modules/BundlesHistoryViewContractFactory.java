/*
 * Yields the bundles history view contract by calling createView on the held module each time, so
 * any sharing between calls rests on the module, not on this factory.
 */
package app.di.modules;

import bundleshistory.BundlesHistoryViewContract;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BundlesHistoryViewContractFactory implements Provider<BundlesHistoryViewContract> {
  private final BundlesHistoryModule module;

  public BundlesHistoryViewContractFactory(BundlesHistoryModule module) {
    this.module = module;
  }

  public static BundlesHistoryViewContract provide(BundlesHistoryModule module) {
    // Invokes createView on the same BundlesHistoryModule as the presenter factory.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  /**
   * Delegates to provide, keeping one null-checked path.
   */
  @Override
  public BundlesHistoryViewContract get() {
    return provide(module);
  }
}
