package modules;

import app.di2.GuidesModule;
import guides.GuidesPresenter;

/**
 * The guides screen's presenter, made by GuidesModule on each call.
 */
public final class GuidesPresenterFactory implements h9.a_2<GuidesPresenter> {
  private final GuidesModule module;

  public GuidesPresenterFactory(GuidesModule module) {
    this.module = module;
  }

  public static GuidesPresenter provide(GuidesModule module) {
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public GuidesPresenter get() {
    return provide(module);
  }
}
