/*
 * Stores services into the seven public fields of a SettingsTarget, one static setter per field,
 * each a plain assignment of its argument. Only the reference is stored, so the target shares the
 * very object passed in, and nothing is validated. The setters need no order, and a repeat call
 * overwrites the field.
 */
package app.settingsscreen;

import analytics.Analytics;
import app.auth.AuthManager;
import app.geo.ClientDataLoader;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import preferences.AppPreferences;
import services.AppServices;

/**
 * Sets the fields of SettingsTarget that the app graph injects.
 */
public final class SettingsMembersInjector {
  /**
   * The private constructor means the class cannot be instantiated from outside; only its static
   * methods are called.
   */
  private SettingsMembersInjector() {
  }

  public static void injectAnalytics(SettingsTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectClientInfoRepository(SettingsTarget target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectAuthManager(SettingsTarget target, AuthManager value) {
    target.authManager = value;
  }

  public static void injectLoggingProvider(SettingsTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectClientDataLoader(SettingsTarget target, ClientDataLoader value) {
    target.clientDataLoader = value;
  }

  public static void injectAppServices(SettingsTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectAppPreferences(SettingsTarget target, AppPreferences value) {
    target.appPreferences = value;
  }
}
