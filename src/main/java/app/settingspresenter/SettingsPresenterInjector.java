/*
 * Fills the nine service fields of a SettingsPresenterImpl, one static method per field, and each
 * method writes its argument straight into the target's field with no check. The methods depend on
 * nothing but their arguments, so any order works, and calling one twice keeps the last value. A
 * field that is never set keeps whatever value the target already had.
 */
package app.settingspresenter;

import analytics.Analytics;
import app.auth.AuthManager;
import clientinfo.ClientInfoRepository;
import company.TaxiCompanyProvider;
import logging.LoggingProvider;
import preferences.AppPreferences;
import preferences.PreferencesHolder;
import push.PushProvider;
import settings.SettingsPresenterImpl;
import vtm.VtmGroupManager;

/**
 * Sets the fields of SettingsPresenterImpl that the app graph injects.
 */
public final class SettingsPresenterInjector {
  /**
   * The private constructor keeps the class from being instantiated, so only its static methods
   * are used.
   */
  private SettingsPresenterInjector() {
  }

  public static void injectVtmGroupManager(SettingsPresenterImpl target, VtmGroupManager value) {
    target.vtmGroupManager = value;
  }

  public static void injectPreferencesHolder(SettingsPresenterImpl target, PreferencesHolder value) {
    target.preferencesHolder = value;
  }

  public static void injectLoggingProvider(SettingsPresenterImpl target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectTaxiCompanyProvider(SettingsPresenterImpl target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  public static void injectAuthManager(SettingsPresenterImpl target, AuthManager value) {
    target.authManager = value;
  }

  public static void injectClientInfoRepository(SettingsPresenterImpl target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectPushProvider(SettingsPresenterImpl target, PushProvider value) {
    target.pushProvider = value;
  }

  public static void injectAnalytics(SettingsPresenterImpl target, Analytics value) {
    target.analytics = value;
  }

  public static void injectAppPreferences(SettingsPresenterImpl target, AppPreferences value) {
    target.appPreferences = value;
  }
}
