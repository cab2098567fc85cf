package favorite;

import mvp.MvpView;

/**
 * The presenter of the favorites screen.
 */
public interface FavoritePresenter extends MvpView<FavoriteViewContract> {
}
