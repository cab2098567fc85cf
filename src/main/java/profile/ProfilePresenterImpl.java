package profile;

/**
 * Drives the profile view while it is attached.
 */
public class ProfilePresenterImpl implements ProfilePresenter {
    private ProfileViewContract view;

    @Override
    public void attachView(ProfileViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
