/*
 * Supplies a FamilyPresenter for injection: get forwards to the static provide, which calls
 * FamilyModule.createPresenter.
 */
package modules;

import dagger.internal.Preconditions;
import family.FamilyPresenter;
import javax.inject.Provider;

/**
 * The family screen's presenter, made by FamilyModule on each call.
 */
public final class FamilyProviderFactory implements Provider<FamilyPresenter> {
  private final FamilyModule module;

  public FamilyProviderFactory(FamilyModule module) {
    this.module = module;
  }

  /**
   * checkNotNullFromProvides throws on a null result, so get never returns null; nothing is
   * cached, so each call builds a fresh presenter.
   */
  public static FamilyPresenter provide(FamilyModule module) {
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public FamilyPresenter get() {
    return provide(module);
  }
}
