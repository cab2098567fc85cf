package app.di2;

import selectlang.SelectLangPresenter;

public final class SelectLangPresenterFactory implements h9.a_2<SelectLangPresenter> {
  private final SelectLangModule module;

  public SelectLangPresenterFactory(SelectLangModule module) {
    this.module = module;
  }

  public static SelectLangPresenter provide(SelectLangModule module) {
    // Invokes createPresenter on the SelectLangModule for each call.
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public SelectLangPresenter get() {
    return provide(module);
  }
}
