package app.di2;

import fundsfilling.FundsFillingPresenter;

public final class FundsFillingPresenterFactory implements h9.a_2<FundsFillingPresenter> {
  private final FundsFillingModule module;

  public FundsFillingPresenterFactory(FundsFillingModule module) {
    this.module = module;
  }

  public static FundsFillingPresenter provide(FundsFillingModule module) {
    // Invokes createPresenter on the module for each call; nothing is cached.
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public FundsFillingPresenter get() {
    return provide(module);
  }
}
