/*
 * Injects a MediaViewerActivity. The builder takes a MediaViewerModule from the modules package,
 * and build verifies it and creates the injector. Each inject call derives a presenter and a view
 * contract from the kept module, then writes them through MediaViewerActivityFieldSetter as first
 * and second dependency.
 */
package app.di;

import mediaviewer.MediaViewerActivityFieldSetter;
import app.di.modules.MediaViewerPresenterFactory;
import app.di.modules.MediaViewerViewContractFactory;
import dagger.internal.Preconditions;
import modules.MediaViewerModule;
import ru.zenrenix.taxophone.ui.media_viewer.MediaViewerActivity;

public final class MediaViewerComponent {
  public static MediaViewerComponentBuilder builder() {
    return new MediaViewerComponentBuilder();
  }

  public static final class MediaViewerComponentBuilder {
    private MediaViewerModule module;

    private MediaViewerComponentBuilder() {}

    public MediaViewerComponentBuilder setModule(MediaViewerModule module) {
      // Throws NullPointerException on null and otherwise returns this builder for chaining.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public MediaViewerInjector build() {
      // Throws IllegalStateException when no module is set.
      Preconditions.checkBuilderRequirement(module, MediaViewerModule.class);
      return new MediaViewerComponentImpl(module);
    }
  }

  private static final class MediaViewerComponentImpl implements MediaViewerInjector {
    private final MediaViewerModule module;

    private final MediaViewerComponentImpl self = this;

    private MediaViewerComponentImpl(MediaViewerModule module) {


      this.module = module;
    }


    @Override
    public void inject(MediaViewerActivity activity) {
      injectActivity(activity);
    }

    private MediaViewerActivity injectActivity(MediaViewerActivity instance) {
      // Both factory calls happen on every inject, because nothing in the component caches their
      // results.
      MediaViewerActivityFieldSetter.setFirstDependency(instance, MediaViewerPresenterFactory.provide(module));
      MediaViewerActivityFieldSetter.setSecondDependency(instance, MediaViewerViewContractFactory.provide(module));
      return instance;
    }
  }
}
