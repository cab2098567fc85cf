/*
 * Holds six public service fields that LocationMembersInjector writes, and each stays null until
 * its inject method runs.
 */
package app.locationscreen;

import analytics.Analytics;
import app.auth.AuthManager;
import app.geo.ClientDataLoader;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import services.AppServices;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class LocationTarget {
    /**
     * None of these fields is set inside this class.
     */
    public Analytics analytics;
    public AuthManager authManager;
    public LoggingProvider loggingProvider;
    public ClientInfoRepository clientInfoRepository;
    public ClientDataLoader clientDataLoader;
    public AppServices appServices;
}
