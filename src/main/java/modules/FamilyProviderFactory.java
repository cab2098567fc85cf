package modules;

import family.FamilyPresenter;

/**
 * The family screen's presenter, made by FamilyModule on each call.
 */
public final class FamilyProviderFactory implements h9.a_2<FamilyPresenter> {
  private final FamilyModule module;

  public FamilyProviderFactory(FamilyModule module) {
    this.module = module;
  }

  public static FamilyPresenter provide(FamilyModule module) {
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public FamilyPresenter get() {
    return provide(module);
  }
}
