package app.di2;

import feedbacks.FeedbacksViewContract;

public final class FeedbacksViewContractFactory implements h9.a_2<FeedbacksViewContract> {
  private final FeedbacksModule module;

  public FeedbacksViewContractFactory(FeedbacksModule module) {
    this.module = module;
  }

  public static FeedbacksViewContract provide(FeedbacksModule module) {
    // Calls createView on the FeedbacksModule each time this is invoked.
    return v7.b_2.c(module.createView());
  }

  @Override
  public FeedbacksViewContract get() {
    return provide(module);
  }
}
