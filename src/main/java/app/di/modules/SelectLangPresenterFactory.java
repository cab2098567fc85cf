/*
 * Supplies a SelectLangPresenter from the held SelectLangModule, and get() forwards to the static
 * provide, so each created presenter is null-checked whichever entry point is used.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import selectlang.SelectLangPresenter;

public final class SelectLangPresenterFactory implements Provider<SelectLangPresenter> {
  private final SelectLangModule module;

  public SelectLangPresenterFactory(SelectLangModule module) {
    this.module = module;
  }

  public static SelectLangPresenter provide(SelectLangModule module) {
    // Invokes createPresenter on the SelectLangModule for each call.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public SelectLangPresenter get() {
    return provide(module);
  }
}
