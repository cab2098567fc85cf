package guides;

import mvp.MvpView;

/**
 * The presenter of the guides screen.
 */
public interface GuidesPresenter extends MvpView<GuidesViewContract> {
}
