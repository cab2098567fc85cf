/*
 * Carries seven public service fields, each null until assigned, for example by
 * SettingsMembersInjector. The fields are public and non-final, so any code may replace them
 * later.
 */
package app.settingsscreen;

import analytics.Analytics;
import app.auth.AuthManager;
import app.geo.ClientDataLoader;
import clientinfo.ClientInfoRepository;
import logging.LoggingProvider;
import preferences.AppPreferences;
import services.AppServices;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class SettingsTarget {
    public Analytics analytics;
    public ClientInfoRepository clientInfoRepository;
    public AuthManager authManager;
    public LoggingProvider loggingProvider;
    public ClientDataLoader clientDataLoader;
    public AppServices appServices;
    public AppPreferences appPreferences;
}
