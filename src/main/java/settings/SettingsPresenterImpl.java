/*
 * Keeps the settings view from attachView until detachView; the constructor has the app component
 * fill the public service fields.
 */
package settings;

import analytics.Analytics;
import android.content.Context;
import app.auth.AuthManager;
import clientinfo.ClientInfoRepository;
import company.TaxiCompanyProvider;
import logging.LoggingProvider;
import preferences.AppPreferences;
import preferences.PreferencesHolder;
import push.PushProvider;
import ru.zenrenix.taxophone.TaxophoneApplication;
import vtm.VtmGroupManager;

/**
 * Drives the settings view while it is attached. The app graph fills its services when it is created.
 */
public class SettingsPresenterImpl implements SettingsPresenter {
    /**
     * Public non-final fields let the injector assign them; each stays null until inject runs in
     * the constructor.
     */
    public VtmGroupManager vtmGroupManager;
    public PreferencesHolder preferencesHolder;
    public LoggingProvider loggingProvider;
    public TaxiCompanyProvider taxiCompanyProvider;
    public AuthManager authManager;
    public ClientInfoRepository clientInfoRepository;
    public PushProvider pushProvider;
    public Analytics analytics;
    public AppPreferences appPreferences;

    private SettingsViewContract view;

    /**
     * The context argument is not kept; injection runs here, so the fields are set before any view
     * is attached.
     */
    public SettingsPresenterImpl(Context context) {
        TaxophoneApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void attachView(SettingsViewContract view) {
        this.view = view;
    }

    /**
     * Dropping the reference lets the detached view be collected.
     */
    @Override
    public void detachView() {
        view = null;
    }
}
