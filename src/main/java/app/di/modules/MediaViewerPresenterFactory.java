/*
 * Produces MediaViewerPresenter by asking MediaViewerModule.createPresenter; get delegates to the
 * static provide, so graph code and direct callers share one path that neither caches nor reuses
 * results.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import mediaviewer.MediaViewerPresenter;
import modules.MediaViewerModule;

/**
 * The media viewer screen's presenter, made by MediaViewerModule on each call.
 */
public final class MediaViewerPresenterFactory implements Provider<MediaViewerPresenter> {
  private final MediaViewerModule module;

  public MediaViewerPresenterFactory(MediaViewerModule module) {
    this.module = module;
  }

  public static MediaViewerPresenter provide(MediaViewerModule module) {
    // Each call invokes createPresenter again; a null return throws NullPointerException through
    // Dagger's check.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public MediaViewerPresenter get() {
    return provide(module);
  }
}
