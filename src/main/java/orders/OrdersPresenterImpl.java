package orders;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import logging.LoggingProvider;

import preferences.AppPreferences;

import transport.FamilyInviteSettings;

/**
 * Drives the current orders view while it is attached: loads the user's orders that are not over, and the client's
 * bundles of special transport, into it.
 */
public class OrdersPresenterImpl implements OrdersPresenter {
    private OrdersViewContract view;

    @Override
    public void attachView(OrdersViewContract view) {
        this.view = view;
        AppPreferences preferences = AppPreferences.getInstance();
        FamilyInviteSettings bundles = FamilyInviteSettings.getInstance();
        preferences.refreshOrderData()
                .andThen(bundles.fetchBundles().ignoreElement())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (this.view != null) {
                        this.view.showOrders(preferences.getCurrentOrders(), bundles.getBundleOrders());
                    }
                }, LoggingProvider.getInstance()::logError);
    }

    @Override
    public void detachView() {
        view = null;
    }
}
