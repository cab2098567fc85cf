/*
 * Static setters that each write one service into a field of FundsFillingPresenterImpl. The class
 * holds no state and checks nothing, and each target field keeps its old value until the matching
 * method is called.
 */
package app.funds;

import analytics.Analytics;
import clientinfo.ClientInfoRepository;
import fundsfilling.FundsFillingPresenterImpl;
import logging.LoggingProvider;
import preferences.AppPreferences;
import services.AppServices;

/**
 * Sets the fields of FundsFillingPresenterImpl that the app graph injects.
 */
public final class FundsFillingPresenterInjector {
  /**
   * Private, so this holder of static methods is never instantiated.
   */
  private FundsFillingPresenterInjector() {
  }

  public static void injectAnalytics(FundsFillingPresenterImpl target, Analytics value) {
    target.analytics = value;
  }

  public static void injectClientInfoRepository(FundsFillingPresenterImpl target, ClientInfoRepository value) {
    target.clientInfoRepository = value;
  }

  public static void injectLoggingProvider(FundsFillingPresenterImpl target, LoggingProvider value) {
    target.loggingProvider = value;
  }

  public static void injectAppServices(FundsFillingPresenterImpl target, AppServices value) {
    target.appServices = value;
  }

  public static void injectAppPreferences(FundsFillingPresenterImpl target, AppPreferences value) {
    target.appPreferences = value;
  }
}
