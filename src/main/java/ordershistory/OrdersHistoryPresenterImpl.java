/*
 * Keeps the orders history screen's view between attach and detach, and has the application's
 * component fill its public service fields when it is built. The constructor ignores its context,
 * so the application's component must already exist before an instance is made. attachView stores
 * the view and detachView sets it back to null.
 */
package ordershistory;

import analytics.Analytics;
import android.content.Context;
import app.history.OrdersHistoryService;
import app.tariff.TariffRepository;
import app.trip.TripStore;
import buttons.ButtonsState;
import clientinfo.ClientInfoRepository;
import crews.CrewManager;
import logging.LoggingProvider;
import preferences.AppPreferences;
import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.saved_addresses_provider.SavedAddressesProvider;
import transport.FamilyInviteSettings;

/**
 * Drives the orders history view while it is attached. The app graph fills its services when it is created.
 */
public class OrdersHistoryPresenterImpl implements OrdersHistoryPresenter {
    public Analytics analytics;
    public OrdersHistoryService ordersHistoryService;
    public LoggingProvider loggingProvider;
    public ClientInfoRepository clientInfoRepository;
    public CrewManager crewManager;
    public FamilyInviteSettings familyInviteSettings;
    public SavedAddressesProvider savedAddressesProvider;
    public TripStore tripStore;
    public TariffRepository tariffRepository;
    public AppPreferences appPreferences;
    public ButtonsState buttonsState;

    /**
     * Null before attachView and again after detachView.
     */
    private OrdersHistoryViewContract view;

    public OrdersHistoryPresenterImpl(Context context) {
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void attachView(OrdersHistoryViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
