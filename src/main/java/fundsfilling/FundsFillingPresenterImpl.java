package fundsfilling;

import analytics.Analytics;
import android.content.Context;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import preferences.AppPreferences;
import ru.zenrenix.taxophone.TaxophoneApplication;
import services.AppServices;

/**
 * Drives the funds filling view while it is attached. The app graph fills its services when it is created.
 */
public class FundsFillingPresenterImpl implements FundsFillingPresenter {
    public Analytics analytics;
    public ClientInfoRepository clientInfoRepository;
    public LoggingProvider loggingProvider;
    public AppServices appServices;
    public AppPreferences appPreferences;

    private FundsFillingViewContract view;

    public FundsFillingPresenterImpl(Context context) {
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void attachView(FundsFillingViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
