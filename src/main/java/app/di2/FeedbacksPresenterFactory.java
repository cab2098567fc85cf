package app.di2;

import feedbacks.FeedbacksPresenter;

public final class FeedbacksPresenterFactory implements h9.a_2<FeedbacksPresenter> {
  private final FeedbacksModule module;

  public FeedbacksPresenterFactory(FeedbacksModule module) {
    this.module = module;
  }

  public static FeedbacksPresenter provide(FeedbacksModule module) {
    // Calls createPresenter, not a getter, on every invocation; nothing is cached here.
    return v7.b_2.c(module.createPresenter());
  }

  @Override
  public FeedbacksPresenter get() {
    return provide(module);
  }
}
