/*
 * Injects a FundsFillingActivity from one FundsFillingModule. The builder must be given the
 * module, and build checks for it before creating the private injector that keeps it. Each inject
 * call runs a presenter factory and a view-contract factory on that module and stores their
 * outputs through FundsFillingActivityFieldSetter, presenter first.
 */
package app.di;

import fundsfilling.FundsFillingActivityFieldSetter;
import app.di.modules.FundsFillingPresenterFactory;
import app.di.modules.FundsFillingViewContractFactory;
import app.di.modules.FundsFillingModule;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.funds_filling.FundsFillingActivity;

public final class FundsFillingComponent {
  public static FundsFillingComponentBuilder builder() {
    return new FundsFillingComponentBuilder();
  }

  public static final class FundsFillingComponentBuilder {
    private FundsFillingModule module;

    private FundsFillingComponentBuilder() {}

    public FundsFillingComponentBuilder setModule(FundsFillingModule module) {
      // A null argument throws NullPointerException at once. A repeated call overwrites the
      // earlier module.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public FundsFillingInjector build() {
      // Throws IllegalStateException if no module was supplied.
      Preconditions.checkBuilderRequirement(module, FundsFillingModule.class);
      return new FundsFillingComponentImpl(module);
    }
  }

  private static final class FundsFillingComponentImpl implements FundsFillingInjector {
    private final FundsFillingModule module;

    private final FundsFillingComponentImpl self = this;

    private FundsFillingComponentImpl(FundsFillingModule module) {


      this.module = module;
    }


    @Override
    public void inject(FundsFillingActivity activity) {
      injectActivity(activity);
    }

    private FundsFillingActivity injectActivity(FundsFillingActivity instance) {
      // The same module instance feeds both factories on every inject call.
      FundsFillingActivityFieldSetter.setFirstDependency(instance, FundsFillingPresenterFactory.provide(module));
      FundsFillingActivityFieldSetter.setSecondDependency(instance, FundsFillingViewContractFactory.provide(module));
      return instance;
    }
  }
}
