package app.screen;

import analytics.Analytics;
import logging.LoggingProvider;
import services.AppServices;

/**
 * Sets the fields of ScreenTarget that the app graph injects.
 */
public final class ScreenMembersInjector {
  private ScreenMembersInjector() {
  }

  public static void injectPreferences(ScreenTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectNetworkClient(ScreenTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectRepository(ScreenTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
