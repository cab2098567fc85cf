/*
 * Supplies the feedbacks view contract from the held FeedbacksModule; a null from createView
 * becomes a NullPointerException, so consumers never receive a null view contract.
 */
package app.di.modules;

import dagger.internal.Preconditions;
import feedbacks.FeedbacksViewContract;
import javax.inject.Provider;

public final class FeedbacksViewContractFactory implements Provider<FeedbacksViewContract> {
  private final FeedbacksModule module;

  public FeedbacksViewContractFactory(FeedbacksModule module) {
    this.module = module;
  }

  public static FeedbacksViewContract provide(FeedbacksModule module) {
    // Calls createView on the FeedbacksModule each time this is invoked.
    return Preconditions.checkNotNullFromProvides(module.createView());
  }

  @Override
  public FeedbacksViewContract get() {
    return provide(module);
  }
}
