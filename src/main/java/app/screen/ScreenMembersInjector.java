/*
 * Gives a ScreenTarget its analytics, app services and logging provider, each through a static
 * setter that assigns the public field directly. A repeat call overwrites the field, and null is
 * stored as is.
 */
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

  public static void injectAnalytics(ScreenTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectAppServices(ScreenTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectLoggingProvider(ScreenTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
