package orders;

import logging.LoggingProvider;

import preferences.AppPreferences;

/**
 * Drives the current orders view while it is attached: loads the user's orders that are not over into it.
 */
public class OrdersPresenterImpl implements OrdersPresenter {
    private OrdersViewContract view;

    @Override
    public void attachView(OrdersViewContract view) {
        this.view = view;
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.refreshOrderData()
                .C(e9.a_2.b())
                .t(h8.a_2.a())
                .A(() -> {
                    if (this.view != null) {
                        this.view.showOrders(preferences.getCurrentOrders());
                    }
                }, LoggingProvider.getInstance()::logError);
    }

    @Override
    public void detachView() {
        view = null;
    }
}
