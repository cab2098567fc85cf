package app.screen;

import analytics.Analytics;
import logging.LoggingProvider;
import services.AppServices;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class ScreenTarget {
    public Analytics analytics;
    public AppServices appServices;
    public LoggingProvider loggingProvider;
}
