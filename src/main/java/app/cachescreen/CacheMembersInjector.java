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

  public static void injectDiGateway(CacheTarget target, VtmGroupManager value) {
    target.vtmGroupManager = value;
  }

  public static void injectCacheStore(CacheTarget target, TaxiCompanyProvider value) {
    target.taxiCompanyProvider = value;
  }

  public static void injectPreferences(CacheTarget target, Analytics value) {
    target.analytics = value;
  }

  public static void injectRepository(CacheTarget target, LoggingProvider value) {
    target.loggingProvider = value;
  }
}
