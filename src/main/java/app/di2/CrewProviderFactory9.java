package app.di2;

import favorite.FavoriteViewContract;
import modules.FavoriteModule;

/**
 * The favorites screen's view, made by FavoriteModule on each call.
 */
public final class CrewProviderFactory9 implements h9.a_2<FavoriteViewContract> {
  private final FavoriteModule module;

  public CrewProviderFactory9(FavoriteModule module) {
    this.module = module;
  }

  public static FavoriteViewContract provide(FavoriteModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public FavoriteViewContract get() {
    return provide(module);
  }
}
