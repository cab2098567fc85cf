package orders;

import mvp.MvpView;

/**
 * The presenter of the current orders screen.
 */
public interface OrdersPresenter extends MvpView<OrdersViewContract> {
}
