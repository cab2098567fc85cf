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
  private SettingsMembersInjector() {
  }

  public static void injectPreferences(SettingsTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectClock(SettingsTarget target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectSettings(SettingsTarget target, AuthManager value) {
    target.authManager = value;
  }

  public static void injectRepository(SettingsTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectSessionManager(SettingsTarget target, ClientDataLoader value) {
    target.clientDataLoader = value;
  }

  public static void injectNetworkClient(SettingsTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectLogger(SettingsTarget target, AppPreferences value) {
    target.appPreferences = value;
  }
}
