package app.di2;

import favorite.FavoritePresenter;
import modules.FavoriteModule;

/**
 * The favorites screen's presenter, made by FavoriteModule on each call.
 */
public final class CrewProviderFactory6 implements h9.a_2<FavoritePresenter> {
  private final FavoriteModule module;

  public CrewProviderFactory6(FavoriteModule module) {
    this.module = module;
  }

  public static FavoritePresenter provide(FavoriteModule module) {
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public FavoritePresenter get() {
    return provide(module);
  }
}
