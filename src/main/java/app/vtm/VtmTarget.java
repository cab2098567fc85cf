package app.vtm;

import analytics.Analytics;
import app.database.AppDatabase;
import company.TaxiCompanyProvider;
import logging.LoggingProvider;
import vtm.VtmGroupManager;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class VtmTarget {
    public VtmGroupManager vtmGroupManager;
    public TaxiCompanyProvider taxiCompanyProvider;
    public AppDatabase appDatabase;
    public LoggingProvider loggingProvider;
    public Analytics analytics;
}
