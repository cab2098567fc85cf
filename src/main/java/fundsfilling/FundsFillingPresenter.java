package fundsfilling;

import mvp.MvpView;

/**
 * The presenter of the funds filling screen.
 */
public interface FundsFillingPresenter extends MvpView<FundsFillingViewContract> {
}
