package app.di2;

import modules.NewsModule;
import news.NewsViewContract;

/**
 * The news screen's view, made by NewsModule on each call.
 */
public final class CrewProviderFactory11 implements h9.a_2<NewsViewContract> {
  private final NewsModule module;

  public CrewProviderFactory11(NewsModule module) {
    this.module = module;
  }

  public static NewsViewContract provide(NewsModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public NewsViewContract get() {
    return provide(module);
  }
}
