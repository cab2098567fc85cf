/*
 * Injects a CurrentOrdersActivity from a CurrentOrdersModule. The module is imported from the
 * modules package, while the presenter and view-contract factories come from app.di.modules. The
 * builder checks for the module, and build wraps it in an injector. On each inject, the injector
 * feeds the module to both factories and writes the results through
 * CurrentOrdersActivityFieldSetter.
 */
package app.di;

import currentorders.CurrentOrdersActivityFieldSetter;
import modules.CurrentOrdersModule;
import app.di.modules.OrdersPresenterFactory;
import app.di.modules.OrdersViewContractFactory;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.current_orders.CurrentOrdersActivity;

public final class CurrentOrdersComponent {
  public static CurrentOrdersComponentBuilder builder() {
    return new CurrentOrdersComponentBuilder();
  }

  public static final class CurrentOrdersComponentBuilder {
    private CurrentOrdersModule module;

    private CurrentOrdersComponentBuilder() {}

    public CurrentOrdersComponentBuilder setModule(CurrentOrdersModule module) {
      // A null module raises NullPointerException here, and the builder is returned for chaining.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public CurrentOrdersInjector build() {
      // Throws IllegalStateException if build is reached before setModule.
      Preconditions.checkBuilderRequirement(module, CurrentOrdersModule.class);
      return new CurrentOrdersComponentImpl(module);
    }
  }

  private static final class CurrentOrdersComponentImpl implements CurrentOrdersInjector {
    private final CurrentOrdersModule module;

    private final CurrentOrdersComponentImpl self = this;

    private CurrentOrdersComponentImpl(CurrentOrdersModule module) {


      this.module = module;
    }


    @Override
    public void inject(CurrentOrdersActivity activity) {
      injectActivity(activity);
    }

    private CurrentOrdersActivity injectActivity(CurrentOrdersActivity instance) {
      // The first slot gets the presenter and the second the view contract; both are derived from
      // the one stored module.
      CurrentOrdersActivityFieldSetter.setFirstDependency(instance, OrdersPresenterFactory.provide(module));
      CurrentOrdersActivityFieldSetter.setSecondDependency(instance, OrdersViewContractFactory.provide(module));
      return instance;
    }
  }
}
