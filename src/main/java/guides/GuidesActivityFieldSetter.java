package guides;

import ru.zenrenix.taxophone.ui.guides.GuidesActivity;

/**
 * Sets the guides screen's presenter and view, which its component provides.
 */
public final class GuidesActivityFieldSetter {
    private GuidesActivityFieldSetter() {
    }

    public static void setFirstDependency(GuidesActivity activity, GuidesPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(GuidesActivity activity, GuidesViewContract view) {
        activity.view = view;
    }
}
