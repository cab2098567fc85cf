/*
 * Static helpers that hand five dependencies to a BundlesHistoryPresenterImpl through its setter
 * methods rather than its fields, so whatever those setters do runs during injection.
 * AppGraphComponent calls them in the order familyInviteSettings, analytics, loggingProvider,
 * appPreferences, tripStore.
 */
package app.bundleshistory;

import analytics.Analytics;
import app.trip.TripStore;
import bundleshistory.BundlesHistoryPresenterImpl;
import logging.LoggingProvider;
import preferences.AppPreferences;
import transport.FamilyInviteSettings;

/**
 * Sets the fields of BundlesHistoryPresenterImpl that the app graph injects.
 */
public final class BundlesHistoryPresenterInjector {
  /**
   * Private, so no instance is ever created.
   */
  private BundlesHistoryPresenterInjector() {
  }

  public static void injectFamilyInviteSettings(BundlesHistoryPresenterImpl target, FamilyInviteSettings value) {
    target.setFamilyInviteSettings(value);
  }

  public static void injectAnalytics(BundlesHistoryPresenterImpl target, Analytics value) {
    target.setAnalytics(value);
  }

  public static void injectLoggingProvider(BundlesHistoryPresenterImpl target, LoggingProvider value) {
    target.setLoggingProvider(value);
  }

  public static void injectAppPreferences(BundlesHistoryPresenterImpl target, AppPreferences value) {
    target.setAppPreferences(value);
  }

  public static void injectTripStore(BundlesHistoryPresenterImpl target, TripStore value) {
    target.setTripStore(value);
  }
}
