package family;

import mvp.MvpView;

/**
 * The presenter of the family screen.
 */
public interface FamilyPresenter extends MvpView<FamilyViewContract> {
}
