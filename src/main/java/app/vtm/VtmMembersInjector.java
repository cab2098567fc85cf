/*
 * Assigns the five public service fields of a VtmTarget, one static method per field, each storing
 * its argument unchanged. The methods share no state, so their order does not matter, and a second
 * call for a field replaces the first value.
 */
package app.vtm;

import analytics.Analytics;
import app.database.AppDatabase;
import company.TaxiCompanyProvider;
import logging.LoggingProvider;
import vtm.VtmGroupManager;

/**
 * Sets the fields of VtmTarget that the app graph injects.
 */
public final class VtmMembersInjector {
  private VtmMembersInjector() {
  }

  public static void injectVtmGroupManager(VtmTarget target, VtmGroupManager value) {
    target.vtmGroupManager = value;
  }

  public static void injectTaxiCompanyProvider(VtmTarget target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  /**
   * The method is named for the database, but the field it fills is appDatabase.
   */
  public static void injectDatabase(VtmTarget target, AppDatabase value) {
    target.appDatabase = value;
  }

  public static void injectLoggingProvider(VtmTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectAnalytics(VtmTarget target, Analytics value) {
    target.analytics = value;
  }
}
