/*
 * Injects a BalanceDetailActivity from one BalanceDetailModule. The builder must receive the
 * module before build, and the built injector keeps it for its whole life. On each inject call, a
 * presenter factory and a view-contract factory each derive a value from that module, and
 * BalanceDetailActivityFieldSetter stores them as the first and second dependency.
 */
package app.di;

import balancedetail.BalanceDetailActivityFieldSetter;
import app.di.modules.BalanceDetailModule;
import app.di.modules.BalanceDetailPresenterFactory;
import app.di.modules.BalanceDetailViewContractFactory;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.balance_detail.BalanceDetailActivity;

public final class BalanceDetailComponent {
  public static BalanceDetailComponentBuilder builder() {
    return new BalanceDetailComponentBuilder();
  }

  public static final class BalanceDetailComponentBuilder {
    private BalanceDetailModule module;

    private BalanceDetailComponentBuilder() {}

    public BalanceDetailComponentBuilder setModule(BalanceDetailModule module) {
      // checkNotNull throws NullPointerException straight away on null, so a missing module fails
      // here rather than later during injection.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public BalanceDetailInjector build() {
      // Throws IllegalStateException when setModule was skipped.
      Preconditions.checkBuilderRequirement(module, BalanceDetailModule.class);
      return new BalanceDetailComponentImpl(module);
    }
  }

  private static final class BalanceDetailComponentImpl implements BalanceDetailInjector {
    private final BalanceDetailModule module;

    private final BalanceDetailComponentImpl self = this;

    private BalanceDetailComponentImpl(BalanceDetailModule module) {


      this.module = module;
    }


    @Override
    public void inject(BalanceDetailActivity activity) {
      injectActivity(activity);
    }

    /**
     * Hands back the same instance it received, but inject discards that return value.
     */
    private BalanceDetailActivity injectActivity(BalanceDetailActivity instance) {
      BalanceDetailActivityFieldSetter.setFirstDependency(instance, BalanceDetailPresenterFactory.provide(module));
      BalanceDetailActivityFieldSetter.setSecondDependency(instance, BalanceDetailViewContractFactory.provide(module));
      return instance;
    }
  }
}
