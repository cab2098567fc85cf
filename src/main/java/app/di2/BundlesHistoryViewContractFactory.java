package app.di2;

import bundleshistory.BundlesHistoryViewContract;

public final class BundlesHistoryViewContractFactory implements h9.a_2<BundlesHistoryViewContract> {
  private final BundlesHistoryModule module;

  public BundlesHistoryViewContractFactory(BundlesHistoryModule module) {
    this.module = module;
  }

  public static BundlesHistoryViewContract provide(BundlesHistoryModule module) {
    // Invokes createView on the same BundlesHistoryModule as the presenter factory.
    return v7.b_2.c(module.createView());
  }

  @Override
  public BundlesHistoryViewContract get() {
    return provide(module);
  }
}
