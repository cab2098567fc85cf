package app.di2;

import feedbacks.FeedbacksViewContract;

public final class FeedbacksViewContractFactory implements h9.a_2<FeedbacksViewContract> {
  public static FeedbacksViewContract provide(FeedbacksModule module) {
    // Calls createView on the FeedbacksModule each time this is invoked.
    return v7.b_2.c(module.createView());
  }
}
