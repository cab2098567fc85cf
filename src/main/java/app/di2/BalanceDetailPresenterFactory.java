package app.di2;

import balancedetail.BalanceDetailPresenter;

public final class BalanceDetailPresenterFactory implements h9.a_2<BalanceDetailPresenter> {
  private final BalanceDetailModule module;

  public BalanceDetailPresenterFactory(BalanceDetailModule module) {
    this.module = module;
  }

  public static BalanceDetailPresenter provide(BalanceDetailModule module) {
    // Calls createPresenter on the BalanceDetailModule for every invocation.
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public BalanceDetailPresenter get() {
    return provide(module);
  }
}
