package balancedetail;

import mvp.MvpView;

/**
 * The presenter of the balance detail screen.
 */
public interface BalanceDetailPresenter extends MvpView<BalanceDetailViewContract> {
}
