/*
 * Fills a GuidesActivity with a presenter and a view contract. The builder keeps a GuidesModule,
 * and build checks that it is set. The resulting injector passes that module to both factories on
 * each inject call and stores their results through GuidesActivityFieldSetter.
 */
package app.di;

import guides.GuidesActivityFieldSetter;
import app.di.modules.GuidesModule;
import dagger.internal.Preconditions;
import modules.GuidesPresenterFactory;
import modules.GuidesViewContractFactory;
import ru.zenrenix.taxophone.ui.guides.GuidesActivity;

/**
 * Entry point for injecting GuidesActivity. The module comes from app.di.modules, while both factories
 * come from the modules package.
 */
public final class GuidesComponent {
  public static GuidesComponentBuilder builder() {
    return new GuidesComponentBuilder();
  }

  public static final class GuidesComponentBuilder {
    private GuidesModule module;

    private GuidesComponentBuilder() {}

    public GuidesComponentBuilder setModule(GuidesModule module) {
      // NullPointerException on null, so a null module never reaches the builder's field.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public GuidesInjector build() {
      // Throws IllegalStateException when setModule was not called first.
      Preconditions.checkBuilderRequirement(module, GuidesModule.class);
      return new GuidesComponentImpl(module);
    }
  }

  private static final class GuidesComponentImpl implements GuidesInjector {
    private final GuidesModule module;

    private final GuidesComponentImpl self = this;

    private GuidesComponentImpl(GuidesModule module) {


      this.module = module;
    }


    @Override
    public void inject(GuidesActivity activity) {
      injectActivity(activity);
    }

    private GuidesActivity injectActivity(GuidesActivity instance) {
      // The presenter goes into the first slot and the view contract into the second, with no
      // reuse across calls.
      GuidesActivityFieldSetter.setFirstDependency(instance, GuidesPresenterFactory.provide(module));
      GuidesActivityFieldSetter.setSecondDependency(instance, GuidesViewContractFactory.provide(module));
      return instance;
    }
  }
}
