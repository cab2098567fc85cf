package app.di2;

import family.FamilyViewContract;
import modules.FamilyModule;

/**
 * The family screen's view, made by FamilyModule on each call.
 */
public final class CrewProviderFactory0 implements h9.a_2<FamilyViewContract> {
  private final FamilyModule module;

  public CrewProviderFactory0(FamilyModule module) {
    this.module = module;
  }

  public static FamilyViewContract provide(FamilyModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public FamilyViewContract get() {
    return provide(module);
  }
}
