package feedbacks;

import mvp.MvpView;

/**
 * The presenter of the feedbacks screen.
 */
public interface FeedbacksPresenter extends MvpView<FeedbacksViewContract> {
}
