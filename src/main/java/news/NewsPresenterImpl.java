package news;

/**
 * Drives the news view while it is attached.
 */
public class NewsPresenterImpl implements NewsPresenter {
    private NewsViewContract view;

    @Override
    public void attachView(NewsViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
