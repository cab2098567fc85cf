package app.di2;

import bundleshistory.BundlesHistoryViewContract;

public final class BundlesHistoryViewContractFactory implements h9.a_2<BundlesHistoryViewContract> {
  public static BundlesHistoryViewContract provide(BundlesHistoryModule module) {
    // Invokes createView on the same BundlesHistoryModule as the presenter factory.
    return v7.b_2.c(module.createView());
  }
}
