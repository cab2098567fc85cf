package news;

import mvp.MvpView;

/**
 * The presenter of the news screen.
 */
public interface NewsPresenter extends MvpView<NewsViewContract> {
}
