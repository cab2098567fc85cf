/*
 * Holds eight public service fields that start null and stay null until something assigns them,
 * for example the setters of ProfileMembersInjector. Code that reads a field before then gets
 * null.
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
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class ProfileTarget {
    public LoggingProvider loggingProvider;
    public ConfigProvider configProvider;
    public VtmGroupManager vtmGroupManager;
    public Analytics analytics;
    public AppDatabase appDatabase;
    public PushProvider pushProvider;
    public LocationProvider locationProvider;
    public AppPreferences appPreferences;
}
