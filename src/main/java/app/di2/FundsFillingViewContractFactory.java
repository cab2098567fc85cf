package app.di2;

import fundsfilling.FundsFillingViewContract;

public final class FundsFillingViewContractFactory implements h9.a_2<FundsFillingViewContract> {
  private final FundsFillingModule module;

  public FundsFillingViewContractFactory(FundsFillingModule module) {
    this.module = module;
  }

  public static FundsFillingViewContract provide(FundsFillingModule module) {
    // Invokes createView on the FundsFillingModule for each call; nothing is cached.
    return v7.b_2.c(module.createView());
  }

  @Override
  public FundsFillingViewContract get() {
    return provide(module);
  }
}
