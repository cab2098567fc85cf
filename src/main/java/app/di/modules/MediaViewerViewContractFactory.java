/*
 * Produces MediaViewerViewContract via MediaViewerModule.createView; the static provide holds the
 * logic, and get passes it the module stored at construction.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import mediaviewer.MediaViewerViewContract;
import modules.MediaViewerModule;

/**
 * The media viewer screen's view, made by MediaViewerModule on each call.
 */
public final class MediaViewerViewContractFactory implements Provider<MediaViewerViewContract> {
  private final MediaViewerModule module;

  public MediaViewerViewContractFactory(MediaViewerModule module) {
    this.module = module;
  }

  public static MediaViewerViewContract provide(MediaViewerModule module) {
    // Nothing is remembered between calls, so each get calls createView again; a null view throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public MediaViewerViewContract get() {
    return provide(module);
  }
}
