/*
 * Sets up a FamilyActivity with a provider and a view contract. setModule must run before build,
 * which fails fast otherwise. The injector built from the module keeps it unchanged. Each inject
 * call builds both values from it and stores them through FamilyActivityFieldSetter, the provider
 * first.
 */
package app.di;

import family.FamilyActivityFieldSetter;
import app.di.modules.FamilyViewContractFactory;
import dagger.internal.Preconditions;
import modules.FamilyModule;
import modules.FamilyProviderFactory;
import ru.zenrenix.taxophone.ui.family.FamilyActivity;

/**
 * Entry point for injecting FamilyActivity. It mixes a modules-package factory with a
 * FamilyViewContractFactory, and both are fed the same FamilyModule.
 */
public final class FamilyComponent {
  public static FamilyComponentBuilder builder() {
    return new FamilyComponentBuilder();
  }

  public static final class FamilyComponentBuilder {
    private FamilyModule module;

    private FamilyComponentBuilder() {}

    public FamilyComponentBuilder setModule(FamilyModule module) {
      // Fails with NullPointerException on null instead of storing it.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public FamilyInjector build() {
      // Throws IllegalStateException when build is called with no module set.
      Preconditions.checkBuilderRequirement(module, FamilyModule.class);
      return new FamilyComponentImpl(module);
    }
  }

  private static final class FamilyComponentImpl implements FamilyInjector {
    private final FamilyModule module;

    private final FamilyComponentImpl self = this;

    private FamilyComponentImpl(FamilyModule module) {


      this.module = module;
    }


    @Override
    public void inject(FamilyActivity activity) {
      injectActivity(activity);
    }

    private FamilyActivity injectActivity(FamilyActivity instance) {
      // The first slot gets the value from FamilyProviderFactory and the second the view contract.
      // Nothing is reused between inject calls.
      FamilyActivityFieldSetter.setFirstDependency(instance, FamilyProviderFactory.provide(module));
      FamilyActivityFieldSetter.setSecondDependency(instance, FamilyViewContractFactory.provide(module));
      return instance;
    }
  }
}
