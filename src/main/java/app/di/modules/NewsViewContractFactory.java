/*
 * Returns NewsViewContract from NewsModule.createView; get forwards to the static provide, which
 * can also be called directly with any NewsModule.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import modules.NewsModule;
import news.NewsViewContract;

/**
 * The news screen's view, made by NewsModule on each call.
 */
public final class NewsViewContractFactory implements Provider<NewsViewContract> {
  private final NewsModule module;

  public NewsViewContractFactory(NewsModule module) {
    this.module = module;
  }

  public static NewsViewContract provide(NewsModule module) {
    // Nothing is cached; a null view throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public NewsViewContract get() {
    return provide(module);
  }
}
