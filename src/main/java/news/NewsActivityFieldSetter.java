package news;

import ru.zenrenix.taxophone.ui.news.NewsActivity;

/**
 * Sets the news screen's presenter and view, which its component provides.
 */
public final class NewsActivityFieldSetter {
    private NewsActivityFieldSetter() {
    }

    public static void setFirstDependency(NewsActivity activity, NewsPresenter presenter) {
        activity.presenter = presenter;
    }

    public static void setSecondDependency(NewsActivity activity, NewsViewContract view) {
        activity.view = view;
    }
}
