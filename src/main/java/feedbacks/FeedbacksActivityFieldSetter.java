package feedbacks;

import ru.zenrenix.taxophone.ui.feedbacks.FeedbacksActivity;

/**
 * Sets the feedbacks screen's presenter and view, which its component provides.
 */
public final class FeedbacksActivityFieldSetter {
    private FeedbacksActivityFieldSetter() {
    }

    public static void setFirstDependency(FeedbacksActivity activity, FeedbacksPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(FeedbacksActivity activity, FeedbacksViewContract view) {
        activity.view = view;
    }
}
