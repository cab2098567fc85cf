package favorite;

/**
 * Drives the favorites view while it is attached.
 */
public class FavoritePresenterImpl implements FavoritePresenter {
    private FavoriteViewContract view;

    @Override
    public void attachView(FavoriteViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
