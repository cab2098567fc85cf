package app.di2;

import mediaviewer.MediaViewerViewContract;
import modules.MediaViewerModule;

/**
 * The media viewer screen's view, made by MediaViewerModule on each call.
 */
public final class CrewProviderFactory4 implements h9.a_2<MediaViewerViewContract> {
  private final MediaViewerModule module;

  public CrewProviderFactory4(MediaViewerModule module) {
    this.module = module;
  }

  public static MediaViewerViewContract provide(MediaViewerModule module) {
    return v7.b_2.c(module.createView());
  }

  @Override
  public MediaViewerViewContract get() {
    return provide(module);
  }
}
