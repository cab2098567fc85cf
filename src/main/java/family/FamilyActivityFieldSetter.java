package family;

import ru.zenrenix.taxophone.ui.family.FamilyActivity;

/**
 * Sets the family screen's presenter and view, which its component provides.
 */
public final class FamilyActivityFieldSetter {
    private FamilyActivityFieldSetter() {
    }

    public static void setFirstDependency(FamilyActivity activity, FamilyPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(FamilyActivity activity, FamilyViewContract view) {
        activity.view = view;
    }
}
