/*
 * Returns NewsPresenter from NewsModule.createPresenter, going through the static provide on every
 * get with no caching.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import modules.NewsModule;
import news.NewsPresenter;

/**
 * The news screen's presenter, made by NewsModule on each call.
 */
public final class NewsPresenterFactory implements Provider<NewsPresenter> {
  private final NewsModule module;

  public NewsPresenterFactory(NewsModule module) {
    this.module = module;
  }

  public static NewsPresenter provide(NewsModule module) {
    // A null presenter throws NullPointerException from Dagger's check.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public NewsPresenter get() {
    return provide(module);
  }
}
