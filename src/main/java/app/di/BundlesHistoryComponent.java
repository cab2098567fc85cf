/*
 * Injects a BundlesHistoryActivity. The builder holds a single BundlesHistoryModule, and build
 * refuses to continue until setModule has supplied it. The private injector keeps that module.
 * Each inject call passes the module to a presenter factory and a view-contract factory, then
 * stores their results on the activity through BundlesHistoryActivityFieldSetter, first dependency
 * before second.
 */
package app.di;

import bundleshistory.BundlesHistoryActivityFieldSetter;
import app.di.modules.BundlesHistoryModule;
import app.di.modules.BundlesHistoryPresenterFactory;
import app.di.modules.BundlesHistoryViewContractFactory;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.bundles_history.BundlesHistoryActivity;

public final class BundlesHistoryComponent {
  public static BundlesHistoryComponentBuilder builder() {
    return new BundlesHistoryComponentBuilder();
  }

  public static final class BundlesHistoryComponentBuilder {
    private BundlesHistoryModule module;

    private BundlesHistoryComponentBuilder() {}

    public BundlesHistoryComponentBuilder setModule(BundlesHistoryModule module) {
      // Rejects null with NullPointerException at the call site. Calling setModule again replaces
      // the earlier module.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public BundlesHistoryInjector build() {
      // With no module set, this throws IllegalStateException instead of building an injector that
      // would fail inside inject.
      Preconditions.checkBuilderRequirement(module, BundlesHistoryModule.class);
      return new BundlesHistoryComponentImpl(module);
    }
  }

  private static final class BundlesHistoryComponentImpl implements BundlesHistoryInjector {
    private final BundlesHistoryModule module;

    private final BundlesHistoryComponentImpl self = this;

    private BundlesHistoryComponentImpl(BundlesHistoryModule module) {


      this.module = module;
    }


    @Override
    public void inject(BundlesHistoryActivity activity) {
      injectActivity(activity);
    }

    private BundlesHistoryActivity injectActivity(BundlesHistoryActivity instance) {
      // Nothing here stores the factory results, so a second inject on another activity asks both
      // factories again.
      BundlesHistoryActivityFieldSetter.setFirstDependency(instance, BundlesHistoryPresenterFactory.provide(module));
      BundlesHistoryActivityFieldSetter.setSecondDependency(instance, BundlesHistoryViewContractFactory.provide(module));
      return instance;
    }
  }
}
