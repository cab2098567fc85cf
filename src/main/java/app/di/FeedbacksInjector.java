/*
 * Contract for injecting a FeedbacksActivity passed in by the caller.
 */
package app.di;

import ru.zenrenix.taxophone.ui.feedbacks.FeedbacksActivity;

public interface FeedbacksInjector {
  void inject(FeedbacksActivity activity);
}
