package modules;

import app.di2.GuidesModule;
import guides.GuidesViewContract;

/**
 * The guides screen's view, made by GuidesModule on each call.
 */
public final class GuidesViewContractFactory implements h9.a_2<GuidesViewContract> {
  private final GuidesModule module;

  public GuidesViewContractFactory(GuidesModule module) {
    this.module = module;
  }

  public static GuidesViewContract provide(GuidesModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public GuidesViewContract get() {
    return provide(module);
  }
}
