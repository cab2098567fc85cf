package app.contacts;

import analytics.Analytics;
import app.tariff.TariffRepository;
import logging.LoggingProvider;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class ContactsTarget {
    public Analytics analytics;
    public LoggingProvider loggingProvider;
    public TariffRepository tariffRepository;
}
