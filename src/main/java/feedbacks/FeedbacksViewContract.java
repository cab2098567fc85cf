package feedbacks;

/**
 * The view of the feedbacks screen, as its presenter sees it.
 */
public interface FeedbacksViewContract {
}
