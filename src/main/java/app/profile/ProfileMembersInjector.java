/*
 * Writes services into a ProfileTarget one field at a time: each static method stores its argument
 * straight into the matching public field, with no check and no return value. The methods share no
 * state and need no order between them. A later call for the same field replaces the earlier
 * value, and a null argument leaves the field null.
 */
package app.profile;

import analytics.Analytics;
import app.database.AppDatabase;
import config.ConfigProvider;
import location.LocationProvider;
import logging.LoggingProvider;
import preferences.AppPreferences;
import push.PushProvider;
import vtm.VtmGroupManager;

/**
 * Sets the fields of ProfileTarget that the app graph injects.
 */
public final class ProfileMembersInjector {
  private ProfileMembersInjector() {
  }

  public static void injectLoggingProvider(ProfileTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectConfigProvider(ProfileTarget target, ConfigProvider value) {
    target.configProvider = value;
  }

  public static void injectVtmGroupManager(ProfileTarget target, VtmGroupManager value) {
    target.vtmGroupManager = value;
  }

  public static void injectAnalytics(ProfileTarget target, Analytics value) {
    target.analytics = value;
  }

  /**
   * The method name says database, but the field it fills is appDatabase.
   */
  public static void injectDatabase(ProfileTarget target, AppDatabase value) {
    target.appDatabase = value;
  }

  public static void injectPushProvider(ProfileTarget target, PushProvider value) {
    target.pushProvider = value;
  }

  public static void injectLocationProvider(ProfileTarget target, LocationProvider value) {
    target.locationProvider = value;
  }

  public static void injectAppPreferences(ProfileTarget target, AppPreferences value) {
    target.appPreferences = value;
  }
}
