package app.di2;

import modules.NewsModule;
import news.NewsPresenter;

/**
 * The news screen's presenter, made by NewsModule on each call.
 */
public final class CrewProviderFactory10 implements h9.a_2<NewsPresenter> {
  private final NewsModule module;

  public CrewProviderFactory10(NewsModule module) {
    this.module = module;
  }

  public static NewsPresenter provide(NewsModule module) {
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public NewsPresenter get() {
    return provide(module);
  }
}
