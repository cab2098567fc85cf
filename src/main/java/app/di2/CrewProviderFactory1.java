package app.di2;

import mediaviewer.MediaViewerPresenter;
import modules.MediaViewerModule;

/**
 * The media viewer screen's presenter, made by MediaViewerModule on each call.
 */
public final class CrewProviderFactory1 implements h9.a_2<MediaViewerPresenter> {
  private final MediaViewerModule module;

  public CrewProviderFactory1(MediaViewerModule module) {
    this.module = module;
  }

  public static MediaViewerPresenter provide(MediaViewerModule module) {
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public MediaViewerPresenter get() {
    return provide(module);
  }
}
