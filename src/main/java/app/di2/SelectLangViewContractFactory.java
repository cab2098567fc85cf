package app.di2;

import selectlang.SelectLangViewContract;

public final class SelectLangViewContractFactory implements h9.a_2<SelectLangViewContract> {
  private final SelectLangModule module;

  public SelectLangViewContractFactory(SelectLangModule module) {
    this.module = module;
  }

  public static SelectLangViewContract provide(SelectLangModule module) {
    // Invokes createView on the same SelectLangModule as the presenter factory.
    return v7.b_2.c(module.createView());
  }

  @Override
  public SelectLangViewContract get() {
    return provide(module);
  }
}
