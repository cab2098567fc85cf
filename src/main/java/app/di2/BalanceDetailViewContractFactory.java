package app.di2;

import balancedetail.BalanceDetailViewContract;

public final class BalanceDetailViewContractFactory implements h9.a_2<BalanceDetailViewContract> {
  private final BalanceDetailModule module;

  public BalanceDetailViewContractFactory(BalanceDetailModule module) {
    this.module = module;
  }

  public static BalanceDetailViewContract provide(BalanceDetailModule module) {
    // Calls createView on the same BalanceDetailModule for every invocation.
    return v7.b_2.c(module.createView());
  }

  @Override
  public BalanceDetailViewContract get() {
    return provide(module);
  }
}
