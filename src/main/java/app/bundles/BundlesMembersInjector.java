/*
 * Static setters that each assign one public field of a BundlesTarget without checks, so null is
 * stored as given and a repeated call overwrites. AppGraphComponent's injectBundlesTarget calls
 * all ten with the results of the graph's DoubleCheck providers. A BundlesTarget therefore shares
 * each object with every other target that the same graph injects from the same binding.
 */
package app.bundles;

import analytics.Analytics;
import app.geo.ClientDataLoader;
import app.requirements.RequirementsManager;
import app.trip.TripStore;
import buttons.ButtonsState;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import preferences.AppPreferences;
import services.AppServices;
import transport.FamilyInviteSettings;

/**
 * Sets the fields of BundlesTarget that the app graph injects.
 */
public final class BundlesMembersInjector {
  /**
   * Private constructor: the class holds only static methods.
   */
  private BundlesMembersInjector() {
  }

  public static void injectFamilyInviteSettings(BundlesTarget target, FamilyInviteSettings value) {
    target.familyInviteSettings = value;
  }

  public static void injectButtonsState(BundlesTarget target, ButtonsState value) {
    target.buttonsState = value;
  }

  public static void injectClientInfoRepository(BundlesTarget target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectAppPreferences(BundlesTarget target, AppPreferences value) {
    target.appPreferences = value;
  }

  public static void injectLoggingProvider(BundlesTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  /**
   * This TripStore is the same cached instance that one graph also injects into
   * BundlesHistoryPresenterImpl, OrdersHistoryPresenterImpl and OrderView.
   */
  public static void injectTripStore(BundlesTarget target, TripStore value) {
    target.tripStore = value;
  }

  public static void injectAnalytics(BundlesTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectAppServices(BundlesTarget target, AppServices value) {
    target.appServices = value;
  }

  public static void injectRequirementsManager(BundlesTarget target, RequirementsManager value) {
    target.requirementsManager = value;
  }

  public static void injectClientDataLoader(BundlesTarget target, ClientDataLoader value) {
    target.clientDataLoader = value;
  }
}
