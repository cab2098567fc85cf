/*
 * Supplies a GuidesViewContract for injection: get forwards to the static provide, which asks
 * GuidesModule.createView for it.
 */
package modules;

import app.di.modules.GuidesModule;
import dagger.internal.Preconditions;
import guides.GuidesViewContract;
import javax.inject.Provider;

/**
 * The guides screen's view, made by GuidesModule on each call.
 */
public final class GuidesViewContractFactory implements Provider<GuidesViewContract> {
  private final GuidesModule module;

  public GuidesViewContractFactory(GuidesModule module) {
    this.module = module;
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException when the module returns null, so get
   * never hands out null; nothing is cached here, so sharing depends on the module.
   */
  public static GuidesViewContract provide(GuidesModule module) {
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public GuidesViewContract get() {
    return provide(module);
  }
}
