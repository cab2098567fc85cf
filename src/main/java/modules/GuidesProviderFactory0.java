package modules;

import app.di2.GuidesModule;
import guides.GuidesPresenter;

/**
 * The guides screen's presenter, made by GuidesModule on each call.
 */
public final class GuidesProviderFactory0 implements h9.a_2<GuidesPresenter> {
  public static GuidesPresenter provide(GuidesModule module) {
    return v7.b_2.c(module.createPresenter());
  }
}
