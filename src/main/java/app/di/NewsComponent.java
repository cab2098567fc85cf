/*
 * Injects a NewsActivity. A NewsModule given to the builder is checked at build time and kept by
 * the injector. Each inject call makes a presenter and a view contract from it and stores them
 * through NewsActivityFieldSetter.
 */
package app.di;

import app.di.modules.NewsPresenterFactory;
import app.di.modules.NewsViewContractFactory;
import dagger.internal.Preconditions;
import modules.NewsModule;
import news.NewsActivityFieldSetter;
import ru.zenrenix.taxophone.ui.news.NewsActivity;

public final class NewsComponent {
  public static NewsComponentBuilder builder() {
    return new NewsComponentBuilder();
  }

  public static final class NewsComponentBuilder {
    private NewsModule module;

    private NewsComponentBuilder() {}

    public NewsComponentBuilder setModule(NewsModule module) {
      // Null fails with NullPointerException at this point.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public NewsInjector build() {
      // Throws IllegalStateException if setModule was skipped.
      Preconditions.checkBuilderRequirement(module, NewsModule.class);
      return new NewsComponentImpl(module);
    }
  }

  private static final class NewsComponentImpl implements NewsInjector {
    private final NewsModule module;

    private final NewsComponentImpl self = this;

    private NewsComponentImpl(NewsModule module) {


      this.module = module;
    }


    @Override
    public void inject(NewsActivity activity) {
      injectActivity(activity);
    }

    private NewsActivity injectActivity(NewsActivity instance) {
      // The presenter is set first, then the view contract, both from the same module.
      NewsActivityFieldSetter.setFirstDependency(instance, NewsPresenterFactory.provide(module));
      NewsActivityFieldSetter.setSecondDependency(instance, NewsViewContractFactory.provide(module));
      return instance;
    }
  }
}
