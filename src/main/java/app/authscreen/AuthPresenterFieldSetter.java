/*
 * Static helpers that assign each collaborator field of an AuthPresenter from outside the class.
 * Each method writes exactly one field and reads nothing, so the setters can run in any order. A
 * presenter whose setters have not all run keeps whatever those fields held before.
 */
package app.authscreen;

import app.auth.AuthManager;
import app.geo.ClientDataLoader;

import clientinfo.ClientInfoRepository;

import push.PushProvider;

import preferences.PreferencesHolder;

import services.AppServices;

import logging.LoggingProvider;

import vtm.VtmGroupManager;

import company.TaxiCompanyProvider;

import analytics.Analytics;

public final class AuthPresenterFieldSetter {
    /**
     * Every setter overwrites its field with no null check, so passing null clears a value set
     * earlier, and calling the same setter twice keeps only the second value.
     */
    public static void setClientDataLoader(AuthPresenter delegate, ClientDataLoader value) {
        delegate.clientDataLoader = value;
    }
    public static void setAuthManager(AuthPresenter delegate, AuthManager value) {
        delegate.authManager = value;
    }
    public static void setClientInfoRepository(AuthPresenter delegate, ClientInfoRepository value) {
        delegate.clientInfoRepository = value;
    }
    public static void setPreferencesHolder(AuthPresenter delegate, PreferencesHolder value) {
        delegate.preferencesHolder = value;
    }
    public static void setLoggingProvider(AuthPresenter delegate, LoggingProvider value) {
        delegate.loggingProvider = value;
    }
    public static void setAppServices(AuthPresenter delegate, AppServices value) {
        delegate.appServices = value;
    }
    public static void setPushProvider(AuthPresenter delegate, PushProvider value) {
        delegate.pushProvider = value;
    }
    public static void setTaxiCompanyProvider(AuthPresenter delegate, TaxiCompanyProvider value) {
        delegate.taxiCompanyProvider = value;
    }
    public static void setVtmGroupManager(AuthPresenter delegate, VtmGroupManager value) {
        delegate.vtmGroupManager = value;
    }
    public static void setAnalytics(AuthPresenter delegate, Analytics value) {
        delegate.analytics = value;
    }
}
