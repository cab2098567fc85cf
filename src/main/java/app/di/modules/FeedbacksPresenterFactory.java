/*
 * Supplies a FeedbacksPresenter through the held FeedbacksModule, and get() forwards to the static
 * provide, so either entry point applies Dagger's non-null check to the created presenter.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import feedbacks.FeedbacksPresenter;
import javax.inject.Provider;

public final class FeedbacksPresenterFactory implements Provider<FeedbacksPresenter> {
  private final FeedbacksModule module;

  public FeedbacksPresenterFactory(FeedbacksModule module) {
    this.module = module;
  }

  public static FeedbacksPresenter provide(FeedbacksModule module) {
    // Calls createPresenter, not a getter, on every invocation; nothing is cached here.
    return Preconditions.checkNotNullFromProvides(module.createPresenter());
  }

  @Override
  public FeedbacksPresenter get() {
    return provide(module);
  }
}
