/*
 * Four static setters that write straight into CacheTarget's public fields, with no null check.
 * AppGraphComponent's injectCacheTarget calls each once with the graph's cached instances. These
 * are the same VtmGroupManager, TaxiCompanyProvider and Analytics objects that
 * FeedbacksPresenterImpl receives.
 */
package app.cachescreen;

import analytics.Analytics;
import company.TaxiCompanyProvider;
import logging.LoggingProvider;
import vtm.VtmGroupManager;

/**
 * Sets the fields of CacheTarget that the app graph injects.
 */
public final class CacheMembersInjector {
  private CacheMembersInjector() {
  }

  public static void injectVtmGroupManager(CacheTarget target, VtmGroupManager value) {
    target.vtmGroupManager = value;
  }

  public static void injectTaxiCompanyProvider(CacheTarget target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  public static void injectAnalytics(CacheTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectLoggingProvider(CacheTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
