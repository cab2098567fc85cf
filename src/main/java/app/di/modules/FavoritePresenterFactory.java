/*
 * Yields FavoritePresenter from FavoriteModule.createPresenter; get forwards to the static
 * provide, which repeats the module call on every invocation and keeps nothing between calls.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import favorite.FavoritePresenter;
import javax.inject.Provider;
import modules.FavoriteModule;

/**
 * The favorites screen's presenter, made by FavoriteModule on each call.
 */
public final class FavoritePresenterFactory implements Provider<FavoritePresenter> {
  private final FavoriteModule module;

  public FavoritePresenterFactory(FavoriteModule module) {
    this.module = module;
  }

  public static FavoritePresenter provide(FavoriteModule module) {
    // A null presenter from the module throws NullPointerException here, so injection never
    // receives null.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public FavoritePresenter get() {
    return provide(module);
  }
}
