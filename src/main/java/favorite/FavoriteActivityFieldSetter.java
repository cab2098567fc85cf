package favorite;

import ru.zenrenix.taxophone.ui.favorite.FavoriteActivity;

/**
 * Sets the favorites screen's presenter and view, which its component provides.
 */
public final class FavoriteActivityFieldSetter {
    private FavoriteActivityFieldSetter() {
    }

    public static void setFirstDependency(FavoriteActivity activity, FavoritePresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(FavoriteActivity activity, FavoriteViewContract view) {
        activity.view = view;
    }
}
