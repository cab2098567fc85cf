package bundleshistory;

import ru.zenrenix.taxophone.ui.bundles_history.BundlesHistoryActivity;

/**
 * Assigns BundlesHistoryActivity's presenter and view fields directly from outside the class.
 */
public final class BundlesHistoryActivityFieldSetter {
    public static void setFirstDependency(BundlesHistoryActivity activity, BundlesHistoryPresenter value) {
        activity.presenter = value;
    }

    public static void setSecondDependency(BundlesHistoryActivity activity, BundlesHistoryViewContract value) {
        activity.view = value;
    }
}
