/*
 * Supplies a GuidesPresenter for injection: get forwards to the static provide, which asks
 * GuidesModule.createPresenter for it.
 */
package modules;

import app.di.modules.GuidesModule;
import dagger.internal.Preconditions;
import guides.GuidesPresenter;
import javax.inject.Provider;

/**
 * The guides screen's presenter, made by GuidesModule on each call.
 */
public final class GuidesPresenterFactory implements Provider<GuidesPresenter> {
  private final GuidesModule module;

  public GuidesPresenterFactory(GuidesModule module) {
    this.module = module;
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException when the module returns null, so get
   * never hands out null; nothing is cached here, so sharing depends on the module.
   */
  public static GuidesPresenter provide(GuidesModule module) {
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public GuidesPresenter get() {
    return provide(module);
  }
}
