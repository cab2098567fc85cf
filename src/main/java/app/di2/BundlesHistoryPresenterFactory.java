package app.di2;

import bundleshistory.BundlesHistoryPresenter;

public final class BundlesHistoryPresenterFactory implements h9.a_2<BundlesHistoryPresenter> {
  private final BundlesHistoryModule module;

  public BundlesHistoryPresenterFactory(BundlesHistoryModule module) {
    this.module = module;
  }

  public static BundlesHistoryPresenter provide(BundlesHistoryModule module) {
    // Invokes createPresenter on the BundlesHistoryModule for each call.
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public BundlesHistoryPresenter get() {
    return provide(module);
  }
}
