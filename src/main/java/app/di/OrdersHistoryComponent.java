/*
 * Injects an OrdersHistoryActivity from one OrdersHistoryModule. The builder checks the module as
 * it is set, and build checks again that it exists before creating the injector. Each inject call
 * feeds the module to a presenter factory and a view-contract factory and stores the results
 * through OrdersHistoryActivityFieldSetter, presenter first.
 */
package app.di;

import app.di.modules.OrdersHistoryPresenterFactory;
import app.di.modules.OrdersHistoryViewContractFactory;
import app.di.modules.OrdersHistoryModule;
import dagger.internal.Preconditions;
import ordershistory.OrdersHistoryActivityFieldSetter;
import ru.zenrenix.taxophone.ui.orders_history.OrdersHistoryActivity;

public final class OrdersHistoryComponent {
  public static OrdersHistoryComponentBuilder builder() {
    return new OrdersHistoryComponentBuilder();
  }

  public static final class OrdersHistoryComponentBuilder {
    private OrdersHistoryModule module;

    private OrdersHistoryComponentBuilder() {}

    public OrdersHistoryComponentBuilder setModule(OrdersHistoryModule module) {
      // NullPointerException on null keeps the later build check focused on a module that was
      // never set.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public OrdersHistoryInjector build() {
      // Throws IllegalStateException if build comes before setModule.
      Preconditions.checkBuilderRequirement(module, OrdersHistoryModule.class);
      return new OrdersHistoryComponentImpl(module);
    }
  }

  private static final class OrdersHistoryComponentImpl implements OrdersHistoryInjector {
    private final OrdersHistoryModule module;

    private final OrdersHistoryComponentImpl self = this;

    private OrdersHistoryComponentImpl(OrdersHistoryModule module) {


      this.module = module;
    }


    @Override
    public void inject(OrdersHistoryActivity activity) {
      injectActivity(activity);
    }

    private OrdersHistoryActivity injectActivity(OrdersHistoryActivity instance) {
      // No value is kept between calls, so each inject gets fresh factory calls on the same
      // module.
      OrdersHistoryActivityFieldSetter.setFirstDependency(instance, OrdersHistoryPresenterFactory.provide(module));
      OrdersHistoryActivityFieldSetter.setSecondDependency(instance, OrdersHistoryViewContractFactory.provide(module));
      return instance;
    }
  }
}
