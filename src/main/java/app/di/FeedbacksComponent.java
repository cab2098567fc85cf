/*
 * Injects a FeedbacksActivity. A FeedbacksModule goes into the builder, and build checks for it
 * and returns a FeedbacksInjector. Each inject call turns the stored module into a presenter and a
 * view contract, and FeedbacksActivityFieldSetter writes them into the activity in that order.
 */
package app.di;

import feedbacks.FeedbacksActivityFieldSetter;
import app.di.modules.FeedbacksPresenterFactory;
import app.di.modules.FeedbacksViewContractFactory;
import app.di.modules.FeedbacksModule;
import dagger.internal.Preconditions;
import ru.zenrenix.taxophone.ui.feedbacks.FeedbacksActivity;

public final class FeedbacksComponent {
  public static FeedbacksComponentBuilder builder() {
    return new FeedbacksComponentBuilder();
  }

  public static final class FeedbacksComponentBuilder {
    private FeedbacksModule module;

    private FeedbacksComponentBuilder() {}

    public FeedbacksComponentBuilder setModule(FeedbacksModule module) {
      // Null throws NullPointerException here, before build can see it.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public FeedbacksInjector build() {
      // Throws IllegalStateException if the module is still unset.
      Preconditions.checkBuilderRequirement(module, FeedbacksModule.class);
      return new FeedbacksComponentImpl(module);
    }
  }

  private static final class FeedbacksComponentImpl implements FeedbacksInjector {
    private final FeedbacksModule module;

    private final FeedbacksComponentImpl self = this;

    private FeedbacksComponentImpl(FeedbacksModule module) {


      this.module = module;
    }


    @Override
    public void inject(FeedbacksActivity activity) {
      injectActivity(activity);
    }

    private FeedbacksActivity injectActivity(FeedbacksActivity instance) {
      // The component holds no caching, so repeated inject calls ask both factories again.
      FeedbacksActivityFieldSetter.setFirstDependency(instance, FeedbacksPresenterFactory.provide(module));
      FeedbacksActivityFieldSetter.setSecondDependency(instance, FeedbacksViewContractFactory.provide(module));
      return instance;
    }
  }
}
