package balancedetail;

import analytics.Analytics;
import android.content.Context;
import app.auth.AuthManager;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import push.PushProvider;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Drives the balance detail view while it is attached. The app graph fills its services when it is created.
 */
public class BalanceDetailPresenterImpl implements BalanceDetailPresenter {
    public Analytics analytics;
    public AuthManager authManager;
    public ClientInfoRepository clientInfoRepository;
    public LoggingProvider loggingProvider;
    public PushProvider pushProvider;

    private BalanceDetailViewContract view;

    public BalanceDetailPresenterImpl(Context context) {
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void attachView(BalanceDetailViewContract view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
