package profile;

import mvp.MvpView;

/**
 * The presenter of the profile screen.
 */
public interface ProfilePresenter extends MvpView<ProfileViewContract> {
}
