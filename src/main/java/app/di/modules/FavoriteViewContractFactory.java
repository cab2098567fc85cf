/*
 * Works over the same FavoriteModule as FavoritePresenterFactory but calls createView, through the
 * static provide that get forwards to, with no caching between calls.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import favorite.FavoriteViewContract;
import javax.inject.Provider;
import modules.FavoriteModule;

/**
 * The favorites screen's view, made by FavoriteModule on each call.
 */
public final class FavoriteViewContractFactory implements Provider<FavoriteViewContract> {
  private final FavoriteModule module;

  public FavoriteViewContractFactory(FavoriteModule module) {
    this.module = module;
  }

  public static FavoriteViewContract provide(FavoriteModule module) {
    // A null view throws NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public FavoriteViewContract get() {
    return provide(module);
  }
}
