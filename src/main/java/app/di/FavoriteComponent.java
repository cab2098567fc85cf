/*
 * Injects a FavoriteActivity. The builder receives a FavoriteModule from the modules package, and
 * build checks it and creates the injector. On every inject, the injector derives a presenter and
 * a view contract from that module, then places them through FavoriteActivityFieldSetter as the
 * first and second dependency.
 */
package app.di;

import favorite.FavoriteActivityFieldSetter;
import app.di.modules.FavoritePresenterFactory;
import app.di.modules.FavoriteViewContractFactory;
import dagger.internal.Preconditions;
import modules.FavoriteModule;
import ru.zenrenix.taxophone.ui.favorite.FavoriteActivity;

public final class FavoriteComponent {
  public static FavoriteComponentBuilder builder() {
    return new FavoriteComponentBuilder();
  }

  public static final class FavoriteComponentBuilder {
    private FavoriteModule module;

    private FavoriteComponentBuilder() {}

    public FavoriteComponentBuilder setModule(FavoriteModule module) {
      // NullPointerException on null keeps a null module out of the builder.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public FavoriteInjector build() {
      // Throws IllegalStateException if setModule was never called.
      Preconditions.checkBuilderRequirement(module, FavoriteModule.class);
      return new FavoriteComponentImpl(module);
    }
  }

  private static final class FavoriteComponentImpl implements FavoriteInjector {
    private final FavoriteModule module;

    private final FavoriteComponentImpl self = this;

    private FavoriteComponentImpl(FavoriteModule module) {


      this.module = module;
    }


    @Override
    public void inject(FavoriteActivity activity) {
      injectActivity(activity);
    }

    private FavoriteActivity injectActivity(FavoriteActivity instance) {
      // Both factories read the same stored module. The presenter is written before the view
      // contract.
      FavoriteActivityFieldSetter.setFirstDependency(instance, FavoritePresenterFactory.provide(module));
      FavoriteActivityFieldSetter.setSecondDependency(instance, FavoriteViewContractFactory.provide(module));
      return instance;
    }
  }
}
