package app.cachescreen;

import analytics.Analytics;
import company.TaxiCompanyProvider;
import logging.LoggingProvider;
import vtm.VtmGroupManager;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class CacheTarget {
    public VtmGroupManager vtmGroupManager;
    public TaxiCompanyProvider taxiCompanyProvider;
    public Analytics analytics;
    public LoggingProvider loggingProvider;
}
