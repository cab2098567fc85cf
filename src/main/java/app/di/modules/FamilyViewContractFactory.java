/*
 * Builds FamilyViewContract through FamilyModule.createView; the static provide does the work so
 * it can be called without a factory instance, and get forwards to it with the stored module.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import family.FamilyViewContract;
import javax.inject.Provider;
import modules.FamilyModule;

/**
 * The family screen's view, made by FamilyModule on each call.
 */
public final class FamilyViewContractFactory implements Provider<FamilyViewContract> {
  private final FamilyModule module;

  public FamilyViewContractFactory(FamilyModule module) {
    this.module = module;
  }

  public static FamilyViewContract provide(FamilyModule module) {
    // No result is kept, so repeated calls run createView again; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public FamilyViewContract get() {
    return provide(module);
  }
}
