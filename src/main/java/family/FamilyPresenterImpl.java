package family;

/**
 * Drives the family view while it is attached.
 */
public class FamilyPresenterImpl implements FamilyPresenter {
    private FamilyViewContract view;

    @Override
    public void attachView(FamilyViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
