package ordershistory;

import mvp.MvpView;

/**
 * The presenter of the orders history screen.
 */
public interface OrdersHistoryPresenter extends MvpView<OrdersHistoryViewContract> {
}
