/*
 * Static setters that each put one service into a public field of a LocationTarget. Each call
 * overwrites only that field, and nothing is checked, so a null value is stored as given.
 */
package app.locationscreen;

import analytics.Analytics;
import app.auth.AuthManager;
import app.geo.ClientDataLoader;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import services.AppServices;

/**
 * Sets the fields of LocationTarget that the app graph injects.
 */
public final class LocationMembersInjector {
  /**
   * Private, so this holder of static methods is never instantiated.
   */
  private LocationMembersInjector() {
  }

  public static void injectAnalytics(LocationTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectAuthManager(LocationTarget target, AuthManager value) {
    target.authManager = value;
  }

  public static void injectLoggingProvider(LocationTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectClientInfoRepository(LocationTarget target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectClientDataLoader(LocationTarget target, ClientDataLoader value) {
    target.clientDataLoader = value;
  }

  public static void injectAppServices(LocationTarget target, AppServices value) {
    target.appServices = value;
  }
}
