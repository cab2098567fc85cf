package app.profile;

import logging.LoggingProvider;
import preferences.PreferencesHolder;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class CardTarget {
    public PreferencesHolder preferencesHolder;
    public LoggingProvider loggingProvider;
}
